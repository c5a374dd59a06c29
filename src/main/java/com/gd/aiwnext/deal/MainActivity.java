/*
 * Hosts the app's main screen, which shows notes, alarms and to-do lists as three pages of a
 * ViewPager under a TabLayout with custom tab views. onCreate wires the sync manager inherited
 * from BaseAppActivity to reload each page's fragment and to show or hide a pull-to-refresh
 * spinner while syncing. The add button opens the editor for the current page, or the premium
 * screen once a limited, unpurchased user reaches the free count. When the stored locale index
 * differs from the one the resources report, weekday text saved in the alarms database is
 * rewritten into the current language. A once-a-second Timer refreshes the date text, and
 * showRateDialogIfDue and openStoreRating schedule and handle the rating prompt.
 */
package com.gd.aiwnext.deal;

import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.flurry.android.FlurryAgent;
import com.gd.aiwnext.deal.Dialogs.AuthAvailableDialog;
import com.gd.aiwnext.deal.Dialogs.GuestWelcomeDialog;
import com.gd.aiwnext.deal.Dialogs.RateDialog;
import com.gd.aiwnext.deal.Pro.ActivityPremium;
import com.gd.aiwnext.deal.Services.Resetter;
import com.gd.aiwnext.deal.Support.Managers.UndoSnackbarManager;
import com.gd.aiwnext.deal.Support.Views.DelayedSwipeRefresher;
import com.android.billingclient.api.BillingClient;
import com.google.android.material.tabs.TabLayout;

