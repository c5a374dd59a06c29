/*
 * A frame layout that dresses its first child, expected to be a RadioButton, in theme-colored
 * radio drawables. updateDrawable builds a state list from the current theme and the active flag,
 * then sets it as the child's background. setActive and setTheme rebuild that list. setChecked
 * only forwards the checked state to the child, and the state list then picks the image.
 */
package com.gd.aiwnext.deal.Support.Views;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.FrameLayout;
import android.widget.RadioButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.gd.aiwnext.deal.R;

public class RadioLayout extends FrameLayout {
    /**
     * Chooses which unchecked image is used: radio_inactive_enabled when true, radio_inactive when
     * false.
     */
    public boolean active;
    public boolean checked;
    public Resources.Theme theme;

    public RadioLayout(@NonNull Context context, @Nullable AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    private Drawable getRadioOff() {
        return getResources().getDrawable(R.drawable.radio_inactive);
    }

    private Drawable getRadioOffEnabled() {
        return getResources().getDrawable(R.drawable.radio_inactive_enabled);
    }

    /**
     * The outer ring is stroked and the inner dot filled with the accent color; the stroke width
     * is 1dp in pixels, e.g. 3 at density 3.0.
     */
    private Drawable getRadioOn() {
        TypedValue tv = new TypedValue();
        theme.resolveAttribute(R.attr.colorAccent, tv, true);
        LayerDrawable ld = (LayerDrawable) getResources().getDrawable(R.drawable.radio_active);
        int border = (int)(1 *getContext().getResources().getDisplayMetrics().density);
        ((GradientDrawable) ld.findDrawableByLayerId(R.id.radioActiveOut)).setStroke(border, tv.data);
        ((GradientDrawable) ld.findDrawableByLayerId(R.id.radioActiveIn)).setColor(tv.data);
        return ld;
    }

    /**
     * State order matters: a StateListDrawable uses the first matching entry, so a checked button
     * gets the on image before the not-selected entry is tried. getRadioOn reads theme, so theme
     * must be set before setActive is called.
     */
    public final void updateDrawable() {
        StateListDrawable theDrawable = new StateListDrawable();
        theDrawable.addState(new int[] {android.R.attr.state_checked}, getRadioOn());
        theDrawable.addState(new int[] {-android.R.attr.state_selected}, active ? getRadioOffEnabled() : getRadioOff());
        // Errors from a missing first child are swallowed, leaving the background as it was.
        try {
            getChildAt(0).setBackground(theDrawable);
        } catch (Exception e) {}
    }

    public void setActive(boolean active) {
        this.active = active;
        updateDrawable();
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
        // A missing child, or one that is not a RadioButton, throws here and is ignored, so only
        // the checked field changes.
        try {
            ((RadioButton)getChildAt(0)).setChecked(checked);
        } catch (Exception e) {}
    }

    public void setTheme(Resources.Theme  theme) {
        this.theme = theme;
        updateDrawable();
    }

    public RadioLayout(@NonNull Context context, @Nullable AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
    }
}
