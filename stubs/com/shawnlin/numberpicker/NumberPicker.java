// Stands in for com.shawnlin.numberpicker.NumberPicker (the number-picker library, not served on
// Maven Central). The platform picker does the work; only the members the dialogs call are used:
// setMinValue, setMaxValue, setDisplayedValues, setWrapSelectorWheel, setValue and getValue.
package com.shawnlin.numberpicker;

import android.content.Context;
import android.util.AttributeSet;

public class NumberPicker extends android.widget.NumberPicker {

    public NumberPicker(Context context) {
        super(context);
    }

    public NumberPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NumberPicker(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
