/*
 * Runs the app's settings screen. On creation it binds views and fills the account, switch, sound,
 * theme and label rows from the "Settings" and "Deal" preference files, then attaches click
 * listeners. onResume refreshes the premium state, the battery warning and the vibration pattern
 * name. The vibration toggle, theme pickers and sound picker result write their choices back to
 * preferences, and the first two also queue a settings sync. Choosing a theme restarts this
 * activity without transitions and carries the scroll position across in a static field that the
 * first pre-draw pass restores. Leaving with a changed theme relaunches MainActivity instead of
 * simply going back.
 */
package com.gd.aiwnext.deal;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.graphics.drawable.GradientDrawable;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.Base64;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.gd.aiwnext.deal.Dialogs.AutocancelDialog;
import com.gd.aiwnext.deal.Pro.ActivityPremium;
import com.gd.aiwnext.deal.Support.Views.CompatSwitch;
import com.gd.aiwnext.deal.Support.Views.ThemePicker;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.UserInfo;

import app.alarms.BaseAppActivity;
import app.ui.WeekChangeDialog;
import app.alarm.FlurryLogger;
import app.alarm.IntervalFormatterKt;
import app.alarm.NotificationUtils;
import app.alarm.VibrationPatterns;
import app.vibration.VibrationPattern;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;

public class SettingsMain extends BaseAppActivity {

    @BindView(R.id.sayHi)
    public TextView sayHi;

    /**
     * Backed by the "Settings" preference file, which holds theme, vibration, sound, autocancel
     * and week keys; assigned first in onCreate, so every listener and label method relies on
     * onCreate having run.
     */
    public SharedPreferences settingsPrefs;
    /**
     * Backed by the "Deal" preference file, whose "Deal" boolean unlocks themes from the fifth
     * onward and switches the upgrade row to the purchased layout.
     */
    public SharedPreferences dealPrefs;

    @BindView(R.id.accountInfo)
    public LinearLayout accountInfo;
    @BindView(R.id.accountPhoto)
    public ImageView accountPhoto;
    @BindView(R.id.accountEmail)
    public TextView accountEmail;

    @BindView(R.id.changePassword)
    public RelativeLayout changePassword;
    @BindView(R.id.changePasswordSeparator)
    public View changePasswordSeparator;
    @BindView(R.id.logOut)
    public RelativeLayout logOut;
    @BindView(R.id.logOutSeparator)
    public View logOutSeparator;

    @BindView(R.id.createAccount)
    public RelativeLayout createAccount;
    @BindView(R.id.createAccountSeparator)
    public View createAccountSeparator;

    @BindView(R.id.ScreenOnSwitch)
    public CompatSwitch screenOnSwitch;
    @BindView(R.id.HourFormatSwitch)
    public CompatSwitch hourFormatSwitch;


    @BindView(R.id.VibrateSwitch)
    public CompatSwitch Vibrate;
    @BindView(R.id.SoundLayout)
    public FrameLayout SoundLayout;

    @BindView(R.id.vibrationPatternSettings)
    public FrameLayout vpSettings;
    @BindView(R.id.vpDivider)
    public View vpDivider;

    @BindView(R.id.vpName)
    public TextView vpName;

    /**
     * Replaced with a new animator on every vibrate toggle; onVibrationCollapsed starts whatever
     * instance is stored here when its delayed call runs.
     */
    public ValueAnimator vibrationAnimator;

    @BindView(R.id.notificationSettings)
    public RelativeLayout notificationSettings;

    @BindView(R.id.sound)
    public TextView SoundText;

    @BindView(R.id.AutocancelLayout)
    public FrameLayout Autocancel;

    @BindView(R.id.RepeatIntervalLayout)
    public RelativeLayout RepeatInterval;

    @BindView(R.id.autocancel)
    public TextView AutocancelText;

    @BindView(R.id.becomePro)
    public TextView becomePro;

    @BindView(R.id.WeekChangeLayout)
    public FrameLayout WeekChangeLayout;

    @BindView(R.id.week_change_text)
    public TextView WeekChangeText;

    @BindView(R.id.warning)
    public FrameLayout warning;

    @BindView(R.id.optimizationWarning)
    public LinearLayout optimizationWarning;

    @BindView(R.id.privacyPolicy)
    public FrameLayout PrivacyPolicy;

    @BindView(R.id.sendFeedback)
    public RelativeLayout SendFeedback;

