/*
 * A week label restyled by updateBackground. Checked fills week_active with the theme's accent
 * color and uses white text; unchecked sets week_inactive with a white fill applied in code.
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

public class WeekTextView extends AppCompatTextView {
    public boolean checked;
    public Resources.Theme  theme;

    public WeekTextView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        // checked is false here, so the unchecked branch runs and no theme is needed during
        // inflation.
        updateBackground();
    }

    public final void updateBackground() {
        if (checked) {
            TypedValue tv = new TypedValue();
            theme.resolveAttribute(R.attr.colorAccent, tv, true);
            GradientDrawable drawable = (GradientDrawable)getResources().getDrawable(R.drawable.week_active);
            drawable.setColor(tv.data);
            setBackground(drawable);
            setTextColor(getResources().getColor(android.R.color.white));
        } else {
            // The fill is set from the #ffffff literal each time, overriding whatever color the
            // resource defines.
            GradientDrawable draw = (GradientDrawable) getResources().getDrawable(R.drawable.week_inactive);
            draw.setColor(Color.parseColor("#ffffff"));
            setBackground(draw);
            setTextColor(Color.parseColor("#603c3c3c"));
        }
    }

    /**
     * setTheme must come first when checked is true, since updateBackground then resolves
     * colorAccent from theme.
     */
    public void setChecked(boolean checked) {
        this.checked = checked;
        updateBackground();
    }

    public void setTheme(Resources.Theme theme) {
        this.theme = theme;
    }

    public WeekTextView(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
        updateBackground();
    }
}
