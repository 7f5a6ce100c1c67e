/*
 * Builds the map screen's single navigation action, which opens a store's details. The store is
 * packed into a Bundle under the key that storeFromBundle reads back.
 */
package com.evvalor.skipsdk_ui.map

import android.os.Bundle
import androidx.navigation.NavDirections
import com.evvalor.skipsdk_ui.R
import model.SkipStore

class StoresMapFragmentSkipDirections private constructor() {
  private data class ShowSelectedStoreDetails(
    val store: SkipStore
  ) : NavDirections {
    override fun getActionId(): Int = R.id.showSelectedStoreDetails

    override fun getArguments(): Bundle {
      val result = Bundle()
      // The key must match "store" in storeFromBundle, or the details sheet throws on a missing
      // argument.
      result.putParcelable("store", this.store)
      return result
    }
  }

  companion object {
    fun showSelectedStoreDetails(store: SkipStore): NavDirections = ShowSelectedStoreDetails(store)
  }
}
