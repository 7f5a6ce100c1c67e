/*
 * Arguments of the product card: the item, an optional variety list and an edit flag. They are
 * written under "product", "modifierProducts" and "edit", and fromBundle reads them back under the
 * same keys.
 */
package com.evvalor.skipsdk_ui.shopping.productCard

import android.os.Bundle
import androidx.navigation.NavArgs
import model.SkipCartItem

data class ProductCardBottomSheetArgs(
  val product: SkipCartItem,
  val modifierProducts: Array<SkipCartItem>?,
  val edit: Boolean
) : NavArgs {
  fun toBundle(): Bundle {
    val result = Bundle()
    result.putParcelable("product", this.product)
    // A null array is stored as null and read back as null by fromBundle.
    result.putParcelableArray("modifierProducts", this.modifierProducts)
    result.putBoolean("edit", this.edit)
    return result
  }

  companion object {
    @JvmStatic
    fun fromBundle(bundle: Bundle): ProductCardBottomSheetArgs {
      bundle.classLoader = ProductCardBottomSheetArgs::class.java.classLoader
      val product = bundle.getParcelable<SkipCartItem>("product")
        ?: throw IllegalArgumentException("Required argument \"product\" is missing or null")
      // getParcelableArray returns a Parcelable array, so each element is cast back to
      // SkipCartItem. An element of another type throws ClassCastException.
      val modifierProducts = bundle.getParcelableArray("modifierProducts")?.map { it as SkipCartItem }?.toTypedArray()
      // edit is a primitive with no default, so the key itself must be present. getBoolean alone
      // would silently return false for a missing key.
      if (!bundle.containsKey("edit")) {
        throw IllegalArgumentException("Required argument \"edit\" is missing and does not have an android:defaultValue")
      }
      return ProductCardBottomSheetArgs(product, modifierProducts, bundle.getBoolean("edit"))
    }
  }
}
