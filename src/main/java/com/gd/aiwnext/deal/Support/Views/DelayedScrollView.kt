/*
 * ScrollView that stops intercepting a gesture once the finger has moved sideways past the system
 * touch slop from where it went down. Horizontal drags are then left to child views, while other
 * events go through ScrollView's normal interception.
 */
package com.gd.aiwnext.deal.Support.Views

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.ViewConfiguration
import android.widget.ScrollView

class DelayedScrollView(context: Context, attrs: AttributeSet?) : ScrollView(context, attrs) {
    private var touchSlop: Int = 0
    private var lastTouchX: Float = 0.toFloat()

    init {
        val vc = ViewConfiguration.get(context)
        // The slop is scaled for screen density, so the threshold is the same physical distance on
        // every device.
        touchSlop = vc.scaledTouchSlop
    }

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        when (ev.action) {
            MotionEvent.ACTION_DOWN -> {
                // Only x is needed, so the copy is recycled right after reading it.
                val first = MotionEvent.obtain(ev)
                lastTouchX = first.x
                first.recycle()
            }
            MotionEvent.ACTION_MOVE -> {
                //check if we've moved far enough
                val currentX = ev.x

                val xDiff = Math.abs(currentX - lastTouchX)

                // Example: slop 16px, down at x=100, move to x=120 gives 20 > 16, so this gesture
                // is not intercepted.
                if (xDiff > touchSlop)
                    return false
            }
        }
        return super.onInterceptTouchEvent(ev)
    }
}
