/*
 * Arguments of the variety list sheet: the array of variety items under "modifierProducts". The
 * array is required when read back.
 */
package com.evvalor.skipsdk_ui.shopping.productCard

import android.os.Bundle
import androidx.navigation.NavArgs
import model.SkipCartItem

data class ProductCardModifierListBottomSheetArgs(
  val modifierProducts: Array<SkipCartItem>
) : NavArgs {
  fun toBundle(): Bundle {
    val result = Bundle()
    result.putParcelableArray("modifierProducts", this.modifierProducts)
    return result
  }

  companion object {
    @JvmStatic
    fun fromBundle(bundle: Bundle): ProductCardModifierListBottomSheetArgs {
      bundle.classLoader = ProductCardModifierListBottomSheetArgs::class.java.classLoader
      // Each Parcelable is cast back to SkipCartItem. A missing array throws
      // IllegalArgumentException, but an empty array is accepted and gives an empty list.
      val modifierProducts = bundle.getParcelableArray("modifierProducts")?.map { it as SkipCartItem }?.toTypedArray()
        ?: throw IllegalArgumentException("Required argument \"modifierProducts\" is missing or null")
      return ProductCardModifierListBottomSheetArgs(modifierProducts)
    }
  }
}
