/*
 * Base for the sync tests: each test gets fresh temp folders through the two firebase system
 * properties, so remote files sit under storageDir in a folder named after the current uid.
 * Results come from background threads, so tests poll with waitFor, which idles the main looper
 * between checks. A reinstall is played by stopping the install, saving or wiping its database
 * files and preferences, optionally restoring a saved copy, and calling onCreate again. The
 * firebase_auth_local preferences are never cleared or overwritten along the way.
 */
package app.sync;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.util.Base64;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.gd.aiwnext.deal.App;
import com.gd.aiwnext.deal.MainActivity;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.GoogleAuthProvider;
import com.google.gson.Gson;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.function.BooleanSupplier;

/**
 * Shared steps of the sync tests: a storage folder and an account folder of their own, a Google
 * sign-in through the auth stand-in, the main screen, pull-to-refresh, and installs that are
 * wiped or put back while the storage folder stays.
 */
public abstract class SyncTestSupport {

    protected static final String EMAIL = "sync.user@example.com";

    /**
     * Set anew for every test; remote() resolves names under it.
     */
    protected File storageDir;
    protected final Gson gson = new Gson();

    @Before
    public void useOwnFolders() throws IOException {
        // The properties are set before the sign-out below; signing out here and again in
        // leaveFolders means each test starts with no current user.
        storageDir = Files.createTempDirectory("sync-storage").toFile();
        System.setProperty("firebase.storage.dir", storageDir.getPath());
        System.setProperty("firebase.auth.dir", Files.createTempDirectory("sync-auth").toFile().getPath());
        FirebaseAuth.getInstance().signOut();
    }

    @After
    public void leaveFolders() {
        FirebaseAuth.getInstance().signOut();
        System.clearProperty("firebase.storage.dir");
        System.clearProperty("firebase.auth.dir");
    }

    protected static Context context() {
        return App.instance;
    }

    protected static DataSyncManager sync() {
        return App.instance.dataSyncManager;
    }

    /** Signs in with a Google account's ID token, which the stand-in reads as sub and e-mail. */
    protected static String signIn() {
        String claims = "{\"sub\":\"10001\",\"email\":\"" + EMAIL + "\"}";
        // URL_SAFE, NO_PADDING and NO_WRAP together give base64url, the form each dot-separated
        // JWT segment takes; padding or line breaks would corrupt the token's parts.
        int flags = Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP;
        String token = Base64.encodeToString("{\"alg\":\"none\"}".getBytes(StandardCharsets.UTF_8), flags) + "."
                + Base64.encodeToString(claims.getBytes(StandardCharsets.UTF_8), flags) + ".sig";
        FirebaseAuth.getInstance().signInWithCredential(GoogleAuthProvider.getCredential(token, null));
        // The current user is read right after the call, without waiting on the task it returns,
        // and its uid is handed to the caller.
        return FirebaseAuth.getInstance().getCurrentUser().getUid();
    }

    protected File remote(String name) {
        // Names resolve to storageDir/<uid>/name; with nobody signed in getCurrentUser() is null
        // and this throws.
        return new File(new File(storageDir, FirebaseAuth.getInstance().getCurrentUser().getUid()), name);
    }

    protected <T> T readRemote(String name, Class<T> type) throws IOException {
        return gson.fromJson(new String(Files.readAllBytes(remote(name).toPath()), StandardCharsets.UTF_8), type);
    }

