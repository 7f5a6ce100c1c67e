/*
 * Adds one step to the inherited expanded, no-peek sheet: in onStart it sets the sheet container's
 * height to MATCH_PARENT.
 */
package com.evvalor.skipsdk_ui.helpers

import android.view.View
import android.view.ViewGroup

/**
 * A bottom sheet that fills the whole screen, expanded, without a peek height.
 */
open class FullScreenBottomSheetDialogFragment : ExpandedBottomSheetDialogFragmentWithoutPeek() {

  override fun onStart() {
    super.onStart()
    // The sheet exists once the dialog is shown, which super.onStart does.
    dialog?.findViewById<View>(com.google.android.material.R.id.design_bottom_sheet)?.let { sheet ->
      sheet.layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT
      // If the sheet view is not found, nothing changes.
      sheet.requestLayout()
    }
  }
}
