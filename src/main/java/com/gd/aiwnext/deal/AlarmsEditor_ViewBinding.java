/*
 * Connects AlarmsEditor's switches, every-day layout and options icon to its fields and attaches
 * two debounced clicks. The options icon opens a dropdown menu whose callback saves and exits, and
 * the back control calls onBackPressed. unbind nulls the fields and listeners, and a second call
 * throws.
 */
package com.gd.aiwnext.deal;

import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.appcompat.widget.AppCompatImageView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.gd.aiwnext.deal.Support.Views.CompatSwitch;

import app.ui.helpers.animation.DropdownMenu;

public class AlarmsEditor_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind, which marks the bindings as released.
   */
  public AlarmsEditor target;

  public View optionsView;

  public View backView;

  @UiThread
  public AlarmsEditor_ViewBinding(final AlarmsEditor target, View source) {
    this.target = target;

    View view;
    target.GentleWakeUp = Utils.findRequiredViewAsType(source, R.id.GentleWakeUp, "field 'GentleWakeUp'", CompatSwitch.class);
    target.EveryDayCheck = Utils.findRequiredViewAsType(source, R.id.EveryDayCheck, "field 'EveryDayCheck'", CompatSwitch.class);
    target.EveryDayLayout = Utils.findRequiredViewAsType(source, R.id.EveryDayLayout, "field 'EveryDayLayout'", LinearLayout.class);
    // The options icon is stored as an AppCompatImageView field and also serves as the click
    // target.
    view = Utils.findRequiredView(source, R.id.optionsAlarm, "field 'optionsAlarm' and method 'optionsClicked'");
    target.optionsAlarm = Utils.castView(view, R.id.optionsAlarm, "field 'optionsAlarm'", AppCompatImageView.class);
    optionsView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // The options icon is the anchor for the dropdown. saveAndExit is the callback passed to
        // DropdownMenu.showDropdownMenu.
        DropdownMenu.showDropdownMenu(target.optionsAlarm, target, () -> target.saveAndExit());
      }
    });
    // The back view has no field on the target. The handler calls onBackPressed directly.
    view = Utils.findRequiredView(source, R.id.alarmsBack, "method 'goBack'");
    backView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBackPressed();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    AlarmsEditor target = this.target;
    // A repeated unbind throws instead of clearing the bindings twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.GentleWakeUp = null;
    target.EveryDayCheck = null;
    target.EveryDayLayout = null;
    target.optionsAlarm = null;

    // Listeners are removed so that the views stop calling into the editor after unbinding.
    optionsView.setOnClickListener(null);
    optionsView = null;
    backView.setOnClickListener(null);
    backView = null;
  }
}
