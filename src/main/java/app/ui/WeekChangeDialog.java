/*
 * Shows two radio buttons preset from the stored first day of the week. On OK it writes the
 * choice, queues a settings sync through the hosting SettingsMain, closes and refreshes that
 * screen's labels. The host activity must be SettingsMain, because the OK handler casts to it.
 */
package app.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.RadioButton;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import com.gd.aiwnext.deal.R;
import com.gd.aiwnext.deal.SettingsMain;

import app.alarm.NotificationUtils;

/**
 * Picks the first day of the week, kept under "WeekChange" in the "Settings" preferences as the
 * Calendar value its readers expect: 1 (Sunday) or 2 (Monday). OK saves it and refreshes
 * SettingsMain.
 */
public class WeekChangeDialog extends DialogFragment {

    public SharedPreferences settings;
    public RadioButton sunday;
    public RadioButton monday;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // Window features must be requested before the dialog gets content, so this is done while
        // the dialog is created.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.week_change_dialog, container);
        // Clears the window's default background, so only the inflated layout draws.
        this.getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        settings = getContext().getSharedPreferences("Settings", Context.MODE_PRIVATE);

        sunday = view.findViewById(R.id.sunday);
        monday = view.findViewById(R.id.monday);
        // With nothing stored the locale's first day is preselected, as the week pickers use it.
        if (NotificationUtils.getFirstDayOfWeek(settings) == 1) {
            sunday.setChecked(true);
        } else {
            monday.setChecked(true);
        }

        view.findViewById(R.id.weekOk).setOnClickListener(v -> {
            // Example: Sunday checked stores 1, otherwise 2; apply writes to disk later, but the
            // in-memory value the sync and the labels read is updated at once.
            settings.edit().putInt("WeekChange", sunday.isChecked() ? 1 : 2).apply();
            ((SettingsMain) getActivity()).dataSyncManager.queueSettingsSync();
            dismiss();
            ((SettingsMain) getActivity()).updateLabels(getContext());
        });
        return view;
    }
}