import app.alarms.AlarmsFragment;
import app.alarms.BaseAppActivity;
import app.alarms.NotesFragment;
import app.alarms.TodoFragment;
import app.sync.BillingManager;
import app.sync.PreferencesManager;
import app.sync.ReminderDatabase;
import app.alarm.NotificationUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import kotlin.Pair;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public class MainActivity extends BaseAppActivity {
    /**
     * Static so that the static enableAddButton can reach it without an instance; the click
     * handler makes it unclickable after launching an editor.
     */
    public static RelativeLayout addButton;
    /**
     * Reassigned on each relocalizeData run and closed again at the end of that run.
     */
    public static SQLiteDatabase db;
    @BindView(R.id.refreshLayout)
    public DelayedSwipeRefresher refreshLayout;
    @BindView(R.id.undoPlaceholder)
    public FrameLayout undoPlaceholder;
    public List<Fragment> fragments;
    /**
     * Built over the same list as fragments, so fragments added after construction are what it
     * serves.
     */
    public MainPagerAdapter pagerAdapter;
    public TextView dateText;
    public SharedPreferences localePrefs;
    public Timer clockTimer;
    public UndoSnackbarManager undoManager;
    public boolean isVisible;
    public boolean isPaused;
    public boolean isPending;
    public TabLayout tabLayout;
    public ViewPager viewPager;
    public SharedPreferences settingsPrefs;
    public SharedPreferences dealPrefs;
    /**
     * Position of the previously selected tab, 0 until a selection happens; animateTabSelected
     * compares it with the new position to choose the indicator's pivot.
     */
    public int lastTabIndex;
    /**
     * Registered in onCreate for the "ALARMS_UPDATE_RECEIVER" action and unregistered in
     * onDestroy; each broadcast reloads the alarms page and queues an alarms sync.
     */
    public BroadcastReceiver alarmsUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            ((AlarmsFragment) fragments.get(1)).loadAlarms(true);
            dataSyncManager.queueAlarmsSync();
        }
    };

    /**
     * Builds a context in the locale whose index is stored under "Locale", then swaps every
     * weekday abbreviation from that locale for the one from the current resources. For example,
     * with index 4 stored, each occurrence of the "de" R.string.Mo text becomes the current
     * R.string.Mo text. An empty string returns "".
     */
    public static String localizeWeekdays(String oldWeekdays, Context context) {
        if (oldWeekdays.length() != 0) {
            // Works on a copy, so setLocale never changes the configuration of the passed context.
            Configuration ConfigurationNew = new Configuration(context.getResources().getConfiguration());
            SharedPreferences localePrefs = context.getSharedPreferences("Locale", Context.MODE_PRIVATE);
            // An absent key reads as 1 ("en"). Index 2, and any value not listed, leaves the
            // copied configuration's locale unchanged.
            int LocaleValue = localePrefs.getInt("Locale", 1);
            if (LocaleValue == 1) {
                ConfigurationNew.setLocale(new Locale("en"));
            } else if (LocaleValue == 3) {
                ConfigurationNew.setLocale(new Locale("uk"));
            } else if (LocaleValue == 4) {
                ConfigurationNew.setLocale(new Locale("de"));
            } else if (LocaleValue == 5) {
                ConfigurationNew.setLocale(new Locale("sv"));
            } else if (LocaleValue == 6) {
                ConfigurationNew.setLocale(new Locale("da"));
            } else if (LocaleValue == 7) {
                ConfigurationNew.setLocale(new Locale("es"));
            } else if (LocaleValue == 8) {
                ConfigurationNew.setLocale(new Locale("fi"));
            } else if (LocaleValue == 9) {
                ConfigurationNew.setLocale(new Locale("fr"));
            } else if (LocaleValue == 10) {
                ConfigurationNew.setLocale(new Locale("no"));
            }
            // Strings resolved through this context come from the stored locale, while context's
            // own resources give the current ones.
            Context ContextNew = context.createConfigurationContext(ConfigurationNew);

            // Replace weekday names of the stored locale with those of the current one
            String newStr = oldWeekdays.replace(ContextNew.getResources().getString(R.string.Mo), context.getResources().getString(R.string.Mo)).replace(ContextNew.getResources().getString(R.string.Tu), context.getResources().getString(R.string.Tu)).replace(ContextNew.getResources().getString(R.string.We), context.getResources().getString(R.string.We)).replace(ContextNew.getResources().getString(R.string.Th), context.getResources().getString(R.string.Th)).replace(ContextNew.getResources().getString(R.string.Fr), context.getResources().getString(R.string.Fr)).replace(ContextNew.getResources().getString(R.string.Sa), context.getResources().getString(R.string.Sa)).replace(ContextNew.getResources().getString(R.string.Su), context.getResources().getString(R.string.Su));

            return newStr;
        } else {
            return "";
        }
    }

    /**
     * Rewrites the weekday columns of every alarm row through localizeWeekdays, then records the
     * current locale index. The order matters: localizeWeekdays reads the old index from "Locale",
     * so the rows must be converted before that preference is overwritten below.
     */
    public static void relocalizeData(Context context) {
        SharedPreferences firstLaunchPrefs = context.getSharedPreferences("FirstLaunchAlarms", MODE_PRIVATE);
        // Defaults to true, so when the flag has never been written the database rewrite is
        // skipped and only the preferences below are updated.
        boolean FirstLaunch = firstLaunchPrefs.getBoolean("FirstLaunchAlarms", true);
        if (!FirstLaunch) {
            // Opens its own handle by name instead of using the inherited database object; it is
            // closed once the cursor is done.
            db = context.openOrCreateDatabase("AlarmsDB", MODE_PRIVATE, null);
            String newInfo = "";
            String newFirstWeek = "";
            String newSecondWeek = "";
            String newThirdWeek = "";
            String newFourthWeek = "";
            Cursor c = db.query("Alarms", null, null, null, null, null, null);

            // On an empty table moveToFirst is false, so the loop is skipped, but the cursor and
            // database are still closed.
            if (c.moveToFirst()) {
                // Column indexes are looked up once, outside the loop, and reused for every row.
                final int PIindex = c.getColumnIndex("pi");
                final int InfoIndex = c.getColumnIndex("info");
                final int FirstWeekIndex = c.getColumnIndex("firstweek");
                final int SecondWeekIndex = c.getColumnIndex("secondweek");
                final int ThirdWeekIndex = c.getColumnIndex("thirdweek");
                final int FourthWeekIndex = c.getColumnIndex("fourthweek");

                do {
                    // The placeholder row (pi "0") is skipped; an alarm in the first row is not
                    if (!"0".equals(c.getString(PIindex))) {
                        ContentValues cv = new ContentValues();

                        newInfo = localizeWeekdays(c.getString(InfoIndex), context);
                        newFirstWeek = localizeWeekdays(c.getString(FirstWeekIndex), context);
                        newSecondWeek = localizeWeekdays(c.getString(SecondWeekIndex), context);
                        newThirdWeek = localizeWeekdays(c.getString(ThirdWeekIndex), context);
                        newFourthWeek = localizeWeekdays(c.getString(FourthWeekIndex), context);

                        cv.put("info", newInfo);
                        cv.put("firstweek", newFirstWeek);
                        cv.put("secondweek", newSecondWeek);
                        cv.put("thirdweek", newThirdWeek);
                        cv.put("fourthweek", newFourthWeek);

                        // Rows are matched by their pi value, which acts as the key for the
                        // update.
                        db.update("Alarms", cv, "pi = ?", new String[]{c.getString(PIindex)});
                    }
                } while (c.moveToNext());
            }
            c.close();
            db.close();
        }

        SharedPreferences localePrefs = context.getSharedPreferences("Locale", MODE_PRIVATE);
        // The resource string LocaleChecker is parsed as the locale index of the resources in use;
        // onCreate compares the stored value with it, so after this write the next launch compares
        // equal and no rewrite is done.
        int localeIndex = Integer.valueOf(context.getResources().getString(R.string.LocaleChecker));
        localePrefs.edit().putInt("Locale", localeIndex).apply();

        // Clears RESETTER_APP_OPEN before enqueuing the Resetter. Within onCreate, this is
        // followed by dealStore setting the same key to true and enqueuing again.
        PreferencesManager pm = new PreferencesManager(context);
        pm.put("RESETTER_APP_OPEN", false);
        Resetter.enqueue(context);
    }

    /**
     * Restores clicks on the add button, which the click handler disables after starting an editor
     * so a second tap cannot open another editor before this is called.
     */
    public static void enableAddButton() {
        addButton.setClickable(true);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Read again in the settings click handler and in onResume to detect a theme change.
        settingsPrefs = getSharedPreferences("Settings", MODE_PRIVATE);

        // The theme must be applied before setContentView so the inflated views pick up its
        // attributes.
        setTheme(App.instance.coloredStatusThemeStyle);

        // Android requires window features to be requested before content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_main);

        // Fills refreshLayout and undoPlaceholder, so it must follow setContentView and precede
        // any use of them.
        ButterKnife.bind(this);

        // With resolveRefs false, value.data holds the referenced resource id rather than a
        // colour, which is the form setColorSchemeResources expects.
        TypedValue value = new TypedValue();
        getTheme().resolveAttribute(R.attr.colorAccent, value, false);
        refreshLayout.setColorSchemeResources(value.data);

        // A pull starts a sync only when no upload is running. When the user is logged out or
        // offline the spinner is stopped at once; otherwise it is left for the second function in
        // syncCallbacks to hide.
        refreshLayout.setOnRefreshListener(() -> {

            if (!dataSyncManager.hasActiveUploads()) {

                dataSyncManager.runSync();

                if (!authManager.isLoggedIn() | !NotificationUtils.isNetworkAvailable(this)) {
                    refreshLayout.setRefreshing(false);
                }

            } else {
                refreshLayout.setRefreshing(false);
            }

        });

        // The launch spinner appears only while a sync is active for a logged-in, online user, and
        // only until SHOW_REFRESHER has been set false by the sync-finished callback.
        if (dataSyncManager.isActive() & authManager.isLoggedIn() & NotificationUtils.isNetworkAvailable(this)) {
            if (dealStore.get("SHOW_REFRESHER", true)) {
                refreshLayout.setRefreshing(true);
            }
        }

        // After one second this starts polling through awaitSyncFinish, which keeps the spinner
        // until dataSyncManager.isActive() turns false.
        new Handler().postDelayed(() -> {

            if (dataSyncManager.isActive()) {
                awaitSyncFinish();
            } else {
                refreshLayout.setRefreshing(false);
            }

        }, 1000);

        View activityRootView = getWindow().getDecorView();

        // A percentage of the root height. With a 2000 px root and a visible frame ending at 1200,
        // keypadHeight is 800, which is above 300 (15 %), and ratio is 2000 / 800 = 2.
        final int limit = 15;
        activityRootView.getViewTreeObserver().addOnGlobalLayoutListener(() -> {

            Rect r = new Rect();
            activityRootView.getWindowVisibleDisplayFrame(r);
            int screenHeight = activityRootView.getRootView().getHeight();

            int keypadHeight = screenHeight - r.bottom;

            if (keypadHeight > (limit / 100.0) * screenHeight) {
                int ratio = screenHeight / keypadHeight;
            }

        });

        // Holds the purchase flag that the add button reads under the key "Deal" at click time.
        dealPrefs = getSharedPreferences("Deal", MODE_PRIVATE);

        // RECEIVER_NOT_EXPORTED limits delivery to broadcasts sent from within this app.
        ContextCompat.registerReceiver(this, alarmsUpdateReceiver, new IntentFilter("ALARMS_UPDATE_RECEIVER"), ContextCompat.RECEIVER_NOT_EXPORTED);

        localePrefs = getSharedPreferences("Locale", MODE_PRIVATE);

        // A missing value reads as 1. On a mismatch relocalizeData also stores the current index,
        // so the rewrite runs once per change of language.
        int LocaleValue = localePrefs.getInt("Locale", 1);
        if (LocaleValue != Integer.valueOf(getResources().getString(R.string.LocaleChecker))) {
            relocalizeData(this);
        }

        // Runs on every creation of the activity, after any relocalizeData call has set the same
        // flag to false.
        dealStore.put("RESETTER_APP_OPEN", true);
        Resetter.enqueue(this);

        // The billing manager's preferences and client are rebuilt on every onCreate. onResume
        // calls billingClient.isReady(), so this must run before the first resume.
        BillingManager billingManager = App.instance.billingManager;
        billingManager.prefs = billingManager.app.getSharedPreferences("Deal", Context.MODE_PRIVATE);

        billingManager.billingClient = BillingClient.newBuilder(billingManager.app).enablePendingPurchases().setListener(billingManager).build();
        billingManager.startConnection();

        dateText = findViewById(R.id.curDateText);

        LinearLayout controlsPanel = findViewById(R.id.controlspannel);

        addButton = findViewById(R.id.addbutton);
        // Uses the page shown at click time. Creation is allowed when the "Deal" purchase flag is
        // set, when the user is not limited, or when the page holds fewer than 6 notes, 6 alarms
        // or 4 lists. For example, a limited, unpurchased user with 6 notes gets 6 < 6 false and
        // is sent to the premium screen with source "NOTES".
        addButton.setOnClickListener(v -> {

            boolean isDwPurchased = dealPrefs.getBoolean("Deal", false);
            boolean isUserLimited = dealStore.get("LIMIT_USER", false);

            if (viewPager.getCurrentItem() == 0) {

                boolean isSipperUser = isDwPurchased || !isUserLimited || NotesFragment.notes.size() < 6;

                if (isSipperUser) {
                    Intent i = new Intent(this, NotesEditor.class);
                    // false tells the editor to create a new entry rather than edit one, as the
                    // "Edit" extras below do.
                    i.putExtra("DO", false);
                    startActivity(i);
                    addButton.setClickable(false);

                } else {
                    openPremiumScreen("NOTES");
                }
            } else if (viewPager.getCurrentItem() == 1) {

                boolean isSipperUser = isDwPurchased || !isUserLimited || AlarmsFragment.alarms.size() < 6;

                if (isSipperUser) {
                    Intent intent = new Intent(this, AlarmsEditor.class);
                    intent.putExtra("Edit", false);
                    startActivity(intent);
                    addButton.setClickable(false);

                } else {
                    openPremiumScreen("ALARMS");
                }
            } else if (viewPager.getCurrentItem() == 2) {

                boolean isSipperUser = isDwPurchased || !isUserLimited || TodoFragment.items.size() < 4;

                if (isSipperUser) {
                    Intent intent = new Intent(this, TDLEditor.class);
                    intent.putExtra("Edit", false);
                    // Passes the index stored under "TDLIndex", defaulting to 1.
                    intent.putExtra("External_index", this.getSharedPreferences("TDLIndex", Context.MODE_PRIVATE).getInt("TDLIndex", 1));
                    startActivity(intent);
                    addButton.setClickable(false);

                } else {
                    openPremiumScreen("TODO_LISTS");
                }
            }
        });

        viewPager = findViewById(R.id.viewPager);
        // A limit of 3 is above the two neighbours any page can have, so all three pages stay
        // retained once created.
        viewPager.setOffscreenPageLimit(3);

        fragments = new ArrayList<>();

        // getCount returns titles.length (3), so the list must hold three fragments before the
        // pager requests items; they are added next and announced with notifyDataSetChanged.
        pagerAdapter = new MainPagerAdapter(getSupportFragmentManager(), fragments);
        viewPager.setAdapter(pagerAdapter);

        fragments.add(new NotesFragment());
        fragments.add(new AlarmsFragment());
        fragments.add(new TodoFragment());

        // Defaults to the notes page when the extra is absent.
        int initialTab = getIntent().hasExtra("EXTRA_INITIAL_PAGE") ? getIntent().getIntExtra("EXTRA_INITIAL_PAGE", 0) : 0;

        viewPager.setCurrentItem(initialTab);
        pagerAdapter.notifyDataSetChanged();

        tabLayout = findViewById(R.id.tabLayout);
        // setupWithViewPager rebuilds the tabs from the adapter's titles, so the custom views and
        // tags below must be set afterwards.
        tabLayout.setupWithViewPager(viewPager);

        tabLayout.getTabAt(0).setCustomView(R.layout.tab_item);
        // The value assigned to each tab's tag is what animateTabSelected and deactivateTab
        // compare against 0, 1 and 2 to choose icons.
        tabLayout.getTabAt(0).setTag(0);
        TextView notesTitle = tabLayout.getTabAt(0).getCustomView().findViewById(R.id.tabTitle);
        notesTitle.setText(getResources().getString(R.string.Notes));

        tabLayout.getTabAt(1).setCustomView(R.layout.tab_item);
        // Tag 1 selects the alarms icons in animateTabSelected and deactivateTab.
        tabLayout.getTabAt(1).setTag(1);
        TextView alarmsTitle = tabLayout.getTabAt(1).getCustomView().findViewById(R.id.tabTitle);
        alarmsTitle.setText(getResources().getString(R.string.Alarms));

        tabLayout.getTabAt(2).setCustomView(R.layout.tab_item);
        tabLayout.getTabAt(2).setTag(2);
        TextView listsTitle = tabLayout.getTabAt(2).getCustomView().findViewById(R.id.tabTitle);
        listsTitle.setText(getResources().getString(R.string.TDL));

        tabLayout.setSelectedTabIndicatorColor(Color.WHITE);
        // The custom title views are recoloured separately by animateTabSelected and
        // deactivateTab.
        tabLayout.setTabTextColors(Color.rgb(223, 223, 223), Color.WHITE);

        // Unselection paints the old tab passive, and selection animates the new one from
        // lastTabIndex before storing its position for the next change.
        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                deactivateTab(tab);
            }

            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                animateTabSelected(tab, lastTabIndex, tab.getPosition());
                lastTabIndex = tab.getPosition();
            }
        });

        // These extras are checked after EXTRA_INITIAL_PAGE and override it; if several are set,
        // the last matching check decides the page.
        if (getIntent().getBooleanExtra("alarm", false)) {
            viewPager.setCurrentItem(1);
            // Stored in a static field of AlarmsFragment, which the fragment reads on its side; it
            // defaults to 0 when "index" is missing.
            AlarmsFragment.pendingId = getIntent().getIntExtra("index", 0);
        }

        if (getIntent().getBooleanExtra("notification", false)) {
            viewPager.setCurrentItem(0);
            NotesFragment.highlightedId = getIntent().getIntExtra("id", 0);
        }

        if (getIntent().getBooleanExtra("list", false)) {
            viewPager.setCurrentItem(2);
        }

        // The tab selected at setCurrentItem before the listener existed was never painted, so the
        // current page's tab is drawn active and the other two passive here. Passing 0 and 0 makes
        // the indicator grow from its centre.
        if (viewPager.getCurrentItem() == 0) {
            animateTabSelected(tabLayout.getTabAt(0), 0, 0);
            deactivateTab(tabLayout.getTabAt(1));
            deactivateTab(tabLayout.getTabAt(2));

        } else if (viewPager.getCurrentItem() == 1) {
            animateTabSelected(tabLayout.getTabAt(1), 0, 0);
            deactivateTab(tabLayout.getTabAt(0));
            deactivateTab(tabLayout.getTabAt(2));
        } else if (viewPager.getCurrentItem() == 2) {
            animateTabSelected(tabLayout.getTabAt(2), 0, 0);
            deactivateTab(tabLayout.getTabAt(0));
            deactivateTab(tabLayout.getTabAt(1));
        }

        // Callbacks run by the sync manager once the respective data has been synced
        dataSyncManager.onNotesSynced = () -> {
            ((NotesFragment) fragments.get(0)).loadNotes();
            ((NotesFragment) fragments.get(0)).updateEmptyState(false);

            // The callbacks are typed as Kotlin Function0<Unit>, so the Java lambdas must return a
            // value, and null stands for Unit.
            return null;
        };

        // Reloads the list the same way as the alarms broadcast receiver does.
        dataSyncManager.onAlarmsSynced = () -> {
            ((AlarmsFragment) fragments.get(1)).loadAlarms(true);
            ((AlarmsFragment) fragments.get(1)).updateEmptyState();

            return null;
        };

        dataSyncManager.onTodosSynced = () -> {
            ((TodoFragment) fragments.get(2)).loadItems();
            ((TodoFragment) fragments.get(2)).updateEmptyState();

            return null;
        };

        // Turns off the inherited enter and exit animations, then finishes and restarts the
        // activity with its own intent and no transition, so onCreate runs again and reapplies
        // App.instance.coloredStatusThemeStyle.
        dataSyncManager.onThemeChanged = () -> {

            animateEnter = false;
            animateExit = false;

            finish();
            overridePendingTransition(0, 0);
            startActivity(getIntent());
            overridePendingTransition(0, 0);

            return null;
        };

        // Shows and hides the refresh indicator while syncing
        dataSyncManager.syncCallbacks = new Pair<>(

                (Function0<Unit>) () -> {

                    // The check avoids restarting the indicator when a user pull has already shown
                    // it.
                    if (!refreshLayout.isRefreshing()) {
                        refreshLayout.setRefreshing(true);
                    }

                    return null;
                },

                (Function0<Unit>) () -> {
                    // Clearing SHOW_REFRESHER stops later launches from showing the spinner
                    // automatically in onCreate.
                    refreshLayout.setRefreshing(false);
                    dealStore.put("SHOW_REFRESHER", false);

                    return null;
                }

        );

        // The flag is cleared before queueing, so each time it is set results in only one notes
        // sync.
        if (dealStore.get("NOTIFICATION_LOCAL", false)) {
            dealStore.put("NOTIFICATION_LOCAL", false);
            dataSyncManager.queueNotesSync();
        }

        ImageView settingsButton = findViewById(R.id.settingsMain);
        settingsButton.setOnClickListener(v1 -> {
            // Records the current theme and hour format before opening settings; onResume compares
            // them with the values afterwards to detect changes made there.
            dealStore.put("NOTIFICATION_WARNING_VIEWED", true);

            getSharedPreferences("PreviousTheme", Context.MODE_PRIVATE).edit().putInt("PreviousTheme", settingsPrefs.getInt("Theme", 1)).apply();

            dealStore.put("PREV_HOUR_FORMAT", dealStore.get("IS_24_HOUR_FORMAT", 0));

            startActivity(new Intent(this, SettingsMain.class));
        });

        clockTimer = new Timer();
        ClockTask clock = new ClockTask();
        // Runs ClockTask immediately and then every 1000 ms on the Timer's own thread; onDestroy
        // cancels it.
        clockTimer.schedule(clock, 0, 1000);

        getSharedPreferences("Active", Context.MODE_PRIVATE).edit().putBoolean("Active", false).apply();
        getSharedPreferences("DataBaseNotes", Context.MODE_PRIVATE).edit().putBoolean("NotesDataBaseActivityDestroyed", true).apply();

        // Only for logged-out users. A guest who has not seen the welcome dialog gets it;
        // otherwise the auth-available dialog is shown once. Both set AUTH_AVAIL_SHOWN, so the
        // second dialog does not follow the first, and neither can be cancelled by the user.
        if (!authManager.isLoggedIn()) {

            if (!dealStore.get("GUEST_DIALOG_SHOWN", false) & dealStore.get("LOGGED_AS_GUEST", false)) {
                dealStore.put("AUTH_AVAIL_SHOWN", true);

                DialogFragment fragment = new GuestWelcomeDialog();
                fragment.setCancelable(false);
                fragment.show(getSupportFragmentManager(), "");

            } else if (!dealStore.get("AUTH_AVAIL_SHOWN", false)) {

                dealStore.put("AUTH_AVAIL_SHOWN", true);

                DialogFragment fragment = new AuthAvailableDialog();
                fragment.setCancelable(false);
                fragment.show(getSupportFragmentManager(), "");
            }
        }

        // Uses the placeholder bound by ButterKnife; dismissed in onDestroy.
        undoManager = new UndoSnackbarManager(undoPlaceholder, database);
    }

    @Override
    public void onDestroy() {

        SharedPreferences preferences = getSharedPreferences("IsSentNotes", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("SentBoolNotes", false);
        editor.apply();

        // Stops ClockTask so it no longer posts text updates after the activity is gone.
        clockTimer.cancel();

        // Pairs with the registration in onCreate.
        unregisterReceiver(alarmsUpdateReceiver);
        undoManager.dismiss();

        super.onDestroy();
    }

    /**
     * Nothing happens once USER_RATED is set. On the first call RATE_AFTER is set to now plus 1 to
     * 4 days: nextInt(4) gives 0–3, so 4 days is 4 × 86,400,000 = 345,600,000 ms, which fits in an
     * int. After that date the dialog shows only while the current page is the one with the most
     * entries.
     */
    public void showRateDialogIfDue() {

        boolean isUserRated = dealStore.get("USER_RATED", false);

        if (!isUserRated) {
            long rateAfterTime = dealStore.get("RATE_AFTER", 0L);

            if (rateAfterTime == 0L) {
                long nextTime = System.currentTimeMillis() + ((new Random().nextInt(4) + 1) * 24 * 60 * 60 * 1000);
                dealStore.put("RATE_AFTER", nextTime);
            }

            boolean showRate = System.currentTimeMillis() >= dealStore.get("RATE_AFTER", 0L);

            if (showRate) {
                int curItem = viewPager.getCurrentItem();

                ReminderDatabase db = database;
                Long notesEntries = DatabaseUtils.queryNumEntries(db.getNotesDb(), "Notes");
                Long alarmsEntries = DatabaseUtils.queryNumEntries(db.getAlarmsDb(), "Alarms");
                Long itemsEntries = DatabaseUtils.queryNumEntries(db.getTdloDb(), "TDLO");

                // Index 0 holds notes, 1 alarms and 2 to-do items, which matches the pager
                // positions.
                List<Long> tabs = Arrays.asList(new Long[]{notesEntries, alarmsEntries, itemsEntries});

                // First tab with the most entries
                Long maxItems = null;
                Iterator<Long> iterator = tabs.iterator();
                if (iterator.hasNext()) {
                    maxItems = iterator.next();
                    while (iterator.hasNext()) {
                        Long next = iterator.next();
                        if (maxItems.compareTo(next) < 0) {
                            maxItems = next;
                        }
                    }
                }
                // indexOf returns the first match, so ties go to the lower page. For example, with
                // 3 notes, 5 alarms and 5 items the maximum is 5 and maxEdTab is 1, so the prompt
                // appears only on the alarms page.
                int maxEdTab = tabs.indexOf(maxItems);

                boolean showInTab = curItem == maxEdTab;

                if (showInTab) {
                    // Counted before the dialog is built, so its second callback sees 1 on the
                    // first offer.
                    dealStore.put("RATE_OFFERED_TIMES", dealStore.get("RATE_OFFERED_TIMES", 0) + 1);

                    // The second callback reschedules the prompt: after the first offer it comes
                    // back in 5–12 days, after later offers in 14–20 days. nextInt(12 − 5 + 1)
                    // gives 0–7, so 5 is added to give 5–12.
                    DialogFragment fragment = RateDialog.newInstance(this::openStoreRating, () -> {

                        int upperLimit;
                        int lowerLimit;

                        if (dealStore.get("RATE_OFFERED_TIMES", 0) == 1) {
                            upperLimit = 12;
                            lowerLimit = 5;

                        } else {
                            upperLimit = 20;
                            lowerLimit = 14;
                        }

                        long nextTime = ((new Random().nextInt(upperLimit - lowerLimit + 1) + lowerLimit) * 24L * 60L * 60L * 1000L) + System.currentTimeMillis();
                        dealStore.put("RATE_AFTER", nextTime);

                        return null;
                    });

                    fragment.setCancelable(false);
                    fragment.show(getSupportFragmentManager(), "");

                    // An analytics failure is swallowed so the prompt flow continues regardless.
                    try {
                        FlurryAgent.logEvent("RATE_US_PROMPTED");

                    } catch (Exception e) {
                        // ignored
                    }
                }
            }
        }
    }

    /**
     * Passed as a callback to RateDialog, so it returns null for Kotlin's Unit. USER_RATED is set
     * even if opening the store link throws, so showRateDialogIfDue does nothing afterwards, and a
     * settings sync is queued.
     */
    public Unit openStoreRating() {
        final String appPackageName = getPackageName();

        try {
            // Opening the market URI can fail when no app handles it; the exception is swallowed.
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));

        } catch (Exception e) {
            // ignored
        }

        dealStore.put("USER_RATED", true);
        dataSyncManager.queueSettingsSync();

        try {
            FlurryAgent.logEvent("RATE_US_CLICKED");

        } catch (Exception e) {
            // ignored
        }

        return null;
    }

    @Override
    public void onResume() {
        super.onResume();

        SharedPreferences themePrefs = getSharedPreferences("PreviousTheme", Context.MODE_PRIVATE);
        // PreviousTheme was saved when settings opened, so a different stored theme means it
        // changed there; the new value is written before recreate so the next resume compares
        // equal.
        if (settingsPrefs.getInt("Theme", 1) != themePrefs.getInt("PreviousTheme", 1)) {
            themePrefs.edit().putInt("PreviousTheme", settingsPrefs.getInt("Theme", 1)).apply();
            recreate();

        } else {
            // On an hour-format change only the adapters are refreshed; the null checks cover
            // fragments whose adapter has not been set yet.
            if (dealStore.get("PREV_HOUR_FORMAT", 0) != dealStore.get("IS_24_HOUR_FORMAT", 0)) {
                dealStore.put("PREV_HOUR_FORMAT", dealStore.get("IS_24_HOUR_FORMAT", 0));
                if (NotesFragment.adapter != null) NotesFragment.adapter.notifyDataSetChanged();
                if (AlarmsFragment.adapter != null) AlarmsFragment.adapter.notifyDataSetChanged();
            }
        }

        BillingManager billingManager = App.instance.billingManager;

        // A ready client refreshes product details and purchases; otherwise a connection is
        // started again.
        if (billingManager.billingClient.isReady()) {
            billingManager.querySkuDetails();
            billingManager.queryPurchases();

        } else {
            billingManager.startConnection();
        }
    }

    /**
     * The SOURCE extra carries the name of the page whose limit was reached.
     */
    public final void openPremiumScreen(String source) {
        startActivity(new Intent(this, ActivityPremium.class).putExtra("SOURCE", source));
    }

    /**
     * Re-posts itself every 1000 ms until dataSyncManager.isActive() is false, then hides the spinner.
     */
    public final void awaitSyncFinish() {

        // The no-argument Handler uses the calling thread's looper, so when called on the main
        // thread the check and setRefreshing run there too; each run schedules at most one
        // follow-up.
        new Handler().postDelayed(() -> {

            if (dataSyncManager.isActive()) {
                awaitSyncFinish();

            } else {
                refreshLayout.setRefreshing(false);
            }

        }, 1000);
    }

    /**
     * Draws a tab as active and grows its indicator from a pivot chosen by direction: same
     * position uses the centre, a move to a lower position uses the right edge, a move to a higher
     * one uses the left edge. For example, moving from tab 2 to tab 0 gives 0 < 2, so the
     * indicator grows leftward from its right edge over 200 ms. The tab's tag must be an Integer.
     */
    public final void animateTabSelected(TabLayout.Tab tab, int lastTabIndex, int curTabIndex) {

        // The background is set again because deactivateTab clears it to null.
        Drawable d = getResources().getDrawable(R.drawable.tab_indicator);
        tab.getCustomView().findViewById(R.id.tabIndicator).setBackground(d);

        View indicator = tab.getCustomView().findViewById(R.id.tabIndicator);
        indicator.clearAnimation();

        if (curTabIndex == lastTabIndex) {
            // Before the first measure, getMeasuredWidth is 0, so during onCreate every pivot
            // choice comes out as 0.
            indicator.setPivotX(indicator.getMeasuredWidth() / 2f);

        } else if (curTabIndex < lastTabIndex) {
            indicator.setPivotX(indicator.getMeasuredWidth());

        } else {
            indicator.setPivotX(0);
        }

        // Starting from zero width makes each selection replay the full grow animation.
        indicator.setScaleX(0);
        indicator.animate()
                .scaleX(1)
                .setDuration(200)
                .setInterpolator(new AccelerateDecelerateInterpolator())
                .start();

        if (((int) tab.getTag()) == 0) {

            AppCompatImageView img = tab.getCustomView().findViewById(R.id.tabIcon);
            img.setImageResource(R.drawable.notes_active);

            TextView t = tab.getCustomView().findViewById(R.id.tabTitle);
            t.setTextColor(Color.parseColor("#ffffff"));

        } else if (((int) tab.getTag()) == 1) {

            AppCompatImageView img = tab.getCustomView().findViewById(R.id.tabIcon);
            img.setImageResource(R.drawable.alarms_active);

            TextView t = tab.getCustomView().findViewById(R.id.tabTitle);
            t.setTextColor(Color.parseColor("#ffffff"));

        } else if (((int) tab.getTag()) == 2) {

            AppCompatImageView img = tab.getCustomView().findViewById(R.id.tabIcon);
            img.setImageResource(R.drawable.todo_active);

            TextView t = tab.getCustomView().findViewById(R.id.tabTitle);
            t.setTextColor(Color.parseColor("#ffffff"));
        }
    }

    /**
     * Removes the indicator and sets the passive icon and the theme's colorPrimaryLight text
     * colour for the tab whose tag is 0, 1 or 2.
     */
    public final void deactivateTab(TabLayout.Tab tab) {

        TypedValue value = new TypedValue();
        // resolveRefs false leaves the colour's resource id in value.data, which getColor then
        // resolves.
        getTheme().resolveAttribute(R.attr.colorPrimaryLight, value, false);

        tab.getCustomView().findViewById(R.id.tabIndicator).setBackground(null);

        if (((int) tab.getTag()) == 0) {

            AppCompatImageView img = tab.getCustomView().findViewById(R.id.tabIcon);
            img.setImageResource(R.drawable.notes_passive);

            TextView t = tab.getCustomView().findViewById(R.id.tabTitle);
            t.setTextColor(getResources().getColor(value.data));

        } else if (((int) tab.getTag()) == 1) {

            AppCompatImageView img = tab.getCustomView().findViewById(R.id.tabIcon);
            img.setImageResource(R.drawable.alarms_passive);

            TextView t = tab.getCustomView().findViewById(R.id.tabTitle);
            t.setTextColor(getResources().getColor(value.data));

        } else if (((int) tab.getTag()) == 2) {

            AppCompatImageView img = tab.getCustomView().findViewById(R.id.tabIcon);
            img.setImageResource(R.drawable.todo_passive);

            TextView t = tab.getCustomView().findViewById(R.id.tabTitle);
            t.setTextColor(getResources().getColor(value.data));
        }
    }

    /**
     * Serves the fragments from the list shared with the activity, using a fixed count and titles
     * of three; setupWithViewPager takes the tab titles from getPageTitle.
     */
    public class MainPagerAdapter extends FragmentPagerAdapter {
        /**
         * Filled from the activity's resources when the adapter is constructed in onCreate.
         */
        public String[] titles = {getResources().getString(R.string.Notes), getResources().getString(R.string.Alarms), getResources().getString(R.string.TDL)};
        public List<Fragment> fragments;

        public MainPagerAdapter(FragmentManager fm, List<Fragment> fragments) {
            super(fm);
            this.fragments = fragments;
        }

        @Override
        public int getCount() {
            return titles.length;
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles[position];
        }
    }

    /**
     * Runs on the Timer's background thread and formats the date there, then posts the text change
     * to the UI thread, since views may only be changed on the main thread. It uses localePrefs,
     * which onCreate assigns before the timer is scheduled.
     */
    public class ClockTask extends TimerTask {

        @Override
        public void run() {

            String newTime = NotificationUtils.formatDayAndDate(MainActivity.this, localePrefs, System.currentTimeMillis());

            runOnUiThread(

                    () -> dateText.setText(newTime)

            );
        }
    }
}
