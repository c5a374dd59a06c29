/*
 * Connects SnoozeActivity to its layout by looking up its text views, the custom snooze switch,
 * the snooze sheet and its contents, storing them in the activity's fields and attaching click
 * handlers. Turning the switch on either expands the snooze sheet, when the "Deal" preference is
 * true, or unchecks it and opens ActivityPremium. Turning it off fades the contents out and hands
 * over to AnimateSnoozeInAction. The four snooze time rows and the repeat interval row all forward
 * to onCustomSnoozeChoose. unbind reverses every assignment and may run only once.
 */
package com.gd.aiwnext.deal;

import android.animation.ValueAnimator;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.UiThread;
import androidx.appcompat.widget.SwitchCompat;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.gd.aiwnext.deal.Pro.ActivityPremium;
import com.gd.aiwnext.deal.Support.Views.CompatSwitch;

import app.alarms.AnimateSnoozeInAction;
import app.alarms.FadeInSnoozeAction;
import app.main.shared.ui.SnoozeHeightListener;
import app.alarm.NotificationUtils;

public final class SnoozeActivity_ViewBinding implements Unbinder {
  /**
   * Bound activity; unbind sets it to null and uses that null to detect a second call.
   */
  public SnoozeActivity activity;

  /**
   * Each view that gets a click listener is kept in a field so unbind can remove that listener.
   */
  public View customSnoozeToggle;

  public View snoozeTime1;

  public View snoozeTime2;

  public View snoozeTime3;

  public View snoozeTime4;

  public View repeatIntervalLayout;

  public View snoozeBack;

