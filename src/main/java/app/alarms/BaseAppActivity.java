/*
 * Runs AlarmsFragment.clearEmptyAnimation on a captured ViewGroup whenever this Function0 is
 * invoked, and always returns null as its result.
 */
package app.alarms;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.gd.aiwnext.deal.App;
import com.gd.aiwnext.deal.R;

import app.alarm.NotificationUtils;
import app.sync.AuthManager;
import app.sync.DataSyncManager;
import app.sync.PreferencesManager;
import app.sync.ReminderDatabase;
import app.sync.SnackbarManager;

import java.util.List;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

public abstract class BaseAppActivity extends AppCompatActivity {
    public static boolean invertTransition;
    public static boolean animateExit = true;
    public static boolean animateEnter = true;
    /**
     * These reference App's managers and are assigned in onCreate before super.onCreate runs, so
     * they are null before that.
     */
    public PreferencesManager dealStore;
    public DataSyncManager dataSyncManager;
    public ReminderDatabase database;
    public SnackbarManager snackbarManager;
    public AuthManager authManager;

    // Starts the given activity in place of this one when it is the only activity in the task.
    public <C extends AppCompatActivity> void restartActivity(Class<C> cls, int page) {
        ActivityManager activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> runningTasks = activityManager.getRunningTasks(10);
        // Only the first entry from getRunningTasks is checked. If that task holds, say, two
        // activities, or its top is a different class, this activity just finishes and cls is
        // never started.
        if (runningTasks.get(0).numActivities != 1 || !runningTasks.get(0).topActivity.getClassName().equals(getClass().getName())) {
            finish();
            return;
        }
        // Re-arms animateEnter in case an earlier caller cleared it, so the new activity's
        // onCreate plays the inverted slide.
        animateEnter = true;
        invertTransition = true;
        startActivity(new Intent(this, cls).putExtra("EXTRA_INITIAL_PAGE", page));
        finish();
    }

    @Override
    public void attachBaseContext(Context context) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(context));
    }

    public void sendFeedbackEmail(String str, String str2) {
        Intent intent = new Intent("android.intent.action.SENDTO", Uri.fromParts("mailto", "feedback@app.example", null));
        intent.putExtra("android.intent.extra.SUBJECT", str);
        startActivity(Intent.createChooser(intent, str2));
    }

    public boolean isSmallScreen() {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        // A display height of 640 dp or less counts as small, measured in the current orientation.
        return NotificationUtils.pxToDp(this, displayMetrics.heightPixels) <= 640.0f;
    }

    @Override
    public void finish() {
        super.finish();
        // When animateExit was cleared, this finish plays no override and re-arms the flag for the
        // next finish.
        if (animateExit) {
            overridePendingTransition(R.anim.slide_in_exit, R.anim.slide_out_exit);
        } else {
            animateExit = true;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.slide_in_exit, R.anim.slide_out_exit);
    }

    @Override
    public void onCreate(@Nullable Bundle bundle) {
        App app = App.instance;
        this.dealStore = app.preferencesManager;
        this.dataSyncManager = app.dataSyncManager;
        this.snackbarManager = app.snackbarManager;
        this.database = app.database;
        this.authManager = app.authManager;
        // The fields are filled before super.onCreate so that anything created during it can
        // already read them.
        super.onCreate(bundle);
        if (animateEnter) {
            if (invertTransition) {
                invertTransition = false;
                overridePendingTransition(R.anim.inv_slide_in, R.anim.inv_slide_out);
            } else {
                overridePendingTransition(R.anim.slide_in_open, R.anim.slide_out_open);
            }
        } else {
            animateEnter = true;
        }
    }

    @Override
    public void setTheme(int i) {
        // Calls App.instance.applyTheme before each theme change, then applies the requested
        // resource id unchanged.
        App.instance.applyTheme();
        super.setTheme(i);
    }
}
