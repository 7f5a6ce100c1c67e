package com.evvalor.skipsdk_ui.helpers

import android.app.Dialog
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment

/**
 * A bottom sheet that fills the whole screen, expanded, without a peek height.
 */
open class FullScreenBottomSheetDialogFragment : BottomSheetDialogFragment() {

  override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
    val dialog = super.onCreateDialog(savedInstanceState) as BottomSheetDialog
    dialog.behavior.skipCollapsed = true
    dialog.behavior.state = BottomSheetBehavior.STATE_EXPANDED
    return dialog
  }

  override fun onStart() {
    super.onStart()
    // The sheet exists once the dialog is shown, which super.onStart does.
    dialog?.findViewById<View>(com.google.android.material.R.id.design_bottom_sheet)?.let { sheet ->
      sheet.layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT
      sheet.requestLayout()
    }
  }
}
