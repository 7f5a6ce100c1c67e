/*
 * Arguments of the order-complete sheet: the finished cart, written to a Bundle and read back from
 * it under "cart".
 */
package com.evvalor.skipsdk_ui.shopping.checkedOut

import android.os.Bundle
import androidx.navigation.NavArgs
import model.SkipCart

data class OrderCompleteBottomSheetArgs(
  val cart: SkipCart
) : NavArgs {
  fun toBundle(): Bundle {
    val result = Bundle()
    result.putParcelable("cart", this.cart)
    return result
  }

  companion object {
    @JvmStatic
    fun fromBundle(bundle: Bundle): OrderCompleteBottomSheetArgs {
      // The class loader is set before reading, so the parcelable cart is unmarshalled with this
      // module's classes.
      bundle.classLoader = OrderCompleteBottomSheetArgs::class.java.classLoader
      val cart = bundle.getParcelable<SkipCart>("cart")
        ?: throw IllegalArgumentException("Required argument \"cart\" is missing or null")
      return OrderCompleteBottomSheetArgs(cart)
    }
  }
}
