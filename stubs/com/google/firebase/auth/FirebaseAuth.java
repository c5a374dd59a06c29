// Stands in for Firebase Auth's FirebaseAuth (com.google.firebase:firebase-auth, not served by the
// registries this project builds from). The accounts live in a folder on this machine, as the
// service's user base: the system property "firebase.auth.dir" names it, otherwise it is
// "firebase-auth" in the app's files dir. Each user is users/<e-mail, URL-encoded>.json (uid,
// password, e-mail verified flag, provider); the verification and reset mails "sent" are recorded
// in mails.json (a JSON array of {type, email, oobCode, time}) so that a test can read them.
// Installs pointed at the same folder share the accounts, with the same uid. This install's
// session (the current user) stays in its SharedPreferences file "firebase_auth_local".
package com.google.firebase.auth;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseApp;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

/**
 * Every task returned here is already complete when handed back, while Firebase's tasks complete
 * only once its server answers.
 */
public class FirebaseAuth {

    private static FirebaseAuth instance;

    private FirebaseUser currentUser;

    public static synchronized FirebaseAuth getInstance() {
        if (instance == null) {
            instance = new FirebaseAuth();
        }
        return instance;
    }

    /** This install's session, through the default FirebaseApp's context. */
    SharedPreferences store() {
        return context().getSharedPreferences("firebase_auth_local", Context.MODE_PRIVATE);
    }

    private static Context context() {
        return FirebaseApp.getInstance().getApplicationContext();
    }

    /** The folder of the accounts, read on every call so a test may point it elsewhere. */
    static File root() {
        String dir = System.getProperty("firebase.auth.dir");
        if (dir != null && !dir.isEmpty()) {
            return new File(dir);
        }
        return new File(context().getFilesDir(), "firebase-auth");
    }

    public FirebaseUser getCurrentUser() {
        String email = store().getString("current", null);
        if (email == null) {
            currentUser = null;
        } else if (currentUser == null || !email.equals(currentUser.getEmail())) {
            JSONObject record = readUser(email);
            currentUser = record == null ? null : new FirebaseUser(this, record);
        }
        return currentUser;
    }

    public Task<AuthResult> createUserWithEmailAndPassword(String email, String password) {
        // No e-mail format check is made, so any string becomes an account; Firebase rejects a
        // badly formed address with ERROR_INVALID_EMAIL.
        if (readUser(email) != null) {
            return Tasks.forException(new FirebaseAuthUserCollisionException("ERROR_EMAIL_ALREADY_IN_USE",
                    "The email address is already in use by another account."));
        }
        if (password.length() < 6) {
            return Tasks.forException(new FirebaseAuthWeakPasswordException("ERROR_WEAK_PASSWORD",
                    "The given password is invalid. [ Password should be at least 6 characters ]"));
        }
        try {
            JSONObject record = new JSONObject()
                    .put("uid", UUID.randomUUID().toString().replace("-", "").substring(0, 28))
                    .put("email", email)
                    .put("password", password)
                    .put("verified", false)
                    .put("provider", "password");
            writeUser(record);
            return Tasks.forResult(signIn(record));
        } catch (JSONException e) {
            return Tasks.forException(e);
        }
    }

    public Task<AuthResult> signInWithEmailAndPassword(String email, String password) {
        JSONObject record = readUser(email);
        if (record == null) {
            return Tasks.forException(new FirebaseAuthInvalidUserException("ERROR_USER_NOT_FOUND",
                    "There is no user record corresponding to this identifier. The user may have been deleted."));
        }
        if (!password.equals(record.optString("password", null))) {
            return Tasks.forException(new FirebaseAuthInvalidCredentialsException("ERROR_WRONG_PASSWORD",
                    "The password is invalid or the user does not have a password."));
        }
        return Tasks.forResult(signIn(record));
    }

    /**
     * A Google credential carries the ID token of the Google account; its payload (the middle part
     * of the JWT) names the account by "sub" and "email". The account is created on first sign-in.
     */
    public Task<AuthResult> signInWithCredential(AuthCredential credential) {
        try {
            String[] parts = credential.idToken == null ? new String[0] : credential.idToken.split("\\.");
            if (parts.length < 2) {
                throw new IllegalArgumentException("not a JWT");
            }
            // The payload is only decoded: the token's signature, audience and expiry go
            // unchecked, whereas Firebase's server verifies an ID token before signing in.
            JSONObject claims = new JSONObject(new String(Base64.decode(parts[1],
                    Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP), StandardCharsets.UTF_8));
            String email = claims.getString("email");
            JSONObject record = readUser(email);
            if (record == null) {
                record = new JSONObject()
                        .put("uid", UUID.randomUUID().toString().replace("-", "").substring(0, 28))
                        .put("email", email)
                        .put("verified", true)
                        .put("provider", credential.getProvider())
                        .put("providerUid", claims.optString("sub", email));
                writeUser(record);
            }
            return Tasks.forResult(signIn(record));
        } catch (Exception e) {
            return Tasks.forException(new FirebaseAuthInvalidCredentialsException("ERROR_INVALID_CREDENTIAL",
                    "The supplied auth credential is malformed or has expired."));
        }
    }

