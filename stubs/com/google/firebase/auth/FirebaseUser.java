// Stands in for Firebase Auth's FirebaseUser (firebase-auth is not served): the signed-in user of
// the local store in FirebaseAuth, read from its stored record.
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import org.json.JSONObject;

import java.util.Collections;
import java.util.List;

public class FirebaseUser implements UserInfo {

    private final FirebaseAuth auth;
    private JSONObject record;

    FirebaseUser(FirebaseAuth auth, JSONObject record) {
        this.auth = auth;
        this.record = record;
    }

    @Override
    public String getUid() {
        return record.optString("uid");
    }

    @Override
    public String getEmail() {
        return record.optString("email");
    }

    @Override
    public String getProviderId() {
        return "firebase";
    }

    public boolean isEmailVerified() {
        return record.optBoolean("verified", false);
    }

    /** The account's sign-in providers: "password" or "google.com". */
    public List<? extends UserInfo> getProviderData() {
        final String provider = record.optString("provider", "password");
        final String uid = record.optString("providerUid", getEmail());
        return Collections.singletonList(new UserInfo() {
            @Override
            public String getUid() {
                return uid;
            }

            @Override
            public String getEmail() {
                return FirebaseUser.this.getEmail();
            }

            @Override
            public String getProviderId() {
                return provider;
            }
        });
    }

    /**
     * Reads the stored record again, e.g. to see an e-mail confirmed since sign-in. A password
     * changed after this session signed in ends the session, as a revoked token does.
     */
    public Task<Void> reload() {
        JSONObject fresh = auth.readUser(getEmail());
        if (fresh == null || fresh.optInt("tokenVersion") > auth.store().getInt("tokenVersion", 0)) {
            auth.signOut();
            return Tasks.forException(new FirebaseAuthInvalidUserException("ERROR_USER_TOKEN_EXPIRED",
                    "The user's credential is no longer valid. The user must sign in again."));
        }
        record = fresh;
        return Tasks.forResult(null);
    }

    public Task<Void> sendEmailVerification() {
        auth.recordMail("VERIFY_EMAIL", getEmail());
        return Tasks.forResult(null);
    }
}
