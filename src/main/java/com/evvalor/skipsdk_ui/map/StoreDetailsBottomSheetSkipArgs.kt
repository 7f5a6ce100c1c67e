/*
 * Turns the details sheet's navigation Bundle into typed arguments, failing fast with
 * IllegalArgumentException when "store" is absent or null.
 */
package com.evvalor.skipsdk_ui.map

import android.os.Bundle
import androidx.navigation.NavArgs
import model.SkipStore

/**
 * Reads the required "store" argument.
 */
internal fun storeFromBundle(bundle: Bundle, owner: Class<*>): SkipStore {
  // Set before any read, so the parcelable store is rebuilt with the class loader of the class
  // that owns the arguments.
  bundle.classLoader = owner.classLoader
  if (!bundle.containsKey("store")) {
    throw IllegalArgumentException("Required argument \"store\" is missing and does not have an android:defaultValue")
  }
  return bundle.getParcelable("store")
    ?: throw IllegalArgumentException("Argument \"store\" is marked as non-null but was passed a null value.")
}

data class StoreDetailsBottomSheetSkipArgs(val store: SkipStore) : NavArgs {
  companion object {
    @JvmStatic
    fun fromBundle(bundle: Bundle) = StoreDetailsBottomSheetSkipArgs(storeFromBundle(bundle, StoreDetailsBottomSheetSkipArgs::class.java))
  }
}