  @UiThread
  public SnoozeActivity_ViewBinding(final SnoozeActivity activity, View source) {
    this.activity = activity;

    activity.globalSnooze = Utils.findRequiredViewAsType(source, R.id.globalSnooze, "field 'globalSnooze'", TextView.class);
    View view = Utils.findRequiredView(source, R.id.customSnooze, "field 'customSnooze' and method 'customSnoozeEnabled'");
    activity.customSnooze = Utils.castView(view, R.id.customSnooze, "field 'customSnooze'", CompatSwitch.class);
    customSnoozeToggle = view;
    // The handler reads the activity's animator, sheetContent, snoozeSheet and dealPrefs only at
    // click time, so snoozeSheet and sheetContent can be assigned further down in this
    // constructor.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        // Null-safe version of ValueAnimator::cancel
        ValueAnimator animator = activity.animator;

        if(animator != null) {
          animator.cancel();
        }

        LinearLayout sheetContent = activity.sheetContent;

        // Stops any view animation still running on the contents, such as a fade from an earlier
        // click, before a new transition starts.
        sheetContent.clearAnimation();

        SwitchCompat customSnooze = activity.customSnooze;

        if(customSnooze.isChecked()) {
          SharedPreferences dealPrefs = activity.dealPrefs;

          // Custom snooze times are only available with the premium purchase
          if(dealPrefs.getBoolean("Deal", false)) {
            sheetContent.setVisibility(View.GONE);

            LinearLayout snoozeSheet = activity.snoozeSheet;

            snoozeSheet.setVisibility(View.VISIBLE);

            // The sheet starts at height 0 and the animator counts from 0 to 156 dp, converted to
            // pixels, over 200 ms, handing each value to SnoozeHeightListener.
            snoozeSheet.getLayoutParams().height = 0;
            ValueAnimator expandAnimator = ValueAnimator.ofInt(0, (int) NotificationUtils.dpToPx(activity, 156));
            // Stored on the activity so that the cancel at the top of this handler can stop it
            // mid-expansion on the next click.
            activity.animator = expandAnimator;
            expandAnimator.addUpdateListener(new SnoozeHeightListener(activity));
            expandAnimator.setDuration(200L);
            expandAnimator.start();

            // The delay equals the 200 ms expansion, so the fade-in action starts as the expansion
            // ends.
            NotificationUtils.waitAndRun(200L, new FadeInSnoozeAction(activity, 200L));
            activity.saveCustomSnooze();
          }
          else {
            // Without the "Deal" flag the switch is turned back off so it does not show custom
            // snooze as enabled, and ActivityPremium opens with SOURCE set to SNOOZE_TIME; nothing
            // is saved on this path.
            customSnooze.setChecked(false);
            activity.startActivity(new Intent(activity, ActivityPremium.class).putExtra("SOURCE", "SNOOZE_TIME"));
          }
        }
        else {
          // Turning the switch off does not check the preference: the contents fade to alpha 0
          // over 200 ms, and the same 200 ms delay starts AnimateSnoozeInAction after the fade.
          sheetContent.animate().alpha(0f).setDuration(200L).start();
          NotificationUtils.waitAndRun(200L, new AnimateSnoozeInAction(activity, 200L));
          activity.saveCustomSnooze();
        }
      }
    });
    activity.snoozeSheet = Utils.findRequiredViewAsType(source, R.id.customSnoozeLayout, "field 'snoozeSheet'", LinearLayout.class);
    activity.sheetContent = Utils.findRequiredViewAsType(source, R.id.customSnoozeContents, "field 'sheetContent'", LinearLayout.class);
    // All five rows below share onCustomSnoozeChoose and pass in the clicked view, so the activity
    // tells them apart from that view.
    view = Utils.findRequiredView(source, R.id.snoozeTime1, "method 'onCustomSnoozeChoose'");
    snoozeTime1 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        activity.onCustomSnoozeChoose(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.snoozeTime2, "method 'onCustomSnoozeChoose'");
    snoozeTime2 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        activity.onCustomSnoozeChoose(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.snoozeTime3, "method 'onCustomSnoozeChoose'");
    snoozeTime3 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        activity.onCustomSnoozeChoose(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.snoozeTime4, "method 'onCustomSnoozeChoose'");
    snoozeTime4 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        activity.onCustomSnoozeChoose(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.RepeatIntervalLayout, "method 'onCustomSnoozeChoose'");
    repeatIntervalLayout = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        activity.onCustomSnoozeChoose(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.snoozeBack, "method 'back'");
    snoozeBack = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        activity.onBackPressed();
      }
    });
    // findRequiredViewAsType fails rather than returning null, so titles always holds four views
    // in the order snooze1title to snooze4title; customSnoozes below follows the same order.
    activity.titles = Utils.arrayFilteringNull(Utils.findRequiredViewAsType(source, R.id.snooze1title, "field 'titles'", TextView.class), Utils.findRequiredViewAsType(source, R.id.snooze2title, "field 'titles'", TextView.class), Utils.findRequiredViewAsType(source, R.id.snooze3title, "field 'titles'", TextView.class), Utils.findRequiredViewAsType(source, R.id.snooze4title, "field 'titles'", TextView.class));
    activity.customSnoozes = Utils.arrayFilteringNull(Utils.findRequiredViewAsType(source, R.id.snooze1text, "field 'customSnoozes'", TextView.class), Utils.findRequiredViewAsType(source, R.id.snooze2text, "field 'customSnoozes'", TextView.class), Utils.findRequiredViewAsType(source, R.id.snooze3text, "field 'customSnoozes'", TextView.class), Utils.findRequiredViewAsType(source, R.id.snooze4text, "field 'customSnoozes'", TextView.class));
  }

  @Override
  public void unbind() {
    // A second call finds activity already null and throws IllegalStateException.
    SnoozeActivity target = this.activity;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.activity = null;

    target.globalSnooze = null;
    target.customSnooze = null;
    target.snoozeSheet = null;
    target.sheetContent = null;
    target.titles = null;
    target.customSnoozes = null;

    // Detaching each listener drops the anonymous handler, which captures the activity, from its
    // view.
    customSnoozeToggle.setOnClickListener(null);
    customSnoozeToggle = null;
    snoozeTime1.setOnClickListener(null);
    snoozeTime1 = null;
    snoozeTime2.setOnClickListener(null);
    snoozeTime2 = null;
    snoozeTime3.setOnClickListener(null);
    snoozeTime3 = null;
    snoozeTime4.setOnClickListener(null);
    snoozeTime4 = null;
    repeatIntervalLayout.setOnClickListener(null);
    repeatIntervalLayout = null;
    snoozeBack.setOnClickListener(null);
    snoozeBack = null;
  }
}
