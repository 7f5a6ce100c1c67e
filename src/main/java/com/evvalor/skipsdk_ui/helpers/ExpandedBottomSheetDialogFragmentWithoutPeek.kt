/*
 * Configures the BottomSheetDialog's behavior when the dialog is created and keeps that behavior
 * for subclasses. skipCollapsed sends a downward drag from expanded straight to hidden, and the
 * expanded state opens the sheet fully.
 */
package com.evvalor.skipsdk_ui.helpers

import android.app.Dialog
import android.os.Bundle
import android.widget.FrameLayout
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment

/**
 * A bottom sheet that opens fully expanded and, when dragged down, closes instead of stopping at a
 * peek height.
 */
open class ExpandedBottomSheetDialogFragmentWithoutPeek : BottomSheetDialogFragment() {

    /**
     * The behavior of the sheet; set when the dialog is created, before the view.
     */
    protected var bottomSheetBehavior: BottomSheetBehavior<FrameLayout>? = null

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // The cast holds as long as the superclass creates a BottomSheetDialog.
        val dialog = super.onCreateDialog(savedInstanceState) as BottomSheetDialog
        bottomSheetBehavior = dialog.behavior.apply {
            skipCollapsed = true
            state = BottomSheetBehavior.STATE_EXPANDED
        }
        return dialog
    }
}
