/*
 * Image view tinted with one of two colours: white for mode 1, and colorLinkOnWhite for any other
 * mode. Both constructors read the integer at index 0 of the LinkImageView styleable and tint the
 * view during inflation. setMode can change the tint later with the same rule.
 */
package com.gd.aiwnext.deal.Support.Views

import android.content.Context
import android.content.res.TypedArray
import android.util.AttributeSet

import androidx.appcompat.widget.AppCompatImageView

import com.gd.aiwnext.deal.R

class LinkImageView : AppCompatImageView {
    constructor(
        context: Context,
        attrs: AttributeSet?
    ) : super(context, attrs) {
        readAttributes(context, attrs)
    }

    constructor(
        context: Context,
        attrs: AttributeSet?,
        defStyle: Int
    ) : super(context, attrs, defStyle) {
        readAttributes(context, attrs)
    }

    /**
     * Any value other than 1 becomes -1, which applyColorFilter treats like every other non-1
     * value.
     */
    fun setMode(mode: Int) {
        if (mode == 1) {
            applyColorFilter(1)
        } else {
            applyColorFilter(-1)
        }
    }

    private fun readAttributes(context: Context?, attrs: AttributeSet?) {
        var a: TypedArray? = null
        if (context != null && context.theme != null) {
            a =
                context.theme.obtainStyledAttributes(attrs, R.styleable.LinkImageView, 0, 0)
        }
        try {
            // When the attribute is absent, the default 0 selects the colorLinkOnWhite tint. When
            // no theme was available, a is null and the !! throw is caught below.
            applyColorFilter(a!!.getInteger(0, 0))
        } catch (e: Throwable) {
            // leave the view untinted when the attribute can't be read
        } finally {
            // The TypedArray is recycled only if one was obtained.
            a?.recycle()
        }
    }

    /**
     * Exactly 1 gives white, and every other value, including 0 and -1, gives colorLinkOnWhite.
     */
    fun applyColorFilter(mode: Int) {
        if (mode == 1) {
            setColorFilter(context.resources.getColor(android.R.color.white))
        } else {
            setColorFilter(context.resources.getColor(R.color.colorLinkOnWhite))
        }
    }
}
