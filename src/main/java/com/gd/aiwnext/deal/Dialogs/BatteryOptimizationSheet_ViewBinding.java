/*
 * Connects a battery-optimization sheet's two buttons to the sheet's own callbacks. goToSettings
 * runs the positive callback and logs an event but leaves the sheet open. Later runs the negative
 * callback, logs, and then dismisses. Logging comes after each callback, so if a callback throws,
 * no event is logged.
 */
package com.gd.aiwnext.deal.Dialogs;

import android.view.View;

import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.flurry.android.FlurryAgent;
import com.gd.aiwnext.deal.R;

/**
 * Wires the sheet's buttons to its positiveAction and negativeAction callbacks and logs each choice.
 */
public final class BatteryOptimizationSheet_ViewBinding implements Unbinder {
  public BatteryOptimizationSheet target;

  public View goToSettingsView;

  public View laterView;

  @UiThread
  public BatteryOptimizationSheet_ViewBinding(BatteryOptimizationSheet target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.goToSettings, "method 'goToSettings'");
    goToSettingsView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // Unlike later, this handler does not dismiss the sheet.
        target.getPositiveAction().invoke();
        try {
          FlurryAgent.logEvent("OPTIMIZATION_SETTINGS");
        } catch (Exception e) {
          // analytics failures are ignored
        }
      }
    });
    view = Utils.findRequiredView(source, R.id.later, "method 'later'");
    laterView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // negativeAction runs before the sheet is dismissed.
        target.getNegativeAction().invoke();
        try {
          FlurryAgent.logEvent("OPTIMIZATION_LATER");
        } catch (Exception e) {
          // analytics failures are ignored
        }
        target.dismiss();
      }
    });
  }

  @Override
  public void unbind() {
    // Unbind works only once: target is cleared before the listeners are removed, and a second
    // call throws here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;

    goToSettingsView.setOnClickListener(null);
    goToSettingsView = null;
    laterView.setOnClickListener(null);
    laterView = null;
  }
}
