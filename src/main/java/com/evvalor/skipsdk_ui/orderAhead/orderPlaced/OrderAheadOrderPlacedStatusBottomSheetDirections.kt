/*
 * Builds the navigation actions the order-placed sheet can take; the actions that need the cart
 * put it under "cart", the key the receiving screens read.
 */
package com.evvalor.skipsdk_ui.orderAhead.orderPlaced

import androidx.core.os.bundleOf
import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import com.evvalor.skipsdk_ui.R
import com.evvalor.skipsdk_ui.shopping.BundleNavDirections
import model.SkipCart

class OrderAheadOrderPlacedStatusBottomSheetDirections private constructor() {
  companion object {
    fun showDismissOrderAheadConfirmation(): NavDirections =
      ActionOnlyNavDirections(R.id.showDismissOrderAheadConfirmation)

    /**
     * CollectParkingDetailFragment reads this "cart" entry with getParcelable and does nothing
     * without it.
     */
    fun showCollectParkingDetailScreen(cart: SkipCart): NavDirections =
      BundleNavDirections(R.id.showCollectParkingDetailScreen, bundleOf("cart" to cart))

    fun showReceiptDetailsScreen(cart: SkipCart): NavDirections =
      BundleNavDirections(R.id.showReceiptDetailsScreen, bundleOf("cart" to cart))

    /**
     * Takes no arguments, so the action-only form is enough.
     */
    fun showAddNewVehicleScreen(): NavDirections = ActionOnlyNavDirections(R.id.showAddNewVehicleScreen)
  }
}
