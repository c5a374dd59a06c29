/*
 * Binds the auto-cancel dialog's picker and OK button. OK writes the picked position as minutes
 * under Autocancel, queues a settings sync, closes the dialog and refreshes the SettingsMain
 * labels, so the dialog must be hosted by SettingsMain. It reads target.settings, which the dialog
 * fills in onCreateView right after binding, before any click can occur.
 */
package com.gd.aiwnext.deal.Dialogs;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.gd.aiwnext.deal.R;
import com.gd.aiwnext.deal.SettingsMain;
import com.shawnlin.numberpicker.NumberPicker;

public class AutocancelDialog_ViewBinding implements Unbinder {
  public AutocancelDialog target;

  public View okView;

  @UiThread
  public AutocancelDialog_ViewBinding(AutocancelDialog target, View source) {
    this.target = target;

    View view;
    target.numberPicker = Utils.findRequiredViewAsType(source, R.id.numberPicker, "field 'numberPicker'", NumberPicker.class);
    // The minutes label is only required to exist here; the result is not stored, so unbind has
    // nothing to clear for it.
    Utils.findRequiredViewAsType(source, R.id.minutes, "field 'minutes'", TextView.class);
    view = Utils.findRequiredView(source, R.id.OkAutoCancel, "method 'onOk'");
    okView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.settings.edit().putInt("Autocancel", target.numberPicker.getValue()).apply();
        ((SettingsMain) target.getActivity()).dataSyncManager.queueSettingsSync();
        target.dismiss();
        ((SettingsMain) target.getActivity()).updateLabels(target.getContext());
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    AutocancelDialog target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.numberPicker = null;

    okView.setOnClickListener(null);
    okView = null;
  }
}
