/*
 * A full-screen sheet that hosts ReceiptDetailsFragment as a child. It passes its own arguments on
 * unchanged, so the receipt screen reads the same cart.
 */
package com.evvalor.skipsdk_ui.shopping.checkedOut

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.evvalor.skipsdk_ui.R
import com.evvalor.skipsdk_ui.helpers.FullScreenBottomSheetDialogFragment
import com.evvalor.skipsdk_ui.menu.receipts.ReceiptDetailsFragment

/**
 * The receipt (argument "cart") over the order-complete or order-placed sheet, which stays open
 * below it: the receipts screen's ReceiptDetailsFragment in a sheet.
 */
class ReceiptDetailsBottomSheet : FullScreenBottomSheetDialogFragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.bottom_sheet_receipt_details, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // After a configuration change the fragment manager restores the child by itself. A child
        // is therefore added only when the container is empty; otherwise a fresh child would
        // replace the restored one and discard its state.
        if (childFragmentManager.findFragmentById(R.id.receiptDetailsContainer) == null) {
            childFragmentManager.beginTransaction()
                .replace(R.id.receiptDetailsContainer, ReceiptDetailsFragment().apply { arguments = this@ReceiptDetailsBottomSheet.arguments })
                .commitNow()
        }
    }
}
