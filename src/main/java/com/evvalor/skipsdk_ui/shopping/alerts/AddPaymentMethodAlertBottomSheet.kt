/*
 * A sheet opened when checkout needs a payment method: the add button moves on to the add-card
 * options, and Not now only dismisses, leaving the shopper on the cart without paying.
 */
package com.evvalor.skipsdk_ui.shopping.alerts

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import com.evvalor.skipsdk_ui.R
import com.evvalor.skipsdk_ui.helpers.navigateSafe
import com.google.android.material.bottomsheet.BottomSheetDialogFragment

/**
 * Paying needs a payment method: add one, or go back to the cart.
 */
class AddPaymentMethodAlertBottomSheet : BottomSheetDialogFragment() {
  override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
    inflater.inflate(R.layout.bottom_sheet_add_payment_method_alert, container, false)

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)
    view.findViewById<Button>(R.id.addPaymentMethodButton).setOnClickListener {
      // Uses this sheet's own directions, so the action must be defined on this sheet's
      // destination in the graph.
      navigateSafe(AddPaymentMethodAlertBottomSheetDirections.showAddCardOptionsBottomSheet())
    }
    // Nothing is sent back to the cart; dismissing only closes the sheet.
    view.findViewById<Button>(R.id.notNowButton).setOnClickListener { dismiss() }
  }
}
