/*
 * SwipeRefreshLayout that stops intercepting a gesture once the finger has moved sideways past the
 * system touch slop from its down point. Sideways drags are then left to child views instead of
 * being taken as a pull to refresh, while other events go through SwipeRefreshLayout's normal
 * interception.
 */
package com.gd.aiwnext.deal.Support.Views

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.ViewConfiguration

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

class DelayedSwipeRefresher(context: Context, attrs: AttributeSet?) : SwipeRefreshLayout(context, attrs) {
    private var touchSlop: Int = 0
    private var lastTouchX: Float = 0.toFloat()

    init {
        val vc = ViewConfiguration.get(context)
        // The slop is scaled for screen density, so the threshold is the same physical distance on
        // every device.
        touchSlop = vc.scaledTouchSlop
    }

    override fun onInterceptTouchEvent(event: MotionEvent): Boolean {
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                // Only x is needed, so the copy is recycled right after reading it.
                val first = MotionEvent.obtain(event)
                lastTouchX = first.x
                first.recycle()
            }
            MotionEvent.ACTION_MOVE -> {
                //check if we've moved far enough
                val currentX = event.x

                val xDiff = Math.abs(currentX - lastTouchX)

                // Vertical movement is not checked here; only a sideways distance beyond the slop
                // skips the parent's interception.
                if (xDiff > touchSlop)
                    return false
            }
        }
        return super.onInterceptTouchEvent(event)
    }
}
