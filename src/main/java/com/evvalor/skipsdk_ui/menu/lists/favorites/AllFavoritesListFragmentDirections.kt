/*
 * Builds the navigation actions available from the favorites list. One local action carries a
 * retailer and its favorite to the detail screen. The other functions pass through to the main
 * graph's app-wide actions. Callers use only the companion object, because the constructor is
 * private. The local action packs its two arguments into a Bundle when navigation asks for them,
 * and picks Parcelable or Serializable storage from the argument types at run time.
 */
package com.evvalor.skipsdk_ui.menu.lists.favorites

import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.NavDirections
import com.evvalor.skipsdk_ui.MainNavGraphSkipSdkDirections
import com.evvalor.skipsdk_ui.R
import java.io.Serializable
import model.LoyaltyCardSkip
import model.NotConnectedLoyaltyProgramSkip
import model.QuickySkip
import model.ShoppingTripType
import model.SkipCartItem
import model.SkipCoupon
import model.SkipRetailer
import model.SkipStore

class AllFavoritesListFragmentDirections private constructor() {
  /**
   * Immutable value for the local action; as a data class, two instances with equal retailer and
   * favorite compare equal.
   */
  private data class ShowFavoritesDetailFragment(
    val retailer: SkipRetailer,
    val favorite: QuickySkip
  ) : NavDirections {
    /**
     * Resource id of the navigation-graph action that this direction triggers.
     */
    override fun getActionId(): Int = R.id.showFavoritesDetailFragment

    /**
     * Builds a new Bundle on every call. For each argument Parcelable is checked first, so a type
     * that implements both interfaces is stored as Parcelable. A type that implements neither
     * throws here, when the arguments are read, and not when the direction is created.
     */
    override fun getArguments(): Bundle {
        val result = Bundle()
        if (Parcelable::class.java.isAssignableFrom(SkipRetailer::class.java)) {
          // The keys "retailer" and "favorite" must match the argument names the destination reads
          // from its Bundle.
          result.putParcelable("retailer", this.retailer)
        } else if (Serializable::class.java.isAssignableFrom(SkipRetailer::class.java)) {
          result.putSerializable("retailer", this.retailer as Serializable)
        } else {
          throw UnsupportedOperationException(SkipRetailer::class.java.name +
              " must implement Parcelable or Serializable or must be an Enum.")
        }
        if (Parcelable::class.java.isAssignableFrom(QuickySkip::class.java)) {
          result.putParcelable("favorite", this.favorite)
        } else if (Serializable::class.java.isAssignableFrom(QuickySkip::class.java)) {
          result.putSerializable("favorite", this.favorite as Serializable)
        } else {
          throw UnsupportedOperationException(QuickySkip::class.java.name +
              " must implement Parcelable or Serializable or must be an Enum.")
        }
        return result
      }
  }

  companion object {
    /**
     * The only action here that is not a pass-through. Both arguments are non-null, so callers
     * must supply a favorite, even a newly built empty one.
     */
    fun showFavoritesDetailFragment(retailer: SkipRetailer, favorite: QuickySkip): NavDirections =
        ShowFavoritesDetailFragment(retailer, favorite)

    /**
     * This and the functions below forward to the main graph's global actions unchanged, so
     * screens can reach those actions through this class.
     */
    fun actionGlobalPaymentsFragmentSkip(): NavDirections = MainNavGraphSkipSdkDirections.actionGlobalPaymentsFragmentSkip()

    fun showProductCard(
      product: SkipCartItem,
      modifierProducts: Array<SkipCartItem>?,
      edit: Boolean
    ): NavDirections = MainNavGraphSkipSdkDirections.showProductCard(product, modifierProducts, edit)

    fun globalShowlistsBaseFragment(): NavDirections = MainNavGraphSkipSdkDirections.globalShowlistsBaseFragment()

    fun globalShowRewardsBaseFragment(): NavDirections = MainNavGraphSkipSdkDirections.globalShowRewardsBaseFragment()

    fun actionGlobalStoresMapFragmentSkip(): NavDirections =
        MainNavGraphSkipSdkDirections.actionGlobalStoresMapFragmentSkip()

    fun showReceiptsListScreen(): NavDirections = MainNavGraphSkipSdkDirections.showReceiptsListScreen()

    /**
     * Both arguments may be null and are passed on as given.
     */
    fun globalShowAddLoyaltyCardFragment(programToConnect: NotConnectedLoyaltyProgramSkip?,
        existingCard: LoyaltyCardSkip?): NavDirections =
        MainNavGraphSkipSdkDirections.globalShowAddLoyaltyCardFragment(programToConnect,
            existingCard)

    fun showProductCardModifierListBottomSheet(modifierProducts: Array<SkipCartItem>): NavDirections
        = MainNavGraphSkipSdkDirections.showProductCardModifierListBottomSheet(modifierProducts)

    fun showErrorAlert(): NavDirections = MainNavGraphSkipSdkDirections.showErrorAlert()

    fun globalShowShoppingTripMainScreen(shoppingTripType: ShoppingTripType): NavDirections =
        MainNavGraphSkipSdkDirections.globalShowShoppingTripMainScreen(shoppingTripType)

    fun globalShowContinueShoppingAlert(): NavDirections =
        MainNavGraphSkipSdkDirections.globalShowContinueShoppingAlert()

    fun globalShowOptionalCouponBottomSheet(coupon: SkipCoupon): NavDirections =
        MainNavGraphSkipSdkDirections.globalShowOptionalCouponBottomSheet(coupon)

    fun globalShowProfileFragment(): NavDirections = MainNavGraphSkipSdkDirections.globalShowProfileFragment()

    fun globalShowFAQsBaseFragment(): NavDirections = MainNavGraphSkipSdkDirections.globalShowFAQsBaseFragment()

    fun globalShowOrderAheadBeginOrderBottomSheet(store: SkipStore): NavDirections =
        MainNavGraphSkipSdkDirections.globalShowOrderAheadBeginOrderBottomSheet(store)

    fun globalShowScanAndGoNotAvailableAlert(store: SkipStore): NavDirections =
        MainNavGraphSkipSdkDirections.globalShowScanAndGoNotAvailableAlert(store)
  }
}
