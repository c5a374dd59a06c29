/*
 * Connects an UndoSnackbarManager to its layout. The constructor looks up the progress bar, timer
 * text and message text by id, stores them in the manager's fields, and attaches a click handler
 * to the undo button. The handler runs the undo only while an undo is pending. unbind detaches the
 * handler and clears each view reference, after which the binding cannot be used again.
 */
package com.gd.aiwnext.deal.Support.Managers;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.gd.aiwnext.deal.R;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

import kotlinx.coroutines.Job;

public final class UndoSnackbarManager_ViewBinding implements Unbinder {
    /**
     * Set to null by unbind; a second unbind finds it null and throws.
     */
    public UndoSnackbarManager target;

    /**
     * Kept only so unbind can remove the click listener it was given.
     */
    public View undoButton;

    @UiThread
    public UndoSnackbarManager_ViewBinding(final UndoSnackbarManager target, View source) {
        this.target = target;

        // findRequiredViewAsType throws if the id is missing from source or the view has another
        // type, so a layout without these views fails here rather than later.
        target.snackProgress = Utils.findRequiredViewAsType(source, R.id.snackProgress, "field 'snackProgress'", ProgressBar.class);
        target.snackTimer = Utils.findRequiredViewAsType(source, R.id.snackTimer, "field 'snackTimer'", TextView.class);
        target.snackText = Utils.findRequiredViewAsType(source, R.id.snackText, "field 'snackText'", TextView.class);
        View view;
        view = Utils.findRequiredView(source, R.id.undoBtn, "method 'undoClicked'");
        undoButton = view;
        // DebouncingOnClickListener ignores clicks that arrive in quick succession after a handled
        // one, which keeps a double tap from running the undo twice.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(View v) {
                // Cancels the timer, hides the snackbar and runs the pending undo callback
                UndoSnackbarManager manager = target;
                // With no pending undo the click does nothing.
                if (manager.getPendingUndo() != null) {
                    Job timerJob = manager.getTimerJob();
                    if (timerJob != null) {
                        // Stopped before collapsing, so the running timer job does not carry on
                        // after the user chose to undo.
                        timerJob.cancel(null);
                    }
                    manager.collapse();
                    // pendingUndo is read again after collapse() and checked for null before onUndo
                    // runs.
                    UndoSnackbarManager.UndoAction item = manager.getPendingUndo();
                    if (item != null) {
                        Function0<Unit> onUndo = item.getOnUndo();
                        if (onUndo != null) {
                            onUndo.invoke();
                        }
                    }
                    // The restored item is no longer archived. Cleared only after onUndo, so each
                    // item's undo runs at most once.
                    manager.applyArchived(false);
                    manager.setPendingUndo(null);
                }
            }
        });
    }

    @Override
    public void unbind() {
        final UndoSnackbarManager target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.snackProgress = null;
        target.snackTimer = null;
        target.snackText = null;

        undoButton.setOnClickListener(null);
        undoButton = null;
    }
}
