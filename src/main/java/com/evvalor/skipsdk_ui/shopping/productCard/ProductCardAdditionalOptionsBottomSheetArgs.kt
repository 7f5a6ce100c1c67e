/*
 * Arguments of the additional-options sheet: one cart item under "product". toBundle and
 * fromBundle use the same key.
 */
package com.evvalor.skipsdk_ui.shopping.productCard

import android.os.Bundle
import androidx.navigation.NavArgs
import model.SkipCartItem

data class ProductCardAdditionalOptionsBottomSheetArgs(
  val product: SkipCartItem
) : NavArgs {
  fun toBundle(): Bundle {
    val result = Bundle()
    result.putParcelable("product", this.product)
    return result
  }

  companion object {
    @JvmStatic
    fun fromBundle(bundle: Bundle): ProductCardAdditionalOptionsBottomSheetArgs {
      // Set before reading, so the SkipCartItem parcelable is resolved with this class's loader.
      bundle.classLoader = ProductCardAdditionalOptionsBottomSheetArgs::class.java.classLoader
      val product = bundle.getParcelable<SkipCartItem>("product")
        ?: throw IllegalArgumentException("Required argument \"product\" is missing or null")
      return ProductCardAdditionalOptionsBottomSheetArgs(product)
    }
  }
}
