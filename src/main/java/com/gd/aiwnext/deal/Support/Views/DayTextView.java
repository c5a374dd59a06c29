/*
 * A day label that switches between two looks. Checked fills the day_active shape with the theme's
 * accent color and uses white text; unchecked uses the day_inactive background and a fixed text
 * color.
 */
package com.gd.aiwnext.deal.Support.Views;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;

import androidx.appcompat.widget.AppCompatTextView;

import com.gd.aiwnext.deal.R;

public class DayTextView extends AppCompatTextView {
    public boolean checked;
    public Resources.Theme  theme;

    public DayTextView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    /**
     * setTheme must be called before setChecked(true), since only the checked branch resolves
     * colorAccent from theme; setChecked(false) works without a theme.
     */
    public void setChecked(boolean checked) {
        this.checked = checked;
        if (checked) {
            TypedValue tv = new TypedValue();
            theme.resolveAttribute(R.attr.colorAccent, tv, true);
            GradientDrawable drawable = (GradientDrawable)getResources().getDrawable(R.drawable.day_active);
            drawable.setColor(tv.data);
            setBackground(drawable);
            setTextColor(getResources().getColor(android.R.color.white));
        } else {
            setBackgroundResource(R.drawable.day_inactive);
            setTextColor(Color.parseColor("#603c3c3c"));
        }
    }

    public void setTheme(Resources.Theme theme) {
        this.theme = theme;
    }

    public DayTextView(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
    }
}
