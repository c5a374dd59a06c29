/*
 * Robolectric tests walk the app's start-up routing from the launcher intent onwards. A fresh
 * install stays on StartActivity's prompt, and its button starts BoardingActivity. The guest
 * button there starts MainActivity in a new task and stores guest flags in the preferences
 * manager. A later launch then goes straight to MainActivity, and so does a first launch when a
 * notes row already exists. Each step builds the next activity from the intent the previous one
 * started, so that intent must be read before anything else starts an activity. The static
 * fragment lists are emptied before every test.
 */
package com.gd.aiwnext.deal.Boarding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import com.gd.aiwnext.deal.App;
import com.gd.aiwnext.deal.Dialogs.AuthAvailableDialog;
import com.gd.aiwnext.deal.Dialogs.GuestWelcomeDialog;
import com.gd.aiwnext.deal.MainActivity;
import com.gd.aiwnext.deal.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import app.alarms.AlarmsFragment;
import app.alarms.NotesFragment;
import app.alarms.TodoFragment;

/** Issue 3, jobs 1 and 2: the launcher's routing and the guest path into MainActivity. */
@RunWith(RobolectricTestRunner.class)
public class StartFlowTest {

    /**
     * The three lists are static fields, so building a new activity does not reset them, and rows
     * loaded by one test could show up in the next test's counts.
     */
    @Before
    public void clearLists() {
        NotesFragment.notes.clear();
        AlarmsFragment.alarms.clear();
        TodoFragment.items.clear();
    }

    /**
     * Drains the main looper so posted work such as fragment transactions, click handlers and
     * activity starts has finished before the following assertions look at the result.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Searches only the top-level fragments of the activity's support fragment manager and returns
     * the first instance of the class, or null if none is attached; dialog fragments are found
     * this way because they are added to that manager.
     */
    private static <T extends Fragment> T shown(FragmentActivity activity, Class<T> cls) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (cls.isInstance(f)) return cls.cast(f);
        }
        return null;
    }

    /**
     * The explicit launcher intent matches how the system opens the app. setup() runs create,
     * start and resume, and the idle afterwards lets any routing done after resume start its
     * activity before the caller checks.
     */
    private static StartActivity launch() {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(App.instance, StartActivity.class);
        StartActivity start = Robolectric.buildActivity(StartActivity.class, intent).setup().get();
        idle();
        return start;
    }

    @Test
    public void freshInstallShowsThePromptAndTheGuestPathReachesMainActivity() {
        StartActivity start = launch();
        // No started activity means StartActivity chose to show its prompt instead of forwarding
        // the user.
        assertNull(shadowOf(start).peekNextStartedActivity());
        // The default screen (470 dp high) is small: the compact layout.
        View root = ((ViewGroup) start.findViewById(android.R.id.content)).getChildAt(0);
        // The expected padding is 20 dp converted with the display density, so a density of 2.0
        // would give 40 px.
        assertEquals(Math.round(20 * start.getResources().getDisplayMetrics().density), root.getPaddingTop());

        start.findViewById(R.id.startBoarding).performClick();
        idle();
        // getNextStartedActivity removes the intent from the shadow's queue, so it is read once
        // and reused to build BoardingActivity.
        Intent toBoarding = shadowOf(start).getNextStartedActivity();
        assertEquals(BoardingActivity.class.getName(), toBoarding.getComponent().getClassName());

        BoardingActivity boarding = Robolectric.buildActivity(BoardingActivity.class, toBoarding).setup().get();
        boarding.findViewById(R.id.beOurGuest).performClick();
        idle();
        Intent toMain = shadowOf(boarding).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), toMain.getComponent().getClassName());
        // Checks the flag by masking, because the intent may carry other flags as well.
        assertTrue((toMain.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        assertTrue(App.instance.preferencesManager.get("LOGGED_AS_GUEST", false));

        MainActivity main = Robolectric.buildActivity(MainActivity.class, toMain).setup().get();
        idle();
        // The main screen is expected to have its three pages even for a guest.
        assertEquals(3, ((ViewPager) main.findViewById(R.id.viewPager)).getAdapter().getCount());
        GuestWelcomeDialog welcome = shown(main, GuestWelcomeDialog.class);
        assertTrue(welcome.getDialog().isShowing());
        // A guest gets the welcome dialog only, not the sign-in offer.
        assertNull(shown(main, AuthAvailableDialog.class));
        welcome.getView().findViewById(R.id.gotIt).performClick();
        idle();
        // This flag, set by the gotIt button, is what the second launch below relies on to skip
        // the welcome dialog.
        assertTrue(App.instance.preferencesManager.get("GUEST_DIALOG_SHOWN", false));

        // The guest's next start goes straight to MainActivity, with no dialog.
        StartActivity again = launch();
        // The preferences written earlier in this test still hold, so the launcher forwards at
        // once instead of showing the prompt.
        Intent next = shadowOf(again).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        MainActivity second = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        idle();
        assertNull(shown(second, GuestWelcomeDialog.class));
        assertNull(shown(second, AuthAvailableDialog.class));
    }

    @Test
    @Config(qualifiers = "w411dp-h891dp")
    public void tallScreenShowsTheFullPrompt() {
        StartActivity start = launch();
        View root = ((ViewGroup) start.findViewById(android.R.id.content)).getChildAt(0);
        // On the tall screen given by the qualifier, the expected top padding is 32 dp in pixels
        // instead of 20.
        assertEquals(Math.round(32 * start.getResources().getDisplayMetrics().density), root.getPaddingTop());
        assertNotNull(start.findViewById(R.id.startBoarding));
    }

    @Test
    public void storedDataSkipsThePromptAsGuest() {
        // A row as NotesEditor writes it.
        ContentValues note = new ContentValues();
        // Every text column is given an empty string, so the insert fills the same columns as a
        // saved plain note.
        for (String column : new String[]{"title", "date", "time", "interval", "intpicker"}) {
            note.put(column, "");
        }
        note.put("note", "kept");
        note.put("pi", "2");
        note.put("run", "false");
        // The row goes straight into the notes database before any activity exists, so the
        // launcher finds stored data on its first run.
        App.instance.database.getNotesDb().insert("Notes", null, note);

        StartActivity start = launch();
        Intent toMain = shadowOf(start).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), toMain.getComponent().getClassName());
        assertTrue((toMain.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        // Both guest flags are expected to be set by the launcher itself, without the boarding
        // screen or the welcome dialog running.
        assertTrue(App.instance.preferencesManager.get("LOGGED_AS_GUEST", false));
        assertTrue(App.instance.preferencesManager.get("GUEST_DIALOG_SHOWN", false));
    }
}
