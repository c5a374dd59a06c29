/*
 * Handles a notification action by passing the note id from the intent to NoteReminderKt.cancel
 * with both flags set.
 */
package com.gd.aiwnext.deal.Receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.alarm.NoteReminderKt;

/**
 * The Done button of a repeating note's notification. It stops the note's reminder, removes the
 * notification and marks the note as no longer running.
 */
public class NoteDoneReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // "ID" is the note's pi, the same value the reminder and the notification were posted with.
        int noteId = intent.getIntExtra("ID", 0);

        // A missing extra gives 0, which is passed on as it is.
        NoteReminderKt.cancel(context, noteId, true, true);
    }
}
