/*
 * Carries the placed order's cart to the order-placed sheet as a Parcelable under the key "cart",
 * and reads it back in fromBundle.
 */
package com.evvalor.skipsdk_ui.orderAhead.orderPlaced

import android.os.Bundle
import androidx.navigation.NavArgs
import model.SkipCart

data class OrderAheadOrderPlacedStatusBottomSheetArgs(
  val cart: SkipCart
) : NavArgs {
  fun toBundle(): Bundle {
    val result = Bundle()
    result.putParcelable("cart", this.cart)
    return result
  }

  companion object {
    @JvmStatic
    fun fromBundle(bundle: Bundle): OrderAheadOrderPlacedStatusBottomSheetArgs {
      // Set before reading so the parcelled cart's class can be found when it is unparcelled.
      bundle.classLoader = OrderAheadOrderPlacedStatusBottomSheetArgs::class.java.classLoader
      // A missing or null cart throws instead of producing args without a cart.
      val cart = bundle.getParcelable<SkipCart>("cart")
        ?: throw IllegalArgumentException("Required argument \"cart\" is missing or null")
      return OrderAheadOrderPlacedStatusBottomSheetArgs(cart)
    }
  }
}
