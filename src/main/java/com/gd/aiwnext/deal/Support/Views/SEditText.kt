/*
 * Wraps the platform EditText and reports two events through stored callbacks. The Back key is
 * seen in onKeyPreIme, before the keyboard consumes it. Backspace at the very start is caught in
 * two places: as a hardware key event in onKeyDown, and as a soft keyboard deleteSurroundingText
 * call through a wrapped input connection. Both checks share isAtStart.
 */
package com.gd.aiwnext.deal.Support.Views

import android.content.Context
import android.util.AttributeSet
import android.view.KeyEvent
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputConnection
import android.view.inputmethod.InputConnectionWrapper
import androidx.appcompat.widget.AppCompatEditText
import app.alarm.Callback

/**
 * An EditText that reports the Back key while it has the keyboard, and Backspace pressed with the
 * caret at the very start (nothing left to delete before it).
 */
class SEditText(context: Context, attrs: AttributeSet?) : AppCompatEditText(context, attrs) {

    /**
     * One listener each; setting again replaces the previous one, and until one is set the event
     * is only swallowed or passed on.
     */
    private var onBack: Callback? = null
    private var onDelete: Callback? = null

    fun setOnBackListener(listener: Callback) {
        onBack = listener
    }

    fun setOnDeleteListener(listener: Callback) {
        onDelete = listener
    }

    override fun onKeyPreIme(keyCode: Int, event: KeyEvent): Boolean {
        // Only the key-up fires the callback, so one press gives one call; the event still goes on
        // to super afterwards.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.action == KeyEvent.ACTION_UP) {
            onBack?.run()
        }
        return super.onKeyPreIme(keyCode, event)
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        // Returning true consumes the key even when no onDelete listener is set, so nothing
        // reaches the default delete handling.
        if (keyCode == KeyEvent.KEYCODE_DEL && isAtStart()) {
            onDelete?.run()
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    override fun onCreateInputConnection(outAttrs: EditorInfo): InputConnection? {
        // If the base class offers no connection, none is wrapped.
        val connection = super.onCreateInputConnection(outAttrs) ?: return null
        return object : InputConnectionWrapper(connection, true) {
            override fun deleteSurroundingText(beforeLength: Int, afterLength: Int): Boolean {
                // Soft keyboards delete through the connection rather than with key events.
                if (beforeLength == 1 && afterLength == 0 && isAtStart()) {
                    onDelete?.run()
                    return true
                }
                return super.deleteSurroundingText(beforeLength, afterLength)
            }
        }
    }

    /**
     * Both ends at 0 means a caret at the start with no selection; a selection from 0 to 3 does
     * not count.
     */
    private fun isAtStart() = selectionStart == 0 && selectionEnd == 0
}
