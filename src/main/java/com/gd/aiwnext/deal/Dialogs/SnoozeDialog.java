/*
 * Shows a wrapping picker from 1 to 60, preselected with repeatValue. The caller sets repeatValue
 * and selectedId before showing the dialog. selectedId is not used here, but the OK handler in
 * SnoozeDialog_ViewBinding reads it to choose whether the value goes to the repeat setting or to a
 * snooze slot.
 */
package com.gd.aiwnext.deal.Dialogs;

import android.app.Dialog;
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

public class SnoozeDialog extends DialogFragment {

    @BindView(R.id.numberPicker)
    public NumberPicker numberPicker;

    public int repeatValue;
    public int selectedId;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.repeat_dialog, container);
        ButterKnife.bind(this, view);
        this.getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        numberPicker.setMinValue(1);
        numberPicker.setMaxValue(60);
        numberPicker.setWrapSelectorWheel(true);
        // With wrapping on, scrolling past 60 continues at 1, and scrolling back from 1 reaches
        // 60.
        numberPicker.setValue(repeatValue);

        return view;
    }
}
