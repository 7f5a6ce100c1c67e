/*
 * Carries the weigh-queue bottom sheet's navigation arguments: toBundle writes the products and
 * the edit flag under "products" and "edit", and fromBundle reads them back from those keys.
 */
package com.evvalor.skipsdk_ui.shopping.weighQueue

import android.os.Bundle
import androidx.navigation.NavArgs
import model.SkipCartItem

data class WeighQueueBottomSheetArgs(
  val products: Array<SkipCartItem>,
  val edit: Boolean
) : NavArgs {
  fun toBundle(): Bundle {
    val result = Bundle()
    result.putParcelableArray("products", this.products)
    result.putBoolean("edit", this.edit)
    return result
  }

  companion object {
    @JvmStatic
    fun fromBundle(bundle: Bundle): WeighQueueBottomSheetArgs {
      // Set before reading so the Parcelable items are rebuilt with this module's classes; a
      // missing "edit" reads as false.
      bundle.classLoader = WeighQueueBottomSheetArgs::class.java.classLoader
      val products = bundle.getParcelableArray("products")?.map { it as SkipCartItem }?.toTypedArray()
        ?: throw IllegalArgumentException("Required argument \"products\" is missing or null")
      return WeighQueueBottomSheetArgs(products, bundle.getBoolean("edit"))
    }
  }
}
