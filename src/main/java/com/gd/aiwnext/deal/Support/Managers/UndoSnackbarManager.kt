package com.gd.aiwnext.deal.Support.Managers

import android.animation.ValueAnimator
import android.content.ContentValues
import android.view.View
import android.view.ViewGroup
import android.view.animation.AccelerateDecelerateInterpolator
import android.widget.ProgressBar
import android.widget.TextView
import app.alarm.createAnimatorEndListener
import app.alarm.waitAndRun
import app.sync.FadeInChildAction
import app.sync.HideViewAction
import app.sync.ReminderDatabase
import app.sync.SnackbarHeightUpdater
import app.sync.UndoAnimatorUpdateListener
import app.sync.UndoHolder
import app.sync.launchUndoTimer
import butterknife.BindView
import butterknife.ButterKnife
import com.gd.aiwnext.deal.R
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * The container's first child is the row that is resized, and that row's first child is the
 * content that fades in and out.
 */
class UndoSnackbarManager(
    val container: ViewGroup,
    val databaseManager: ReminderDatabase
) {

    //region UndoAction
    class UndoAction(
        var itemId: Int,
        var kind: Int,
        var onCommit: (() -> Unit)?,
        var onUndo: (() -> Unit)?
    )
    //endregion

    @BindView(R.id.snackText) lateinit var snackText: TextView
    @BindView(R.id.snackProgress) lateinit var snackProgress: ProgressBar
    @BindView(R.id.snackTimer) lateinit var snackTimer: TextView


    /**
     * Non-null while an undo is waiting; committing it always clears it.
     */
    var pendingUndo: UndoAction? = null
    var animator: ValueAnimator? = null
    var timerJob: Job? = null


    /**
     * Binding must run before show or updateTimer touch the bound views.
     */
    init {
        ButterKnife.bind(this, container)
    }

    fun show(undo: UndoAction) {

        // A second removal during the countdown commits the first one at once, leaving the bar
        // open for the new one.
        if (pendingUndo != null) {
            timerJob?.cancel()
            pendingUndo?.onCommit?.invoke()
            pendingUndo = null
        } else {
            // Cancelling stops a running collapse so that it does not fight the expand.
            if (animator != null && animator!!.isRunning) {
                animator!!.cancel()
            }

            val row = container.getChildAt(0) as ViewGroup

            container.visibility = View.VISIBLE
            // Unspecified specs let the row report its natural height, which becomes the animation
            // target.
            val widthSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
            val hSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
            row.measure(widthSpec, hSpec)
            val targetHeight = row.measuredHeight
            animator = ValueAnimator.ofInt(0, targetHeight)


            // The content stays invisible until the height animation ends and FadeInChildAction
            // shows it.
            row.getChildAt(0).alpha = 0f
            animator!!.removeAllUpdateListeners()
            animator!!.addUpdateListener(SnackbarHeightUpdater(this, row))
            animator!!.addListener(createAnimatorEndListener(
                FadeInChildAction(row)
            ))
            animator!!.duration = 150
            animator!!.interpolator = AccelerateDecelerateInterpolator()
            animator!!.start()
        }

        // pendingUndo must be set first, because applyArchived reads it.
        pendingUndo = undo
        applyArchived(true)
        updateTimer(5000)

        timerJob = GlobalScope.launch { launchUndoTimer(this@UndoSnackbarManager, 5000, 20) }
        snackText.text = container.resources.getString(when (undo.kind) {
            1 -> R.string.NoteRemoved
            2 -> R.string.AlarmRemoved
            else -> R.string.TodoRemoved
        })
    }

    fun dismiss() {
        if (pendingUndo != null) {
            timerJob?.cancel()
            pendingUndo?.onCommit?.invoke()
            pendingUndo = null
            collapse()
        }
    }

    /**
     * timer is the remaining time in milliseconds, rounded up to whole seconds: 4001 shows "5",
     * 1000 shows "1", and 0 or less shows "0".
     */
    fun updateTimer(timer: Int) {
        snackProgress.progress = timer
        snackTimer.text = when (timer) {
            in 1..1000 -> "1"
            in 1001..2000 -> "2"
            in 2001..3000 -> "3"
            in 3001..4000 -> "4"
            in 4001..5000 -> "5"
            else -> "0"
        }
    }

    fun collapse() {
        if (animator != null && animator!!.isRunning) {
            animator!!.cancel()
        }
        val row = container.getChildAt(0) as ViewGroup
        val fadeOut = row.getChildAt(0).animate().alpha(0f).setDuration(150).setInterpolator(AccelerateDecelerateInterpolator())
        fadeOut.start()

        // This check runs after the 150 ms wait, so an undo shown during the fade cancels the
        // shrink.
        val heightRemoval = shrink@{
            // A new undo shown during the fade keeps the snackbar open.
            if (pendingUndo != null) return@shrink
            // The shrink starts from the row's current height, which may be partial if an expand
            // was cancelled.
            animator = ValueAnimator.ofInt(row.height, 0)
            animator!!.removeAllUpdateListeners()
            animator!!.addUpdateListener(UndoAnimatorUpdateListener(UndoHolder(this, row)))
            animator!!.addListener(createAnimatorEndListener(HideViewAction(UndoHolder(this, row))))
            animator!!.duration = 150
            animator!!.interpolator = AccelerateDecelerateInterpolator()
            animator!!.start()
        }
        waitAndRun(150, heightRemoval)
    }

    /**
     * The flag is stored as the string "true" or "false". A kind outside 1 to 3 writes nothing,
     * and pendingUndo must be non-null.
     */
    fun applyArchived(isArchived: Boolean) {

        val u = pendingUndo!!
        val data = ContentValues()
        data.put("archived", isArchived.toString())
        when (u.kind) {
            1 -> {
                databaseManager.updateNote(u.itemId, data)
            }
            2 -> {
                databaseManager.updateAlarm(u.itemId, data)
            }
            3 -> {
                databaseManager.updateTodo(u.itemId, data)
            }
            else -> {}
        }
    }
}
