/*
 * Builds a spinner out of four full-size layers stacked in one group, each holding a single 8 dp
 * round dot pinned top-centre. show makes it visible and starts rotateProgress on a background
 * coroutine, at most one at a time. hide cancels that coroutine and hides the view again. setTheme
 * depends on the child structure built in init and may be called at any time after construction.
 */
package com.gd.aiwnext.deal.Support.Views

import android.content.Context
import android.content.res.Resources
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import app.progress.anim.rotateProgress
import com.gd.aiwnext.deal.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * An endless spinner: its first child is a group of four layers, each carrying a dot at its top,
 * that rotateProgress turns at different speeds. It starts hidden.
 */
class MeowProgress(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {

    /**
     * The running animation; null while hidden, which is how show knows whether to launch one.
     */
    private var job: Job? = null

    init {
        val group = FrameLayout(context)
        // 8 dp in pixels, truncated; at density 2.0 this is 16 px, at 1.5 it is 12 px.
        val dot = (8 * resources.displayMetrics.density).toInt()
        for (i in 0 until 4) {
            val layer = FrameLayout(context)
            val dotView = View(context)
            dotView.background = GradientDrawable().apply { shape = GradientDrawable.OVAL; setColor(0xff7db3eb.toInt()) }
            layer.addView(dotView, LayoutParams(dot, dot, Gravity.TOP or Gravity.CENTER_HORIZONTAL))
            // Each layer fills the group, so turning a layer about its centre swings its dot
            // around a circle.
            group.addView(layer, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        }
        addView(group, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        // Stays hidden until show is called.
        visibility = View.GONE
    }

    /**
     * Colours the dots with the theme's accent.
     */
    fun setTheme(theme: Resources.Theme) {
        val tv = TypedValue()
        // With resolveRefs true, a colour given by reference is followed, so tv.data holds the
        // colour value itself.
        theme.resolveAttribute(R.attr.colorAccent, tv, true)
        // Relies on init's layout: child 0 is the group, and each layer's child 0 is a dot whose
        // background is the GradientDrawable created there.
        val group = getChildAt(0) as FrameLayout
        for (i in 0 until group.childCount) {
            ((group.getChildAt(i) as FrameLayout).getChildAt(0).background as GradientDrawable).setColor(tv.data)
        }
    }

    fun show() {
        visibility = View.VISIBLE
        // Repeated show calls while running start no second coroutine.
        if (job == null) {
            // Runs on Dispatchers.Default, off the main thread, and lives in GlobalScope until
            // hide cancels it.
            job = GlobalScope.launch(Dispatchers.Default) { rotateProgress(this@MeowProgress) }
        }
    }

    fun hide() {
        job?.cancel()
        // Clearing the job lets the next show start a fresh animation.
        job = null
        visibility = View.GONE
    }

    fun stop() = hide()
}