    protected void writeRemote(String name, Object content) throws IOException {
        File file = remote(name);
        // The uid folder may not exist before the first write for that user.
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), gson.toJson(content).getBytes(StandardCharsets.UTF_8));
    }

    /** Background coroutines and storage transfers run on real threads; the main looper is idled meanwhile. */
    protected static void waitFor(String what, BooleanSupplier condition) {
        // Deadline 30 seconds ahead. Each pass idles the main looper first so posted callbacks
        // run, then checks; a condition already true returns after one idle.
        long end = System.currentTimeMillis() + 30000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Signs in, as the sign-in screens do, and waits for the sync they start to finish. */
    protected void signInAndSync() {
        signIn();
        sync().runSync();
        // All three must hold in the same pass: the merge finished, the user's sync.meow exists,
        // and no work is queued.
        waitFor("the first sync", () -> sync().mergeDone && remote("sync.meow").isFile() && !sync().hasPendingWork());
    }

    protected static ActivityController<MainActivity> startMain() {
        return Robolectric.buildActivity(MainActivity.class).setup();
    }

    /** What the pull gesture does: shows the spinner and calls the refresh listener. */
    protected static void pullToRefresh(MainActivity activity) throws Exception {
        // mListener is private in SwipeRefreshLayout, so it is read by reflection; if the library
        // renames it, this throws NoSuchFieldException.
        Field field = SwipeRefreshLayout.class.getDeclaredField("mListener");
        field.setAccessible(true);
        activity.refreshLayout.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) field.get(activity.refreshLayout)).onRefresh();
    }

    protected static void waitForUploads() {
        // Uploads count as done only when no work is queued, the storage reference has no active
        // upload task, and all six *_LOCALLY preferences read false, with absent ones counting as
        // false.
        waitFor("the uploads", () -> !sync().hasPendingWork()
                && sync().reference.getActiveUploadTasks().isEmpty()
                && !App.instance.preferencesManager.get("INDEXES_LOCALLY", false)
                && !App.instance.preferencesManager.get("NOTES_LOCALLY", false)
                && !App.instance.preferencesManager.get("ALARMS_LOCALLY", false)
                && !App.instance.preferencesManager.get("TODOS_LOCALLY", false)
                && !App.instance.preferencesManager.get("INNER_TODOS_LOCALLY", false)
                && !App.instance.preferencesManager.get("SETTINGS_LOCALLY", false));
    }

    /** Waits until this section's upload and the sync.meow that follows it are done. */
    protected void waitForSyncState() {
        waitForUploads();
        waitFor("sync.meow with the local stamps", () -> {
            try {
                // A missing or half-written sync.meow throws while reading or parsing, which
                // counts as not done yet; success needs the parsed SyncDto to equal the local sync
                // state.
                return readRemote("sync.meow", app.sync.dto.SyncDto.class).equals(sync().getSyncState());
            } catch (Exception e) {
                return false;
            }
        });
    }

    /** One install's data: its database files and its preferences. */
    protected static final class Install {
        final File databases;
        /**
         * Maps each preferences file name to the entries getAll returned for it, each in a HashMap
         * of its own.
         */
        final Map<String, Map<String, ?>> prefs = new HashMap<>();

        Install(File databases) {
            this.databases = databases;
        }
    }

    private static File prefsDir() {
        return new File(context().getDataDir(), "shared_prefs");
    }

    private static String[] prefsNames() {
        // list returns null when the folder does not exist yet; that becomes an empty array.
        String[] files = prefsDir().list();
        if (files == null) {
            return new String[0];
        }
        for (int i = 0; i < files.length; i++) {
            // Strips the extension to get the name getSharedPreferences takes, e.g. Settings.xml
            // becomes Settings.
            files[i] = files[i].replace(".xml", "");
        }
        return files;
    }

    /** Ends the install's process: its screen, its session and the app's database connections. */
    protected static void stopInstall(ActivityController<MainActivity> main) {
        main.pause().stop().destroy();
        FirebaseAuth.getInstance().signOut();
        ReminderDatabase db = App.instance.database;
        // Closing the five helpers drops the open connections before the database files are
        // copied, deleted or replaced.
        db.getNotesDbHelper().close();
        db.getAlarmsDbHelper().close();
        db.getTdloDbHelper().close();
        db.getTdliDbHelper().close();
        db.getLinksDbHelper().close();
    }

    protected static Install saveInstall() throws IOException {
        Install install = new Install(Files.createTempDirectory("install").toFile());
        // The path of a dummy name is asked only for its parent, the app's databases folder.
        File dbDir = context().getDatabasePath("x").getParentFile();
        File[] files = dbDir.listFiles();
        if (files != null) {
            for (File file : files) {
                Files.copy(file.toPath(), new File(install.databases, file.getName()).toPath());
            }
        }
        for (String name : prefsNames()) {
            install.prefs.put(name, new HashMap<>(context().getSharedPreferences(name, Context.MODE_PRIVATE).getAll()));
        }
        return install;
    }

    /** Deletes the app's databases and preferences; the storage folder and the accounts stay. */
    protected static void wipeInstall() {
        for (String name : context().databaseList()) {
            context().deleteDatabase(name);
        }
        for (String name : prefsNames()) {
            // firebase_auth_local is kept so the signed-in account outlives the wipe; commit
            // writes each file before the method returns.
            if (!name.equals("firebase_auth_local")) {
                context().getSharedPreferences(name, Context.MODE_PRIVATE).edit().clear().commit();
            }
        }
    }

    @SuppressWarnings("unchecked")
    protected static void restoreInstall(Install install) throws IOException {
        // Wiping first keeps databases and preferences absent from the snapshot from surviving the
        // restore.
        wipeInstall();
        File dbDir = context().getDatabasePath("x").getParentFile();
        for (File file : install.databases.listFiles()) {
            Files.copy(file.toPath(), new File(dbDir, file.getName()).toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        for (Map.Entry<String, Map<String, ?>> file : install.prefs.entrySet()) {
            if (file.getKey().equals("firebase_auth_local")) {
                // The saved auth preferences are skipped so the current session is not replaced by
                // the snapshot's.
                continue;
            }
            SharedPreferences.Editor editor = context().getSharedPreferences(file.getKey(), Context.MODE_PRIVATE).edit();
            for (Map.Entry<String, ?> e : file.getValue().entrySet()) {
                Object v = e.getValue();
                // Values go back by runtime type; a Set is taken as a string set, the only set
                // type preferences store, and anything else as a String.
                if (v instanceof Boolean) editor.putBoolean(e.getKey(), (Boolean) v);
                else if (v instanceof Integer) editor.putInt(e.getKey(), (Integer) v);
                else if (v instanceof Long) editor.putLong(e.getKey(), (Long) v);
                else if (v instanceof Float) editor.putFloat(e.getKey(), (Float) v);
                else if (v instanceof Set) editor.putStringSet(e.getKey(), (Set<String>) v);
                else editor.putString(e.getKey(), (String) v);
            }
            editor.commit();
        }
    }

    /** Starts the app's process again, as Android does: the application's onCreate. */
    protected static void startInstall() {
        // onCreate runs again on the existing App.instance, so the object the helpers read stays
        // the same while its setup reruns.
        App.instance.onCreate();
    }
}