    public Task<Void> sendPasswordResetEmail(String email) {
        if (readUser(email) == null) {
            return Tasks.forException(new FirebaseAuthInvalidUserException("ERROR_USER_NOT_FOUND",
                    "There is no user record corresponding to this identifier. The user may have been deleted."));
        }
        recordMail("PASSWORD_RESET", email);
        return Tasks.forResult(null);
    }

    /**
     * What a click on a verification mail's link does: marks that mail's account as confirmed.
     */
    public Task<Void> applyActionCode(String code) {
        // A code stays usable after it is applied and never expires, unlike Firebase action codes,
        // which are single-use and time-limited.
        JSONObject mail = findMail(code, "VERIFY_EMAIL");
        JSONObject record = mail == null ? null : readUser(mail.optString("email"));
        if (record == null) {
            return Tasks.forException(new FirebaseAuthException("ERROR_INVALID_ACTION_CODE",
                    "The action code is invalid."));
        }
        try {
            writeUser(record.put("verified", true));
        } catch (JSONException e) {
            return Tasks.forException(e);
        }
        return Tasks.forResult(null);
    }

    /**
     * What the reset mail's page does: sets the new password. Sessions signed in before it end at
     * their next reload.
     */
    public Task<Void> confirmPasswordReset(String code, String newPassword) {
        // As in applyActionCode, a reset code here is never used up and never expires.
        JSONObject mail = findMail(code, "PASSWORD_RESET");
        JSONObject record = mail == null ? null : readUser(mail.optString("email"));
        if (record == null) {
            return Tasks.forException(new FirebaseAuthException("ERROR_INVALID_ACTION_CODE",
                    "The action code is invalid."));
        }
        try {
            // The new password is stored without the six-character check that
            // createUserWithEmailAndPassword makes, whereas Firebase rejects a weak one here with
            // FirebaseAuthWeakPasswordException.
            writeUser(record.put("password", newPassword).put("tokenVersion", record.optInt("tokenVersion") + 1));
        } catch (JSONException e) {
            return Tasks.forException(e);
        }
        return Tasks.forResult(null);
    }

    private JSONObject findMail(String code, String type) {
        try {
            JSONArray mails = new JSONArray(read(new File(root(), "mails.json"), "[]"));
            for (int i = 0; i < mails.length(); i++) {
                JSONObject mail = mails.getJSONObject(i);
                if (type.equals(mail.optString("type")) && mail.optString("oobCode").equals(code)) {
                    return mail;
                }
            }
        } catch (JSONException ignored) {
        }
        return null;
    }

    public void signOut() {
        currentUser = null;
        store().edit().remove("current").apply();
    }

    private AuthResult signIn(JSONObject record) {
        currentUser = new FirebaseUser(this, record);
        store().edit().putString("current", record.optString("email"))
                .putInt("tokenVersion", record.optInt("tokenVersion")).apply();
        return new AuthResult(currentUser);
    }

    private static File userFile(String email) {
        try {
            return new File(new File(root(), "users"), URLEncoder.encode(email, "UTF-8") + ".json");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    JSONObject readUser(String email) {
        String json = read(userFile(email), null);
        try {
            return json == null ? null : new JSONObject(json);
        } catch (JSONException e) {
            return null;
        }
    }

    void writeUser(JSONObject record) {
        write(userFile(record.optString("email")), record.toString());
    }

    synchronized void recordMail(String type, String email) {
        try {
            File file = new File(root(), "mails.json");
            JSONArray mails = new JSONArray(read(file, "[]"));
            mails.put(new JSONObject()
                    .put("type", type)
                    .put("email", email)
                    .put("oobCode", UUID.randomUUID().toString())
                    .put("time", System.currentTimeMillis()));
            write(file, mails.toString());
        } catch (JSONException ignored) {
        }
    }

    private static String read(File file, String absent) {
        if (!file.isFile()) {
            return absent;
        }
        try (InputStream in = new FileInputStream(file)) {
            byte[] bytes = new byte[(int) file.length()];
            int n = 0;
            while (n < bytes.length) {
                int r = in.read(bytes, n, bytes.length - n);
                if (r < 0) {
                    break;
                }
                n += r;
            }
            return new String(bytes, 0, n, StandardCharsets.UTF_8);
        } catch (IOException e) {
            return absent;
        }
    }

    /** Written whole to a side file, then renamed over the old one. */
    private static void write(File file, String text) {
        File parent = file.getParentFile();
        parent.mkdirs();
        File tmp = new File(parent, file.getName() + ".tmp");
        try (OutputStream out = new FileOutputStream(tmp)) {
            out.write(text.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new IllegalStateException("Cannot write " + file, e);
        }
        if (!tmp.renameTo(file)) {
            throw new IllegalStateException("Cannot write " + file);
        }
    }
}
