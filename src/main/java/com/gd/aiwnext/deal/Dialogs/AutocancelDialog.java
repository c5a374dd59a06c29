/*
 * Shows a wheel picker for the auto-cancel delay, preselected from the Autocancel value in the
 * private Settings preferences. Picker positions equal stored minutes: position 0 shows the never
 * label and positions 1 to 60 show their own number. So a stored 15 selects the entry 15, and a
 * missing key falls back to 0 and selects never. The dialog only reads the setting; the OK handler
 * in its binding saves the chosen value through the settings field kept here.
 */
package com.gd.aiwnext.deal.Dialogs;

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

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.gd.aiwnext.deal.R;
import com.shawnlin.numberpicker.NumberPicker;

public class AutocancelDialog extends DialogFragment {

    @BindView(R.id.numberPicker)
    public NumberPicker numberPicker;

    public SharedPreferences settings;
    public int autocancelMinutes;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // The title feature is requested here, before the dialog's content is set, as Android
        // requires.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.autocancel_dialog, container);
        this.getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        ButterKnife.bind(this, view);
        Context context = getContext();
        settings = context.getSharedPreferences("Settings", Context.MODE_PRIVATE);
        autocancelMinutes = settings.getInt("Autocancel", 0);

        // Index 0 means "never", the rest are minute counts.
        String[] values = new String[61];
        values[0] = getResources().getString(R.string.minutenever);
        for (int i = 1; i < 61; ++i) values[i] = String.valueOf((i));

        numberPicker.setMinValue(0);
        numberPicker.setMaxValue(values.length - 1);
        numberPicker.setDisplayedValues(values);
        numberPicker.setValue(autocancelMinutes);

        return view;
    }
}
