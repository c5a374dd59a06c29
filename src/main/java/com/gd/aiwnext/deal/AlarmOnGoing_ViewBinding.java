/*
 * Connects AlarmOnGoing's views to its fields and click handlers. The constructor looks up each
 * required view in source, stores it on the target and, where it has a listener, in a field of its
 * own, then attaches debounced listeners. The picker click either opens the variants with a scale
 * animation and an arrow rotation, or closes them through SnoozeAnimator, chosen by
 * target.pickerOpen and gated by canSnooze. The cancel and snooze buttons route to
 * cancelDeterminate, and the four variants to onCustomSnooze. unbind nulls every field, removes
 * every listener, and throws if it is called a second time.
 */
package com.gd.aiwnext.deal;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import app.alarm.NotificationUtils;
import app.ui.helpers.animation.FadeInAnimation;
import app.ui.helpers.animation.InvokeWrapper;
import app.ui.helpers.animation.SnoozeAnimator;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public class AlarmOnGoing_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind. A null value marks the bindings as already released.
   */
  public AlarmOnGoing target;

  /**
   * Each of these view fields is kept only so that unbind can detach its listener.
   */
  public View snoozePickerView;

  public View snoozeBtnView;

  public View alarmCancelView;

  public View snoozeVariant1View;

  public View snoozeVariant2View;

  public View snoozeVariant3View;

  public View snoozeVariant4View;

  @UiThread
  public AlarmOnGoing_ViewBinding(final AlarmOnGoing target, View source) {
    this.target = target;

    View view;
    // variantsContainer is bound first because the picker click handler reads it.
    target.variantsContainer = Utils.findRequiredViewAsType(source, R.id.variantsContainer, "field 'variantsContainer'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.snoozePicker, "field 'snoozePicker' and method 'pickerClicked'");
    target.snoozePicker = view;
    snoozePickerView = view;
    // The debounced listener drops extra taps that come in quick succession.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        if (target.canSnooze) {
          if (!target.pickerOpen) {
            // Expand the snooze variants and turn the picker arrow
            View snoozePicker = target.snoozePicker;
            ViewGroup variantsContainer = target.variantsContainer;
            Function0<Unit> onOpened = () -> target.onPickerOpened();
            // The picker is made unclickable while opening, so a second tap cannot start another
            // animation partway through.
            snoozePicker.setClickable(false);
            variantsContainer.setVisibility(View.VISIBLE);
            // The first child is hidden and the container scales from 0 to 1 over 200 ms. When the
            // scale ends, the end listener runs fadeIn, which was given onOpened so that
            // pickerOpen is refreshed.
            View firstChild = variantsContainer.getChildAt(0);
            firstChild.setVisibility(View.GONE);
            variantsContainer.setScaleX(0.0F);
            variantsContainer.setScaleY(0.0F);
            FadeInAnimation fadeIn = new FadeInAnimation(variantsContainer, 200L, onOpened, snoozePicker);
            variantsContainer.animate().scaleY(1.0F).scaleX(1.0F).setDuration(200L)
                .setInterpolator(new AccelerateDecelerateInterpolator())
                .setListener(NotificationUtils.createAnimatorEndListener(new InvokeWrapper(fadeIn))).start();
            // The picker arrow turns 180 degrees over the same 200 ms.
            snoozePicker.animate().rotation(180.0F).setInterpolator(new AccelerateDecelerateInterpolator())
                .setDuration(200L).start();
          } else {
            // Closing path: SnoozeAnimator collapses the container, then onPickerClosed syncs
            // pickerOpen.
            SnoozeAnimator.animateSnooze(target.snoozePicker, target.variantsContainer, () -> target.onPickerClosed());
          }
        }
      }
    });
    // The snooze button is both a field and a click target. It shares cancelDeterminate with
    // AlarmCancel, which tells them apart by id.
    view = Utils.findRequiredView(source, R.id.AlarmDeterminate, "field 'snoozeBtn' and method 'cancelDeterminate'");
    target.snoozeBtn = Utils.castView(view, R.id.AlarmDeterminate, "field 'snoozeBtn'", TextView.class);
    snoozeBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.cancelDeterminate(p0);
      }
    });
    // AlarmCancel has no field on the target. Its view is kept only for unbind.
    view = Utils.findRequiredView(source, R.id.AlarmCancel, "method 'cancelDeterminate'");
    alarmCancelView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.cancelDeterminate(p0);
      }
    });
    // All four variants route to onCustomSnooze, which finds the tapped index by view id.
    view = Utils.findRequiredView(source, R.id.snoozeVariant1, "method 'onCustomSnooze'");
    snoozeVariant1View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCustomSnooze(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.snoozeVariant2, "method 'onCustomSnooze'");
    snoozeVariant2View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCustomSnooze(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.snoozeVariant3, "method 'onCustomSnooze'");
    snoozeVariant3View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCustomSnooze(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.snoozeVariant4, "method 'onCustomSnooze'");
    snoozeVariant4View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCustomSnooze(p0);
      }
    });
    // The array order, variant 1 to 4, is the order that onCreate and onCustomSnooze use as the
    // index into snoozeTimes.
    target.variants = Utils.arrayFilteringNull(Utils.<TextView>findRequiredViewAsType(source, R.id.snoozeVariant1, "field 'variants'", TextView.class), Utils.<TextView>findRequiredViewAsType(source, R.id.snoozeVariant2, "field 'variants'", TextView.class), Utils.<TextView>findRequiredViewAsType(source, R.id.snoozeVariant3, "field 'variants'", TextView.class), Utils.<TextView>findRequiredViewAsType(source, R.id.snoozeVariant4, "field 'variants'", TextView.class));
  }

  @Override
  @CallSuper
  public void unbind() {
    AlarmOnGoing target = this.target;
    // unbind may run only once. The second call finds target null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.variantsContainer = null;
    target.snoozePicker = null;
    target.snoozeBtn = null;
    target.variants = null;

    // Removing the listeners stops the views from calling back into the released activity.
    snoozePickerView.setOnClickListener(null);
    snoozePickerView = null;
    snoozeBtnView.setOnClickListener(null);
    snoozeBtnView = null;
    alarmCancelView.setOnClickListener(null);
    alarmCancelView = null;
    snoozeVariant1View.setOnClickListener(null);
    snoozeVariant1View = null;
    snoozeVariant2View.setOnClickListener(null);
    snoozeVariant2View = null;
    snoozeVariant3View.setOnClickListener(null);
    snoozeVariant3View = null;
    snoozeVariant4View.setOnClickListener(null);
    snoozeVariant4View = null;
  }
}
