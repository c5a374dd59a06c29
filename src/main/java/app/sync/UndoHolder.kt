package app.sync

import android.view.ViewGroup
import com.gd.aiwnext.deal.Support.Managers.UndoSnackbarManager

/**
 * The undo bar's manager and the row its animations act on.
 */
class UndoHolder(val manager: UndoSnackbarManager, val group: ViewGroup)
