// Stands in for the NumberPicker of the com.shawnlin number-picker library (not served by any
// registry here). The dialogs call only setMinValue, setMaxValue, setDisplayedValues, setValue,
// getValue and setWrapSelectorWheel, which the platform NumberPicker already does for real.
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