    @BindView(R.id.proPurchasedLayout)
    public LinearLayout proPurchasedLayout;

    @BindView(R.id.scrollView)
    public ScrollView scrollView;

    /**
     * Static so the value survives the finish-and-restart done on a theme change; the new instance
     * reads it once in its first pre-draw pass and then resets it to 0.
     */
    public static int savedScrollY = 0;

    /**
     * Filled in onCreate in the order theme1 to theme14, so list index i stands for stored Theme
     * value i + 1, and index i also selects themeColors[i].
     */
    public List<ThemePicker> themePickers = new ArrayList<>();

    /**
     * Autocancel 0 means never; other values are minutes. WeekChange 2 shows Monday and 1 shows
     * Sunday; with nothing stored the label follows the locale, as the week pickers do.
     */
    public void updateLabels(Context ctx) {
        int autocancel = settingsPrefs.getInt("Autocancel", 0);
        if (autocancel == 0) {
            AutocancelText.setText(ctx.getString(R.string.Never));
        } else {
            AutocancelText.setText(IntervalFormatterKt.formatMinutes(autocancel, this));
        }

        if (NotificationUtils.getFirstDayOfWeek(settingsPrefs) == 2) {
            WeekChangeText.setText(ctx.getString(R.string.Monday));
        } else if (NotificationUtils.getFirstDayOfWeek(settingsPrefs) == 1) {
            WeekChangeText.setText(ctx.getString(R.string.Sunday));
        }
    }

    /**
     * Must keep the same length and order as the picker ids in onCreate, since onCreate colors
     * picker i with entry i.
     */
    public int[] themeColors = new int[] {
        R.color.theme1Primary, R.color.theme2Primary, R.color.theme3Primary, R.color.theme4Primary,
        R.color.theme5Primary, R.color.theme6Primary, R.color.theme7Primary, R.color.theme8Primary,
        R.color.theme9Primary, R.color.theme10Primary, R.color.theme11Primary, R.color.theme12Primary,
        R.color.theme13Primary, R.color.theme14Primary
    };

    /**
     * Entries 0 to 3 are never touched here, so the first four themes stay free. Locking depends
     * only on the Deal flag. The stored Theme is turned into a list index directly, so it must lie
     * between 1 and 14; for example, Theme 6 checks picker 5.
     */
    public final void applyPremiumThemes() {
        int current = settingsPrefs.getInt("Theme", 1) - 1;
        boolean isDeal = dealPrefs.getBoolean("Deal", false);

        if (!isDeal) {
            for (int i = 4; i < themePickers.size(); i += 1) {
                themePickers.get(i).setPremium(true);
            }
        } else {
            for (int i = 4; i < themePickers.size(); i += 1) {
                themePickers.get(i).setPremium(false);
            }
        }

        themePickers.get(current).setChecked(true);
    }

