/*
 * Builds navigation requests for the continue-shopping alert. Every companion function forwards
 * its arguments unchanged to MainNavGraphSkipSdkDirections and returns that NavDirections. This
 * screen therefore defines no actions of its own, and each request matches the main graph's global
 * one. Callers pass the result to a NavController, and nothing is stored between calls.
 */
package com.evvalor.skipsdk_ui.shopping.alerts

import androidx.navigation.NavDirections
import com.evvalor.skipsdk_ui.MainNavGraphSkipSdkDirections
import model.LoyaltyCardSkip
import model.NotConnectedLoyaltyProgramSkip
import model.ShoppingTripType
import model.SkipCartItem
import model.SkipCoupon
import model.SkipStore

/**
 * Only the companion functions are reachable, because the private constructor prevents instances.
 */
class ContinueShoppingAlertFragmentDirections private constructor() {
  companion object {
    fun actionGlobalPaymentsFragmentSkip(): NavDirections =
        MainNavGraphSkipSdkDirections.actionGlobalPaymentsFragmentSkip()

    /**
     * modifierProducts may be null and edit is required; both are forwarded without checks.
     */
    fun showProductCard(
      product: SkipCartItem,
      modifierProducts: Array<SkipCartItem>?,
      edit: Boolean
    ): NavDirections = MainNavGraphSkipSdkDirections.showProductCard(product, modifierProducts,
        edit)

    fun globalShowlistsBaseFragment(): NavDirections =
        MainNavGraphSkipSdkDirections.globalShowlistsBaseFragment()

    fun globalShowRewardsBaseFragment(): NavDirections =
        MainNavGraphSkipSdkDirections.globalShowRewardsBaseFragment()

    fun actionGlobalStoresMapFragmentSkip(): NavDirections =
        MainNavGraphSkipSdkDirections.actionGlobalStoresMapFragmentSkip()

    fun showReceiptsListScreen(): NavDirections =
        MainNavGraphSkipSdkDirections.showReceiptsListScreen()

    /**
     * Both the program to connect and the existing card are nullable and are passed through in the
     * same order.
     */
    fun globalShowAddLoyaltyCardFragment(programToConnect: NotConnectedLoyaltyProgramSkip?,
        existingCard: LoyaltyCardSkip?): NavDirections =
        MainNavGraphSkipSdkDirections.globalShowAddLoyaltyCardFragment(programToConnect,
            existingCard)

    /**
     * Unlike showProductCard, this function requires a non-null modifier array.
     */
    fun showProductCardModifierListBottomSheet(modifierProducts: Array<SkipCartItem>):
        NavDirections =
        MainNavGraphSkipSdkDirections.showProductCardModifierListBottomSheet(modifierProducts)

    fun showErrorAlert(): NavDirections = MainNavGraphSkipSdkDirections.showErrorAlert()

    fun globalShowShoppingTripMainScreen(shoppingTripType: ShoppingTripType): NavDirections =
        MainNavGraphSkipSdkDirections.globalShowShoppingTripMainScreen(shoppingTripType)

    fun globalShowContinueShoppingAlert(): NavDirections =
        MainNavGraphSkipSdkDirections.globalShowContinueShoppingAlert()

    fun globalShowOptionalCouponBottomSheet(coupon: SkipCoupon): NavDirections =
        MainNavGraphSkipSdkDirections.globalShowOptionalCouponBottomSheet(coupon)

    fun globalShowProfileFragment(): NavDirections =
        MainNavGraphSkipSdkDirections.globalShowProfileFragment()

    fun globalShowFAQsBaseFragment(): NavDirections =
        MainNavGraphSkipSdkDirections.globalShowFAQsBaseFragment()

    /**
     * The store is the only argument and is forwarded unchanged; the same holds for the
     * scan-and-go alert below.
     */
    fun globalShowOrderAheadBeginOrderBottomSheet(store: SkipStore): NavDirections =
        MainNavGraphSkipSdkDirections.globalShowOrderAheadBeginOrderBottomSheet(store)

    fun globalShowScanAndGoNotAvailableAlert(store: SkipStore): NavDirections =
        MainNavGraphSkipSdkDirections.globalShowScanAndGoNotAvailableAlert(store)
  }
}
