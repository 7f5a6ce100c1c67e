/*
 * Reads the add-loyalty-card screen's two nullable arguments from its navigation Bundle.
 * AddLoyaltyCardFragment needs at least one of them.
 */
package com.evvalor.skipsdk_ui.menu.rewards

import android.os.Bundle
import androidx.navigation.NavArgs
import model.LoyaltyCardSkip
import model.NotConnectedLoyaltyProgramSkip

/**
 * Either the program to connect a new card to, or the card to change.
 */
data class AddLoyaltyCardFragmentArgs(
  val programToConnect: NotConnectedLoyaltyProgramSkip?,
  val existingCard: LoyaltyCardSkip?
) : NavArgs {
  companion object {
    @JvmStatic
    fun fromBundle(bundle: Bundle): AddLoyaltyCardFragmentArgs {
      // The class loader is set first so the stored model objects can be rebuilt from the Bundle.
      bundle.classLoader = AddLoyaltyCardFragmentArgs::class.java.classLoader
      // A missing key yields null rather than an error, so either argument may be left out.
      return AddLoyaltyCardFragmentArgs(
        bundle.get("programToConnect") as NotConnectedLoyaltyProgramSkip?,
        bundle.get("existingCard") as LoyaltyCardSkip?
      )
    }
  }
}
