/*
 * Navigation actions from the order-complete sheet. One goes to the receipt with the cart. The
 * other goes to the feedback form with the rating and the cart, under the keys those screens read.
 */
package com.evvalor.skipsdk_ui.shopping.checkedOut

import androidx.core.os.bundleOf
import androidx.navigation.NavDirections
import com.evvalor.skipsdk_ui.R
import com.evvalor.skipsdk_ui.shopping.BundleNavDirections
import model.SkipCart

class OrderCompleteBottomSheetDirections private constructor() {
  companion object {
    fun showReceiptDetailsScreen(cart: SkipCart): NavDirections =
      BundleNavDirections(R.id.showReceiptDetailsScreen, bundleOf("cart" to cart))

    fun showFeedbackSelectedFragment(rating: Int, cart: SkipCart): NavDirections =
      BundleNavDirections(R.id.showFeedbackSelectedFragment, bundleOf("rating" to rating, "cart" to cart))
  }
}
