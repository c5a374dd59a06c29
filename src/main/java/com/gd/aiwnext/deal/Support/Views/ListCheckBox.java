/*
 * A frame layout that styles its first child as a checkbox in the theme's accent color. Checked
 * shows the checkbox_active layer set with its checkActive layer filled in that color; unchecked
 * shows the checkbox_inactive shape outlined in it. Only the child's background changes, and the
 * checked field just records the last state.
 */
package com.gd.aiwnext.deal.Support.Views;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.gd.aiwnext.deal.R;

public class ListCheckBox extends FrameLayout {
    public boolean checked;
    public Resources.Theme  theme;

    public ListCheckBox(@NonNull Context context, @Nullable AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    /**
     * Both branches read theme, so setTheme must come first, and a first child must exist.
     */
    public void setChecked(boolean checked) {
        this.checked = checked;
        if (checked) {
            LayerDrawable drawable = (LayerDrawable)getResources().getDrawable(R.drawable.checkbox_active);
            GradientDrawable activeDrawable = (GradientDrawable)drawable.findDrawableByLayerId(R.id.checkActive);
            TypedValue tv = new TypedValue();
            theme.resolveAttribute(R.attr.colorAccent, tv, true);
            activeDrawable.setColor(tv.data);
            getChildAt(0).setBackground(drawable);
        } else {
            GradientDrawable inactiveDrawable = (GradientDrawable) getResources().getDrawable(R.drawable.checkbox_inactive);
            // One density-independent pixel in whole pixels: density 2.0 gives 2, and density 1.5
            // gives 1 after the cast truncates.
            int strokeWidth = (int)(1 * getContext().getResources().getDisplayMetrics().density);
            TypedValue tv = new TypedValue();
            theme.resolveAttribute(R.attr.colorAccent, tv, true);
            inactiveDrawable.setStroke(strokeWidth, tv.data);
            getChildAt(0).setBackground(inactiveDrawable);
        }
    }

    public void setTheme(Resources.Theme theme) {
        this.theme = theme;
    }

    public ListCheckBox(@NonNull Context context, @Nullable AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
    }
}
