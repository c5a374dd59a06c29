/*
 * A frame layout whose first child, an ImageView, shows a marker over a theme choice. setChecked
 * puts the selection mark on it or clears it, and setPremium shows the premium badge or clears it.
 */
package com.gd.aiwnext.deal.Support.Views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.gd.aiwnext.deal.R;

public class ThemePicker extends FrameLayout {
    public boolean checked;

    public ThemePicker(@NonNull Context context, @Nullable AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
        if (checked) {
            ((ImageView) getChildAt(0)).setImageDrawable(getResources().getDrawable(R.drawable.notes_color_selected_light));
        } else {
            ((ImageView) getChildAt(0)).setImageDrawable(null);
        }
    }

    /**
     * Always leaves checked false and shares the one image slot with setChecked, so whichever of
     * the two runs last decides what is shown.
     */
    public void setPremium(boolean hasPremium) {
        this.checked = false;
        if (hasPremium) {
            ((ImageView) getChildAt(0)).setImageDrawable(getResources().getDrawable(R.drawable.premium_theme));
        } else {
            ((ImageView) getChildAt(0)).setImageDrawable(null);
        }
    }

    public ThemePicker(@NonNull Context context, @Nullable AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
    }
}
