/*
 * Runs the boarding account journeys from their first screen with Robolectric against
 * FirebaseAuth, with accounts and sent mails kept in files under a temporary folder each test gets
 * afresh. Helpers open activities, follow the launch each screen records, type into fields and
 * search the view tree for a shown string; mail() reads the action code of the last mail sent to
 * an address from mails.json, which tests apply as if the user had clicked the link. Each test
 * then asserts the next screen, its intent extras and flags, the sign-in state and preference
 * values.
 */
package com.gd.aiwnext.deal.Boarding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.gd.aiwnext.deal.App;
import com.gd.aiwnext.deal.MainActivity;
import com.gd.aiwnext.deal.R;
import com.gd.aiwnext.deal.SettingsMain;
import com.gd.aiwnext.deal.Receivers.NotificationsReceiver;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.Status;
import com.google.firebase.FirebaseApp;
import com.google.firebase.auth.FirebaseAuth;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;

/**
 * The account jobs of the boarding screens, run from their start against the Firebase Auth
 * stand-in, with accounts each test creates in its own folder.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountsFlowTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * The folder holding the account files and mails.json, which mail() reads.
     */
    private File authDir;
    private FirebaseAuth auth;

    @Before
    public void setUp() throws Exception {
        authDir = folder.newFolder("auth");
        // Both properties point at this test's own folders, so accounts made by one test are never
        // seen by another.
        System.setProperty("firebase.auth.dir", authDir.getPath());
        System.setProperty("firebase.storage.dir", folder.newFolder("storage").getPath());
        // FirebaseApp outlives the application of an earlier test in this JVM.
        FirebaseApp.clearInstancesForTest();
        FirebaseApp.initializeApp(RuntimeEnvironment.getApplication());
        auth = FirebaseAuth.getInstance();
        // Clears any current user, so every test starts signed out.
        auth.signOut();
    }

    @After
    public void tearDown() {
        auth.signOut();
        // Cleared so a later test in the same JVM does not reuse this test's folders.
        System.clearProperty("firebase.auth.dir");
        System.clearProperty("firebase.storage.dir");
    }

    // ---- helpers ----

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static <T extends Activity> T open(Class<T> cls, Intent intent) {
        // setup() drives create, start and resume; idle then runs anything the screen posted while
        // opening.
        T activity = Robolectric.buildActivity(cls, intent).setup().get();
        idle();
        return activity;
    }

    @SuppressWarnings("unchecked")
    private static <T extends Activity> T follow(Activity from, Class<T> expected) {
        // Each call consumes the next recorded launch, so a second follow from the same activity
        // sees the launch after it.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing started from " + from.getClass().getSimpleName(), next);
        assertEquals(expected.getName(), next.getComponent().getClassName());
        // The recorded intent is reused, so extras set by the previous screen reach the new one.
        return open(expected, next);
    }

    private static Intent started(Activity from) {
        // Null when the screen has started nothing since the last check, which tests use to assert
        // that a failure stayed on the screen.
        return shadowOf(from).getNextStartedActivity();
    }

    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private static boolean shows(Activity activity, int stringId) {
        return shows(activity.getWindow().getDecorView(), activity.getString(stringId));
    }

    private static boolean shows(View view, String text) {
        // Matches the whole text exactly and ignores visibility, so a hidden view holding the
        // string still counts.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) return true;
            }
        }
        return false;
    }

    /** The oobCode of the last mail of the type sent to the address, or null. */
    private String mail(String type, String email) throws Exception {
        File file = new File(authDir, "mails.json");
        if (!file.isFile()) return null;
        // The file is one JSON array of sent mails, each with type, email and oobCode.
        JSONArray mails = new JSONArray(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
        String code = null;
        for (int i = 0; i < mails.length(); i++) {
            JSONObject mail = mails.getJSONObject(i);
            if (type.equals(mail.getString("type")) && email.equals(mail.getString("email"))) {
                // Later matches overwrite earlier ones, so the newest mail of that type to that
                // address wins.
                code = mail.getString("oobCode");
            }
        }
        return code;
    }

    /** An account made through the service, signed out again; verified when asked. */
    private void account(String email, String password, boolean verified) throws Exception {
        // Creating the account signs it in, which sendEmailVerification needs before the sign-out
        // below.
        auth.createUserWithEmailAndPassword(email, password);
        if (verified) {
            auth.getCurrentUser().sendEmailVerification();
            // Applying the code from the verification mail marks the account verified without any
            // screen.
            auth.applyActionCode(mail("VERIFY_EMAIL", email));
        }
        auth.signOut();
    }

    private static EmailLogInActivity emailLogIn() {
        // A null intent opens the boarding screen as the launcher would, with no extras.
        BoardingActivity boarding = open(BoardingActivity.class, null);
        click(boarding, R.id.logIn);
        LogInActivity logIn = follow(boarding, LogInActivity.class);
        click(logIn, R.id.logInEmail);
        return follow(logIn, EmailLogInActivity.class);
    }

    private static void logInWith(EmailLogInActivity activity, String email, String password) {
        type(activity, R.id.emailText, email);
        type(activity, R.id.passwordText, password);
        click(activity, R.id.logIn);
    }

    private static int drawableRes(android.widget.ImageView view) {
        // The resource id the drawable was created from, which tells the checked and unchecked
        // rule icons apart.
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    // ---- jobs ----

    @Test
    public void signUpWithEmailWaitsForTheConfirmationThenOpensMain() throws Exception {
        BoardingActivity boarding = open(BoardingActivity.class, null);
        click(boarding, R.id.signUp);
        SignUpActivity signUp = follow(boarding, SignUpActivity.class);
        click(signUp, R.id.signUpEmail);
        EmailSignUpActivity screen = follow(signUp, EmailSignUpActivity.class);

        // The live password rule and the show/hide toggle.
        type(screen, R.id.passwordText, "short");
        assertEquals(R.drawable.password_req_unchecked, drawableRes(screen.pwdRule1));
        type(screen, R.id.passwordText, "long enough");
        assertEquals(R.drawable.password_req_checked, drawableRes(screen.pwdRule1));
        click(screen, R.id.viewPassword);
        assertTrue(screen.passwordText.getTransformationMethod() instanceof HideReturnsTransformationMethod);
        click(screen, R.id.viewPassword);
        assertTrue(screen.passwordText.getTransformationMethod() instanceof PasswordTransformationMethod);

        type(screen, R.id.emailText, " new@example.org ");
        click(screen, R.id.signUp);
        MailSentActivity mailSent = follow(screen, MailSentActivity.class);
        int avatar = App.instance.preferencesManager.get("PROFILE_PICTURE", -1);
        // Sign-up stores a profile picture index from 0 to 6 and clears the guest flag.
        assertTrue("avatar " + avatar, avatar >= 0 && avatar <= 6);
        assertFalse(App.instance.preferencesManager.get("LOGGED_AS_GUEST", true));

        // Not confirmed yet: the screen keeps checking and stays.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertNull(started(mailSent));

        auth.applyActionCode(mail("VERIFY_EMAIL", "new@example.org"));
        // One more second is enough for the next check to see the verified account.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Intent main = started(mailSent);
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        // NEW_TASK on the launch of MainActivity.
        assertTrue((main.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    @Test
    public void signUpRefusesBadInputAndATakenEmail() throws Exception {
        account("taken@example.org", "password1", false);
        EmailSignUpActivity screen = open(EmailSignUpActivity.class, null);

        type(screen, R.id.emailText, "not-an-email");
        type(screen, R.id.passwordText, "password1");
        click(screen, R.id.signUp);
        assertTrue(shows(screen, R.string.IncorrectEmail));

        type(screen, R.id.emailText, "short@example.org");
        // Seven characters are refused as a password.
        type(screen, R.id.passwordText, "1234567");
        click(screen, R.id.signUp);
        assertTrue(shows(screen, R.string.IncorrectPwd));
        assertNull(started(screen));

        type(screen, R.id.emailText, "taken@example.org");
        type(screen, R.id.passwordText, "password2");
        click(screen, R.id.signUp);
        assertTrue(shows(screen, R.string.EmailTaken));
        assertNull(started(screen));
        // After the taken-email failure the button takes clicks again and no user is left signed
        // in.
        assertTrue(screen.signUp.isClickable());
        assertNull(auth.getCurrentUser());
    }

    @Test
    public void logInWithAVerifiedAccountOpensMain() throws Exception {
        account("user@example.org", "password1", true);
        EmailLogInActivity screen = emailLogIn();
        logInWith(screen, "user@example.org", "password1");
        Intent main = started(screen);
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertTrue(App.instance.authManager.isLoggedIn());
        assertFalse(App.instance.preferencesManager.get("LOGGED_AS_GUEST", true));
    }

    @Test
    public void logInErrorsAndTheUnverifiedAccount() throws Exception {
        account("user@example.org", "password1", true);
        account("fresh@example.org", "password1", false);
        EmailLogInActivity screen = emailLogIn();

        // Each bad attempt shows its own message, keeps the button clickable and starts no screen.
        logInWith(screen, "user@example.org", "password2");
        assertTrue(shows(screen, R.string.WrongPassword));
        assertTrue(screen.logIn.isClickable());
        assertNull(started(screen));

        logInWith(screen, "nobody@example.org", "password1");
        assertTrue(shows(screen, R.string.NoSuchUser));

        logInWith(screen, "bad", "password1");
        assertTrue(shows(screen, R.string.IncorrectEmail));
        assertNull(started(screen));

        // Unverified: a new confirmation mail goes out and MailSentActivity offers to resend it.
        logInWith(screen, "fresh@example.org", "password1");
        // Logging in with an unverified account sends a fresh confirmation mail instead of opening
        // main.
        assertNotNull(mail("VERIFY_EMAIL", "fresh@example.org"));
        Intent next = started(screen);
        assertEquals(MailSentActivity.class.getName(), next.getComponent().getClassName());
        // KEY_TYPE 1 marks the unverified-account case; the reset mail uses 2 and the password
        // change 3.
        assertEquals(1, next.getIntExtra("KEY_TYPE", 0));
        assertFalse(App.instance.authManager.isLoggedIn());
        String first = mail("VERIFY_EMAIL", "fresh@example.org");
        MailSentActivity mailSent = open(MailSentActivity.class, next);
        click(mailSent, R.id.resend);
        // Resending issues a new code, so the newest verification mail differs from the one read
        // before the click.
        assertFalse(first.equals(mail("VERIFY_EMAIL", "fresh@example.org")));
    }

    @Test
    public void googleSignInHandsTheResultToAuthManagerThenOpensMain() throws Exception {
        BoardingActivity boarding = open(BoardingActivity.class, null);
        click(boarding, R.id.logIn);
        LogInActivity logIn = follow(boarding, LogInActivity.class);
        click(logIn, R.id.logInGoogle);
        // The Google button starts sign-in for a result, recorded here so that result can be
        // delivered back.
        Intent signIn = shadowOf(logIn).getNextStartedActivityForResult().intent;
        assertNotNull(signIn);

        // The token's middle segment is a URL-safe unpadded Base64 payload with sub 1234 and the
        // email, as a JWT payload carries.
        String payload = Base64.encodeToString(
                "{\"sub\":\"1234\",\"email\":\"g@example.org\"}".getBytes(StandardCharsets.UTF_8),
                Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
        // The account is built from JSON holding the id, the token, the email and the granted
        // scopes.
        GoogleSignInAccount account = GoogleSignInAccount.zab(new JSONObject()
                .put("id", "1234").put("tokenId", "e30." + payload + ".sig").put("email", "g@example.org")
                .put("expirationTime", Long.toString(Long.MAX_VALUE / 2000)).put("obfuscatedIdentifier", "x")
                .put("grantedScopes", new JSONArray()).toString());
        // The extras are read back under these keys with a success status, as a completed Google
        // sign-in returns them.
        Intent result = new Intent().putExtra("googleSignInAccount", account)
                .putExtra("googleSignInStatus", Status.RESULT_SUCCESS);
        // Delivers the result through onActivityResult, which hands the account to AuthManager.
        shadowOf(logIn).receiveResult(signIn, Activity.RESULT_OK, result);
        idle();

        Intent main = started(logIn);
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertEquals("g@example.org", auth.getCurrentUser().getEmail());
        // The signed-in user's first provider is google.com, so the account came from the Google
        // credential rather than a password.
        assertEquals("google.com", auth.getCurrentUser().getProviderData().get(0).getProviderId());
        assertTrue(App.instance.authManager.isLoggedIn());
    }

    @Test
    public void forgotPasswordSendsTheResetMail() throws Exception {
        account("user@example.org", "password1", true);
        EmailLogInActivity screen = emailLogIn();
        type(screen, R.id.emailText, "user@example.org");
        click(screen, R.id.forgotPassword);
        RestorePassActivity restore = follow(screen, RestorePassActivity.class);
        // The address typed on the log-in screen is carried over to the restore screen.
        assertEquals("user@example.org", restore.getEmailText().getText().toString());

        click(restore, R.id.resetPass);
        assertNotNull(mail("PASSWORD_RESET", "user@example.org"));
        Intent next = started(restore);
        assertEquals(MailSentActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(2, next.getIntExtra("KEY_TYPE", 0));
        MailSentActivity mailSent = open(MailSentActivity.class, next);
        assertEquals("user@example.org", ((TextView) mailSent.findViewById(R.id.emailText)).getText().toString());
        assertTrue(shows(mailSent, R.string.PwdResetConfirmation));

        // A new password set through the mail lets the user in with it.
        auth.confirmPasswordReset(mail("PASSWORD_RESET", "user@example.org"), "password2");
        EmailLogInActivity again = open(EmailLogInActivity.class, null);
        logInWith(again, "user@example.org", "password2");
        assertEquals(MainActivity.class.getName(), started(again).getComponent().getClassName());
    }

    @Test
    public void changePasswordWaitsUntilChangedThenOpensEmailLogIn() throws Exception {
        account("user@example.org", "password1", true);
        // Signed in before the restore screen opens, so the screen offers a password change rather
        // than a reset.
        auth.signInWithEmailAndPassword("user@example.org", "password1");
        RestorePassActivity restore = open(RestorePassActivity.class, null);
        assertEquals("user@example.org", restore.getEmailText().getText().toString());
        assertEquals(restore.getString(R.string.ChangePwd), restore.getResetText().getText().toString());

        click(restore, R.id.resetPass);
        Intent next = started(restore);
        assertEquals(3, next.getIntExtra("KEY_TYPE", 0));
        MailSentActivity mailSent = open(MailSentActivity.class, next);
        // Two seconds with the password unchanged start nothing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertNull(started(mailSent));

        auth.confirmPasswordReset(mail("PASSWORD_RESET", "user@example.org"), "password2");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Intent logIn = started(mailSent);
        assertEquals(EmailLogInActivity.class.getName(), logIn.getComponent().getClassName());
        assertTrue((logIn.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        // After the change the user is signed out and sent to email log-in in a new task.
        assertNull(auth.getCurrentUser());
    }

    @Test
    public void mailLinksOpenTheChecks() throws Exception {
        account("user@example.org", "password1", true);
        auth.signInWithEmailAndPassword("user@example.org", "password1");

        // A link whose query is emailConfirmed opens main.
        Intent confirmed = new Intent(Intent.ACTION_VIEW, Uri.parse("https://mail-link.example/?emailConfirmed"));
        MailSentActivity check = open(MailSentActivity.class, confirmed);
        assertEquals(MainActivity.class.getName(), started(check).getComponent().getClassName());

        Intent changed = new Intent(Intent.ACTION_VIEW, Uri.parse("https://mail-link.example/?passwordChanged"));
        MailSentActivity signedIn = open(MailSentActivity.class, changed);
        // A passwordChanged link signs a signed-in user out and opens the log-in choice.
        assertEquals(LogInActivity.class.getName(), started(signedIn).getComponent().getClassName());
        assertNull(auth.getCurrentUser());

        // The same link when signed out goes straight to email log-in.
        MailSentActivity signedOut = open(MailSentActivity.class, changed);
        assertEquals(EmailLogInActivity.class.getName(), started(signedOut).getComponent().getClassName());
    }

    @Test
    public void logOutCancelsRemindersEmptiesTheDataAndOpensBoarding() throws Exception {
        account("user@example.org", "password1", true);
        auth.signInWithEmailAndPassword("user@example.org", "password1");
        Context context = RuntimeEnvironment.getApplication();
        app.sync.ReminderDatabase database = App.instance.database;
        // Note rows with pi 0 and 7, and one row in each other table, give logout something to
        // empty.
        for (String pi : new String[]{"0", "7"}) {
            ContentValues row = new ContentValues();
            row.put("pi", pi);
            row.put("run", "true");
            row.put("time_created", "1");
            row.put("time_modified", "1");
            database.getNotesDb().insert("Notes", null, row);
        }
        database.getAlarmsDb().insert("Alarms", null, new ContentValues());
        database.getTdloDb().insert("TDLO", null, new ContentValues());
        database.getTdliDb().insert("TDLI", null, new ContentValues());
        AlarmManager alarms = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // The reminder for pi 7 is scheduled with request code 7, matching the note row, so the
        // test shows logout cancels reminders by pi.
        alarms.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + 60000,
                PendingIntent.getBroadcast(context, 7, new Intent(context, NotificationsReceiver.class),
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        // A Settings entry that logout must remove, and a tutorial flag that must survive it.
        context.getSharedPreferences("Settings", Context.MODE_PRIVATE).edit().putInt("Autocancel", 5).commit();
        App.instance.preferencesManager.put("SUBTASK_TUTORIAL_VIEWED", true);

        SettingsMain settings = open(SettingsMain.class, null);
        // The log-out button shows only for a signed-in account.
        assertEquals(View.VISIBLE, settings.logOut.getVisibility());
        click(settings, R.id.logOut);

        assertNull(auth.getCurrentUser());
        assertTrue(shadowOf(alarms).getScheduledAlarms().isEmpty());
        // Maps each table name to the database that holds it, since every table lives in its own
        // file.
        for (String table : new String[]{"Notes", "Alarms", "TDLO", "TDLI"}) {
            android.database.sqlite.SQLiteDatabase db = table.equals("Notes") ? database.getNotesDb()
                    : table.equals("Alarms") ? database.getAlarmsDb()
                    : table.equals("TDLO") ? database.getTdloDb() : database.getTdliDb();
            assertEquals(table, 0, android.database.DatabaseUtils.queryNumEntries(db, table));
        }
        assertFalse(context.getSharedPreferences("Settings", Context.MODE_PRIVATE).contains("Autocancel"));
        assertTrue(App.instance.preferencesManager.get("SUBTASK_TUTORIAL_VIEWED", false));
        Intent boarding = started(settings);
        assertEquals(BoardingActivity.class.getName(), boarding.getComponent().getClassName());
        // Without NEW_TASK, CLEAR_TASK is ignored and back would return to the emptied screens.
        assertTrue((boarding.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        // The settings screen finishes, so it is not left behind the new boarding task.
        assertTrue(settings.isFinishing());
    }

    @Test
    public void aGuestCreatesAnAccountFromSettings() {
        BoardingActivity boarding = open(BoardingActivity.class, null);
        // Choosing guest sets LOGGED_AS_GUEST, which makes settings show Create account instead of
        // Log out.
        click(boarding, R.id.beOurGuest);
        assertTrue(App.instance.preferencesManager.get("LOGGED_AS_GUEST", false));
        SettingsMain settings = open(SettingsMain.class, null);
        assertEquals(View.VISIBLE, settings.createAccount.getVisibility());
        click(settings, R.id.createAccount);
        // Create account leads back to the boarding screen.
        assertEquals(BoardingActivity.class.getName(), started(settings).getComponent().getClassName());
    }
}
