/*
 * Declares a bottom sheet fragment that adds nothing to BottomSheetDialogFragment.
 */
package com.gd.aiwnext.deal.Dialogs

import com.google.android.material.bottomsheet.BottomSheetDialogFragment

class DiscardSheet : BottomSheetDialogFragment() {
}
