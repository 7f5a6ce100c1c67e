/*
 * Holds the store the begin-order bottom sheet needs, and converts it to and from a navigation
 * Bundle under the "store" key.
 */
package com.evvalor.skipsdk_ui.orderAhead.beginOrder

import android.os.Bundle
import androidx.navigation.NavArgs
import model.SkipStore

data class OrderAheadBeginOrderBottomSheetArgs(
  val store: SkipStore
) : NavArgs {
  fun toBundle(): Bundle {
    val result = Bundle()
    // Stored as a Parcelable, which fromBundle reads back with getParcelable.
    result.putParcelable("store", this.store)
    return result
  }

  companion object {
    @JvmStatic
    fun fromBundle(bundle: Bundle): OrderAheadBeginOrderBottomSheetArgs {
      bundle.classLoader = OrderAheadBeginOrderBottomSheetArgs::class.java.classLoader
      // A missing key and a null value each throw IllegalArgumentException with their own message,
      // so the sheet never gets args without a store.
      if (!bundle.containsKey("store")) {
        throw IllegalArgumentException("Required argument \"store\" is missing and does not have an android:defaultValue")
      }
      val store = bundle.getParcelable<SkipStore>("store")
        ?: throw IllegalArgumentException("Argument \"store\" is marked as non-null but was passed a null value.")
      return OrderAheadBeginOrderBottomSheetArgs(store)
    }
  }
}
