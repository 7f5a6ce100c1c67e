/*
 * Carries the trip type to the main shopping screen as a Serializable under "shoppingTripType";
 * navArgs builds it through fromBundle.
 */
package com.evvalor.skipsdk_ui.shopping

import android.os.Bundle
import androidx.navigation.NavArgs
import model.ShoppingTripType

data class ShoppingTripMainFragmentArgs(
  val shoppingTripType: ShoppingTripType
) : NavArgs {
  fun toBundle(): Bundle {
    val result = Bundle()
    result.putSerializable("shoppingTripType", this.shoppingTripType)
    return result
  }

  companion object {
    @JvmStatic
    fun fromBundle(bundle: Bundle): ShoppingTripMainFragmentArgs {
      // Set before reading so the enum's class can be found during deserialization.
      bundle.classLoader = ShoppingTripMainFragmentArgs::class.java.classLoader
      // A missing value throws instead of defaulting to a trip type.
      val shoppingTripType = bundle.getSerializable("shoppingTripType") as ShoppingTripType?
        ?: throw IllegalArgumentException("Required argument \"shoppingTripType\" is missing or null")
      return ShoppingTripMainFragmentArgs(shoppingTripType)
    }
  }
}
