/*
 * Reads the favorite detail screen's two required arguments from a navigation Bundle.
 */
package com.evvalor.skipsdk_ui.menu.lists.favorites

import android.os.Bundle
import androidx.navigation.NavArgs
import model.QuickySkip
import model.SkipRetailer

/**
 * The keys "retailer" and "favorite" are the ones AllFavoritesListFragmentDirections writes.
 */
data class FavoritesDetailFragmentArgs(
  val retailer: SkipRetailer,
  val favorite: QuickySkip
) : NavArgs {
  companion object {
    @JvmStatic
    fun fromBundle(bundle: Bundle): FavoritesDetailFragmentArgs {
      // Set first, so the parcelable retailer and favorite are rebuilt with this class's loader.
      bundle.classLoader = FavoritesDetailFragmentArgs::class.java.classLoader
      // A missing key and a null value both end in IllegalArgumentException. A value of another
      // type fails the cast with ClassCastException instead.
      val retailer = bundle.get("retailer") as SkipRetailer?
        ?: throw IllegalArgumentException("Required argument \"retailer\" is missing or null")
      val favorite = bundle.get("favorite") as QuickySkip?
        ?: throw IllegalArgumentException("Required argument \"favorite\" is missing or null")
      return FavoritesDetailFragmentArgs(retailer, favorite)
    }
  }
}
