/*
 * Tints the SwitchCompat thumb and track from a given theme: the accent colour when checked and
 * fixed colours otherwise.
 */
package com.gd.aiwnext.deal.Support.Views

import android.content.Context
import android.content.res.ColorStateList
import android.content.res.Resources
import android.graphics.Color
import android.util.AttributeSet
import android.util.TypedValue
import androidx.appcompat.widget.SwitchCompat
import com.gd.aiwnext.deal.R

/**
 * A switch drawn in the accent colour of the theme it is given.
 */
class CompatSwitch(context: Context, attrs: AttributeSet?) : SwitchCompat(context, attrs) {

    fun setTheme(theme: Resources.Theme) {
        val tv = TypedValue()
        // The true flag resolves references, so tv.data holds the colour value itself.
        theme.resolveAttribute(R.attr.colorAccent, tv, true)
        // State lists match in order, so the checked entry must come before the empty set, which
        // matches every state.
        val states = arrayOf(intArrayOf(android.R.attr.state_checked), intArrayOf())
        thumbTintList = ColorStateList(states, intArrayOf(tv.data, Color.parseColor("#f1f1f1")))
        trackTintList = ColorStateList(states, intArrayOf(tv.data, Color.parseColor("#603c3c3c")))
    }
}
