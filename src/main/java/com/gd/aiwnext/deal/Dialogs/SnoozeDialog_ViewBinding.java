package com.gd.aiwnext.deal.Dialogs;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.gd.aiwnext.deal.R;
import com.gd.aiwnext.deal.SnoozeActivity;
import com.shawnlin.numberpicker.NumberPicker;

import app.alarm.SnoozeTimesKt;

import java.util.ArrayList;

/**
 * Binds the picker and writes its value to the setting chosen by selectedId.
 */
public class SnoozeDialog_ViewBinding implements Unbinder {
  public SnoozeDialog target;

  public View okView;

  @UiThread
  public SnoozeDialog_ViewBinding(SnoozeDialog target, View source) {
    this.target = target;

    View view;
    target.numberPicker = Utils.findRequiredViewAsType(source, R.id.numberPicker, "field 'numberPicker'", NumberPicker.class);
    view = Utils.findRequiredView(source, R.id.RepeatOk, "method 'okListener'");
    okView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // The host must be a SnoozeActivity, otherwise the casts throw.
        target.dismiss();
        SnoozeActivity activity = (SnoozeActivity) target.getActivity();
        int selectedId = target.selectedId;
        int value = target.numberPicker.getValue();
        // The interval layout stores the repeat value; any other layout updates its snooze slot.
        if (selectedId == R.id.RepeatIntervalLayout) {
          activity.settings.edit().putInt("Repeat", value).apply();
        } else {
          // An id's position in snoozeLayouts is its index in the snooze times list. Matching
          // the third id replaces element 2.
          ArrayList<Integer> layoutIds = activity.getSnoozeLayouts();
          int index = 0;
          for (int layoutId : layoutIds) {
            if (layoutId == selectedId) {
              // The list is re-read and saved on each match. If no id matches, nothing is saved,
              // but the screen still reloads.
              ArrayList<Integer> times = activity.readSnoozeTimes();
              times.set(index, value);
              activity.settings.edit().putString("SNOOZE_TIMES", SnoozeTimesKt.toJsonString(times)).apply();
            }
            index++;
          }
        }
        // The changed settings are marked for sync only after the save, so the stored value is what
        // goes up. Reloading after the save lets the screen show the stored value.
        activity.dataSyncManager.queueSettingsSync();
        activity.updateSnoozeLabels();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    SnoozeDialog target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.numberPicker = null;

    okView.setOnClickListener(null);
    okView = null;
  }
}
