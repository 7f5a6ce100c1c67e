/*
 * Provides the navigation actions available from the shopping lists screen as NavDirections
 * factories. Only showShoppingListDetailsScreen is defined locally, as an action with no
 * arguments. Every other function forwards its arguments unchanged to the same-named function on
 * MainNavGraphSkipSdkDirections. Nothing here holds state or depends on call order.
 */
package com.evvalor.skipsdk_ui.menu.lists.shopping

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections

import com.evvalor.skipsdk_ui.MainNavGraphSkipSdkDirections
import com.evvalor.skipsdk_ui.R

import model.LoyaltyCardSkip
import model.NotConnectedLoyaltyProgramSkip
import model.ShoppingTripType
import model.SkipCartItem
import model.SkipCoupon
import model.SkipStore

/**
 * The private constructor means the class is never instantiated and is used only through its
 * companion functions.
 */
class ShoppingListsFragmentDirections private constructor() {
  companion object {
    /**
     * Builds the action from its resource id alone, so the destination receives no arguments.
     * ShoppingListsFragment sets selectedShoppingList on the shared view model before navigating
     * with it.
     */
    fun showShoppingListDetailsScreen(): NavDirections =
        ActionOnlyNavDirections(R.id.showShoppingListDetailsScreen)

    fun actionGlobalPaymentsFragmentSkip(): NavDirections =
        MainNavGraphSkipSdkDirections.actionGlobalPaymentsFragmentSkip()

    /**
     * modifierProducts may be null and edit is a plain flag; both reach the graph-level function
     * exactly as passed.
     */
    fun showProductCard(
      product: SkipCartItem,
      modifierProducts: Array<out SkipCartItem>?,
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
     * Both parameters are nullable and are not checked here; whatever combination arrives is
     * forwarded.
     */
    fun globalShowAddLoyaltyCardFragment(programToConnect: NotConnectedLoyaltyProgramSkip?,
        existingCard: LoyaltyCardSkip?): NavDirections =
        MainNavGraphSkipSdkDirections.globalShowAddLoyaltyCardFragment(programToConnect,
        existingCard)

    /**
     * Unlike showProductCard, the modifier array here must be non-null.
     */
    fun showProductCardModifierListBottomSheet(modifierProducts: Array<out
        SkipCartItem>): NavDirections =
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
     * Like globalShowScanAndGoNotAvailableAlert below, this takes the SkipStore and forwards it
     * without inspection.
     */
    fun globalShowOrderAheadBeginOrderBottomSheet(store: SkipStore): NavDirections =
        MainNavGraphSkipSdkDirections.globalShowOrderAheadBeginOrderBottomSheet(store)

    fun globalShowScanAndGoNotAvailableAlert(store: SkipStore): NavDirections =
        MainNavGraphSkipSdkDirections.globalShowScanAndGoNotAvailableAlert(store)
  }
}
