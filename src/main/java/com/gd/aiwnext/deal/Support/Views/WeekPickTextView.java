/*
 * A week option label with checked and unchecked looks. Checked fills weekpick_active with the
 * theme's primary color and uses white text; unchecked uses the weekpick_inactive background.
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

public class WeekPickTextView extends AppCompatTextView {
    public boolean checked;
    public Resources.Theme  theme;

    public WeekPickTextView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        // Runs while checked is still false, so only the unchecked branch, which needs no theme,
        // is reached.
        updateBackground();
    }

    public final void updateBackground() {
        // The checked branch reads theme, so setTheme must precede setChecked(true).
        if (checked) {
            TypedValue tv = new TypedValue();
            theme.resolveAttribute(R.attr.colorPrimary, tv, true);
            GradientDrawable drawable = (GradientDrawable)getResources().getDrawable(R.drawable.weekpick_active);
            drawable.setColor(tv.data);
            setBackground(drawable);
            setTextColor(getResources().getColor(android.R.color.white));
        } else {
            setBackgroundResource(R.drawable.weekpick_inactive);
            setTextColor(Color.parseColor("#603c3c3c"));
        }
    }

    /**
     * Unchecks before hiding, so a hidden option is never left selected.
     */
    public void hide() {
        setChecked(false);
        setVisibility(GONE);
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
        updateBackground();
    }

    public void setTheme(Resources.Theme theme) {
        this.theme = theme;
    }

    public WeekPickTextView(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
        updateBackground();
    }
}