    /**
     * Shows the warning only while the app is not exempt from battery optimizations; run from
     * onCreate and again from onResume so a change made in system settings shows up on return.
     */
    public final void updateOptimizationWarning() {
        if (App.instance.batteryOptimizationHelper.isIgnoringBatteryOptimizations()) {
            optimizationWarning.setVisibility(View.GONE);
        } else {
            optimizationWarning.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Second half of a collapse, scheduled 200 ms after the fade-out begins so the child is fully
     * transparent before it is hidden and the row height shrinks to 0.
     */
    public Unit onVibrationCollapsed() {
        vpSettings.getChildAt(0).setVisibility(View.GONE);
        vibrationAnimator.start();
        return null;
    }

    /**
     * Receives each animated height in pixels; requestLayout is needed because changing the
     * LayoutParams height alone does not trigger a new layout pass.
     */
    public void onVibrationAnimationUpdate(ValueAnimator animation) {
        int value = (int) animation.getAnimatedValue();
        vpSettings.getLayoutParams().height = value;
        vpSettings.requestLayout();
    }

    /**
     * Runs when the height animation ends. After expanding, the child is faded in from alpha 0
     * over 200 ms. After collapsing, the container and its divider are hidden, leaving the height
     * at 0.
     */
    public Unit setVibrationPatternVisible(boolean isVisible) {
        if (isVisible) {
            vpSettings.getChildAt(0).setVisibility(View.VISIBLE);
            vpSettings.getChildAt(0).setAlpha(0f);
            vpSettings.getChildAt(0).animate().alpha(1f).setDuration(200).start();
        } else {
            vpSettings.setVisibility(View.GONE);
            vpDivider.setVisibility(View.GONE);
        }
        return null;
    }

    /**
     * The switch is already toggled when this runs, so its state is the new value. Enabling
     * expands the pattern row from 0 to 38 dp and then fades the child in. Disabling fades the
     * child out, then shrinks the row to 0 and hides it.
     */
    public View.OnClickListener vibrateClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (Vibrate.isChecked() == false){
                settingsPrefs.edit().putBoolean("Vibrate",false).apply();
            } else if (Vibrate.isChecked() == true) {
                settingsPrefs.edit().putBoolean("Vibrate",true).apply();
            }
            boolean isVisible = Vibrate.isChecked();

            // A half-finished expand or collapse would otherwise keep writing heights into the
            // same layout params while the new animation runs.
            if (vibrationAnimator != null && vibrationAnimator.isRunning()) {
                vibrationAnimator.cancel();
            }

            vpSettings.getChildAt(0).clearAnimation();

            // For expanding, the container is made visible at height 0 with its child hidden, so
            // only the empty row grows; the child appears from the end listener.
            if (isVisible) {
                vpSettings.setVisibility(View.VISIBLE);
                vpSettings.getChildAt(0).setVisibility(View.GONE);
                vpSettings.getLayoutParams().height = 0;
                vpDivider.setVisibility(View.VISIBLE);

                vibrationAnimator = ValueAnimator.ofInt(0, (int) NotificationUtils.dpToPx(SettingsMain.this, 38));
            } else {
                // Starts from the row's current height, so a collapse during an expand shrinks
                // from wherever it stopped; this animator is started later by
                // onVibrationCollapsed, not below.
                vibrationAnimator = ValueAnimator.ofInt(vpSettings.getLayoutParams().height, 0);

                vpSettings.getChildAt(0).animate().alpha(0f).setDuration(200).start();

                NotificationUtils.waitAndRun(200, SettingsMain.this::onVibrationCollapsed);
            }

            vibrationAnimator.removeAllUpdateListeners();
            vibrationAnimator.addUpdateListener(SettingsMain.this::onVibrationAnimationUpdate);
            vibrationAnimator.setDuration(200);
            vibrationAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
            vibrationAnimator.removeAllListeners();
            // The listener captures this click's isVisible, so the end action matches the
            // direction the animator was built for.
            vibrationAnimator.addListener(
                    NotificationUtils.createAnimatorEndListener(
                            () -> setVibrationPatternVisible(isVisible)
                    )
            );

            // Only the expand starts at once; the collapse waits for the 200 ms fade scheduled
            // above.
            if (isVisible) {
                vibrationAnimator.start();
            }


            dataSyncManager.queueSettingsSync();
        }
    };


    private static final int PICK_AUDIO = 1;

    /**
     * Opens the system picker limited to notification sounds, preselecting the stored URI. An
     * empty stored value passes a null existing URI, so nothing is preselected. The choice comes
     * back through onActivityResult with PICK_AUDIO.
     */
    public View.OnClickListener soundClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int type = RingtoneManager.TYPE_NOTIFICATION;
            Intent intent = new Intent(RingtoneManager.ACTION_RINGTONE_PICKER);
            intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, type);
            intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TITLE, getResources().getString(R.string.ChooseSound));
            String s = settingsPrefs.getString("Sound", "");
            if (s.isEmpty()) {
                intent.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI, (Parcelable) null);
            } else {
                intent.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI, Uri.parse(s));
            }
            startActivityForResult(intent, PICK_AUDIO);
        }};

    /**
     * Both dialogs use the app's dialog theme and no title, and they share the fragment tag "tag".
     */
    public View.OnClickListener autocancelClickListener  = view -> {
        FragmentManager fm = getSupportFragmentManager();
        DialogFragment dialogFragment = new AutocancelDialog();
        dialogFragment.setStyle(DialogFragment.STYLE_NO_TITLE, App.instance.dialogThemeStyle);
        dialogFragment.show(fm, "tag");
    };

    public View.OnClickListener repeatIntervalClickListener  = view -> {
        startActivity(new Intent(this, SnoozeActivity.class));
    };

    public View.OnClickListener weekChangeClickListener  = view -> {
        FragmentManager fm = getSupportFragmentManager();
        DialogFragment dialogFragment = new WeekChangeDialog();
        dialogFragment.setStyle(DialogFragment.STYLE_NO_TITLE, App.instance.dialogThemeStyle);
        dialogFragment.show(fm, "tag");
    };

    /**
     * The tapped view's position in themePickers gives the theme, e.g. the sixth picker gives
     * which 5 and stored Theme 6. Without the Deal flag, positions 4 and above open the premium
     * screen with source "THEMES" and change nothing.
     */
    public View.OnClickListener themeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            int which = themePickers.indexOf(view);
            boolean isDeal = dealPrefs.getBoolean("Deal", false);

            if (which >= 4 & !isDeal) {
                startActivity(new Intent(SettingsMain.this, ActivityPremium.class).putExtra("SOURCE", "THEMES"));
                return;
            }

            int theme = which + 1;
            int currentValue = settingsPrefs.getInt("Theme", 1);

            // Tapping the theme already in use does nothing, which avoids a needless restart.
            if (theme != currentValue) {
                settingsPrefs.edit().putInt("Theme", theme).apply();

                FlurryLogger.logEvent("THEME_USED", "THEME", String.valueOf(theme));

                themePickers.get(which).setChecked(true);
                dataSyncManager.queueSettingsSync();

                // Locked pickers are skipped for users without the Deal flag, leaving their
                // checked state as applyPremiumThemes set it.
                for (int i = 0; i < themePickers.size(); i += 1) {
                    if (i == which) continue;
                    if (i >= 4 & !isDeal) continue;

                    themePickers.get(i).setChecked(false);
                }

                // Saved before finishing so the restarted instance can scroll back to the same
                // place.
                savedScrollY = scrollView.getScrollY();

                // recreate activity
                BaseAppActivity.animateEnter = false;
                BaseAppActivity.animateExit = false;

                // Finish and restart with both transitions set to 0, together with the cleared
                // BaseAppActivity animation flags, so the screen reappears in the new theme
                // without a visible exit or enter animation.
                finish();
                overridePendingTransition(0, 0);
                startActivity(getIntent());
                overridePendingTransition(0, 0);
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        settingsPrefs = getSharedPreferences("Settings", Context.MODE_PRIVATE);

        // The theme is chosen before setContentView so the inflated views resolve colors and
        // attributes from it, and requestWindowFeature is called before setContentView because the
        // platform rejects it afterwards.
        App.instance.applyTheme();
        setTheme(App.instance.coloredStatusThemeStyle);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.activity_settings_main);


        // Binding has to follow setContentView, because the annotated fields are looked up in the
        // inflated layout.
        ButterKnife.bind(this);

        // One-shot listener: it removes itself on its first call. Returning false cancels that
        // draw pass, so the next pass draws with the restored scroll offset.
        getWindow().getDecorView().getViewTreeObserver().addOnPreDrawListener(new
                                                                                      ViewTreeObserver.OnPreDrawListener() {
                                                                                          @Override
                                                                                          public boolean onPreDraw() {
                                                                                              getWindow().getDecorView()
                                                                                                         .getViewTreeObserver()
                                                                                                         .removeOnPreDrawListener(this);

                                                                                              if (savedScrollY > 0) {
                                                                                                  scrollView.setScrollY(savedScrollY);
                                                                                                  savedScrollY = 0;
                                                                                              }

                                                                                              return false;
                                                                                          }
                                                                                      });

        dealPrefs = getSharedPreferences("Deal", Context.MODE_PRIVATE);

        // Three account states set the rows: a Google sign-in hides change password, any other
        // sign-in shows it, and no sign-in shows only create account.
        if (authManager.isLoggedIn()) {
            accountEmail.setText(authManager.getEmail());

            // true when the signed-in user has a Google provider
            boolean isGoogleAccount = false;
            FirebaseAuth auth = authManager.auth;
            if ((auth != null ? auth.getCurrentUser() : null) != null) {
                FirebaseUser user = auth.getCurrentUser();
                // Any linked provider whose id is "google.com" counts, even if the account also
                // has other providers.
                for (UserInfo info : user.getProviderData()) {
                    if ("google.com".equals(info.getProviderId())) {
                        isGoogleAccount = true;
                        break;
                    }
                }
            }

            if (isGoogleAccount) {
                changePassword.setVisibility(View.GONE);
                changePasswordSeparator.setVisibility(View.GONE);
                logOut.setVisibility(View.VISIBLE);
                logOutSeparator.setVisibility(View.VISIBLE);
                accountInfo.setVisibility(View.VISIBLE);

                createAccountSeparator.setVisibility(View.GONE);
                createAccount.setVisibility(View.GONE);

                // The Google photo is read as a Base64 string from the store and decoded into a
                // bitmap for the account image.
                String base64 = dealStore.get("PHOTO_GOOGLE", "");
                byte[] decodedBytes = Base64.decode(base64.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
                accountPhoto.setImageBitmap(BitmapFactory.decodeByteArray(decodedBytes, 0, decodedBytes.length));
            } else {
                changePassword.setVisibility(View.VISIBLE);
                changePasswordSeparator.setVisibility(View.VISIBLE);
                logOut.setVisibility(View.VISIBLE);
                logOutSeparator.setVisibility(View.VISIBLE);
                accountInfo.setVisibility(View.VISIBLE);

                createAccountSeparator.setVisibility(View.GONE);
                createAccount.setVisibility(View.GONE);

                int profilePicture = dealStore.get("PROFILE_PICTURE", 0).intValue();
                // Stored values 0 to 5 map to blue, red, purple, pink, orange and green, and any
                // other value gives grey; for example, 3 shows the pink drawable.
                int id = profilePicture == 0 ? R.drawable.blue : profilePicture == 1 ? R.drawable.red : profilePicture == 2
                    ? R.drawable.purple : profilePicture == 3 ? R.drawable.pink : profilePicture == 4
                        ? R.drawable.orange : profilePicture == 5 ? R.drawable.green : R.drawable.grey;
                accountPhoto.setImageDrawable(getResources().getDrawable(id));
            }
        } else {
            changePassword.setVisibility(View.GONE);
            changePasswordSeparator.setVisibility(View.GONE);
            logOut.setVisibility(View.GONE);
            logOutSeparator.setVisibility(View.GONE);
            accountInfo.setVisibility(View.GONE);

            createAccountSeparator.setVisibility(View.VISIBLE);
            createAccount.setVisibility(View.VISIBLE);
        }

        screenOnSwitch.setTheme(getTheme());
        // Wake-screen defaults to on when never stored, while vibration below defaults to off.
        screenOnSwitch.setChecked(settingsPrefs.getBoolean("WAKE_SCREEN", true));

        hourFormatSwitch.setTheme(getTheme());
        hourFormatSwitch.setChecked(NotificationUtils.is24HourFormat(this, dealStore));

        Vibrate.setTheme(getTheme());

        // Sets the initial state with plain visibility and no animation; animation happens only on
        // clicks through vibrateClickListener.
        if (settingsPrefs.getBoolean("Vibrate", false)) {
            Vibrate.setChecked(true);

            vpSettings.setVisibility(View.VISIBLE);
            vpDivider.setVisibility(View.VISIBLE);
        } else {
            Vibrate.setChecked(false);

            vpSettings.setVisibility(View.GONE);
            vpDivider.setVisibility(View.GONE);
        }

        Vibrate.setOnClickListener(vibrateClickListener);

        SoundLayout.setOnClickListener(soundClickListener);
        Autocancel.setOnClickListener(autocancelClickListener);
        RepeatInterval.setOnClickListener(repeatIntervalClickListener);
        WeekChangeLayout.setOnClickListener(weekChangeClickListener);

        // From Android 8.0 (API 26) the in-app sound row is hidden and the notification settings
        // row is shown instead; older versions show the sound row.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            SoundLayout.setVisibility(View.GONE);
            notificationSettings.setVisibility(View.VISIBLE);
        } else {
            SoundLayout.setVisibility(View.VISIBLE);
            notificationSettings.setVisibility(View.GONE);
        }

        // Resolves the current theme's colorAccent and paints the warning's background with it,
        // which requires that background to be a GradientDrawable.
        TypedValue accentColor = new TypedValue();
        getTheme().resolveAttribute(R.attr.colorAccent, accentColor, true);
        ((GradientDrawable) warning.getBackground()).setColor(accentColor.data);

        updateOptimizationWarning();

        int[] ids = {
                R.id.theme1, R.id.theme2, R.id.theme3, R.id.theme4, R.id.theme5, R.id.theme6, R.id.theme7,
                R.id.theme8, R.id.theme9, R.id.theme10, R.id.theme11, R.id.theme12, R.id.theme13, R.id.theme14,
        };
        for (int id : ids) {
            themePickers.add(findViewById(id));
        }

        for (ThemePicker picker : themePickers) {
            picker.setOnClickListener(themeClickListener);
        }

        int current = settingsPrefs.getInt("Theme", 1) - 1;

        // Paints each picker's background with its theme color and unchecks every picker but the
        // current one; applyPremiumThemes then sets the premium locks and checks the current
        // picker.
        for (int i = 0; i < themePickers.size(); i++) {
            ((GradientDrawable) themePickers.get(i).getBackground()).
                setColor(getResources().getColor(themeColors[i]));

            if (i != current) {
                themePickers.get(i).setChecked(false);
            }
        }
        applyPremiumThemes();

        // A missing key or the literal "Default" shows the title of the system default
        // notification sound; any other value is parsed as a sound URI. If no ringtone is found,
        // the label is left empty.
        if (settingsPrefs.getString("Sound", "Default").equals("Default")) {
            Uri defaultRingtoneUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            Ringtone ringtone = RingtoneManager.getRingtone(this, defaultRingtoneUri);
            SoundText.setText(ringtone != null ? ringtone.getTitle(this) : "");
        } else {
            Ringtone ringtone = RingtoneManager.getRingtone(this, Uri.parse(settingsPrefs.getString("Sound", "Default")));
            SoundText.setText(ringtone != null ? ringtone.getTitle(this) : "");
        }

        PrivacyPolicy.setOnClickListener(view -> {
            try {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://docs.example/privacy-policy")));
            } catch (Exception e) {
                // no app available to open the link
            }
        });

        SendFeedback.setOnClickListener(view -> {
            sendFeedbackEmail(getResources().getString(R.string.app_name) + " feedback", getResources().getString(R.string.Feedback));
        });

        String status = "⚡ " + getResources().getString(R.string.UpgradeToPro);
        becomePro.setText(status);
        sayHi.setText(getResources().getString(R.string.SayHi) + " 👋");

        updateLabels(this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (resultCode == Activity.RESULT_OK && requestCode == PICK_AUDIO){
            Uri uri = intent.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
            if (uri != null) {
                Ringtone ringtone = RingtoneManager.getRingtone(this, uri);
                String title = ringtone != null ? ringtone.getTitle(this) : "";
                SoundText.setText(title);
                settingsPrefs.edit().putString("Sound", String.valueOf(uri)).apply();
            } else {
                Ringtone ringtone = RingtoneManager.getRingtone(this, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
                String title = ringtone != null ? ringtone.getTitle(this) : "";
                SoundText.setText(title);
                settingsPrefs.edit().putString("Sound", String.valueOf(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))).apply();
            }
        }
    }

    @Override
    public void onBackPressed() {
        SharedPreferences themePrefs = getSharedPreferences("PreviousTheme", Context.MODE_PRIVATE);
        int settingsTheme = settingsPrefs.getInt("Theme", 1);
        int storedTheme = themePrefs.getInt("PreviousTheme", 1);

        if (settingsTheme != storedTheme) {
            themePrefs.edit().putInt("PreviousTheme", settingsPrefs.getInt("Theme", 1)).apply();
            BaseAppActivity.invertTransition = true;
            startActivity(new Intent(this, MainActivity.class)
                .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK));
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        applyPremiumThemes();
        updateOptimizationWarning();

        // Built-in patterns come first, then the user's patterns parsed from prefs. The saved
        // value is an index into this combined list, as VPatternsActivity stores it and alarms
        // read it. The first built-in pattern is the fallback when the index matches nothing, so
        // defaultPatterns must not be empty.
        ArrayList<VibrationPattern> patterns = VibrationPatterns.defaultPatterns();
        patterns.addAll(VibrationPatterns.parsePatterns(
            settingsPrefs.getString("VIBRATION_PATTERNS", "")
        ));
        int currentPatternIndex = settingsPrefs.getInt("CURRENT_VIBRATION_PATTERN", 0);

        VibrationPattern currentPattern = null;

        if (currentPatternIndex >= 0 && currentPatternIndex < patterns.size()) {
            currentPattern = patterns.get(currentPatternIndex);
        }

        if (currentPattern == null) {
            currentPattern = patterns.get(0);
        }

        vpName.setText(currentPattern.name);

        // With the Deal flag the purchased layout replaces the upgrade prompt; without it the
        // prompt is shown again.
        if (dealPrefs.getBoolean("Deal", false)) {
            proPurchasedLayout.setVisibility(View.VISIBLE);
            becomePro.setVisibility(View.GONE);
        } else {
            proPurchasedLayout.setVisibility(View.GONE);
            becomePro.setVisibility(View.VISIBLE);
        }
    }
}
