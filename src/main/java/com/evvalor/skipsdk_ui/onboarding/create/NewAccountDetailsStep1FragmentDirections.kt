/*
 * Navigation directions available from account-details step 1. The one local action carries the
 * first and last name to step 2 in a Bundle. Every other function forwards unchanged to
 * OnboardingGraphDirections, so screens using either class reach the same graph-wide actions with
 * the same ids and arguments.
 */
package com.evvalor.skipsdk_ui.onboarding.create

import android.os.Bundle
import androidx.navigation.NavDirections
import com.evvalor.skipsdk_ui.OnboardingGraphDirections
import com.evvalor.skipsdk_ui.R
import model.LoyaltyCardSkip
import model.NotConnectedLoyaltyProgramSkip
import model.ShoppingTripType
import model.SkipCartItem
import model.SkipCoupon
import model.SkipStore

/**
 * The private constructor means no instance is ever made; only the companion functions are used.
 */
class NewAccountDetailsStep1FragmentDirections private constructor() {
  /**
   * A data class, so two directions holding equal names compare equal.
   */
  private data class ActionNewAccountDetailsStep1FragmentSkipToNewAccountDetailsStep2FragmentSkip(
    val firstName: String?,
    val lastName: String?
  ) : NavDirections {
    override fun getActionId(): Int = R.id.action_newAccountDetailsStep1FragmentSkip_to_newAccountDetailsStep2FragmentSkip

    /**
     * Both names are put even when null. Step 2 reads them with getString and falls back to the
     * host app's user, then to an empty string. For example, a null firstName with a configured
     * user who has a first name shows that user's first name.
     */
    override fun getArguments(): Bundle {
        val result = Bundle()
        result.putString("firstName", this.firstName)
        result.putString("lastName", this.lastName)
        return result
      }
  }

  companion object {
    /**
     * The only function here that builds a local action. Either name may be null.
     */
    fun actionNewAccountDetailsStep1FragmentSkipToNewAccountDetailsStep2FragmentSkip(
      firstName: String?,
      lastName: String?
    ): NavDirections = ActionNewAccountDetailsStep1FragmentSkipToNewAccountDetailsStep2FragmentSkip(firstName, lastName)

    /**
     * From here on, each function only delegates to OnboardingGraphDirections, which defines the
     * action and its arguments.
     */
    fun actionGlobalOnboardinghelpfragment(): NavDirections =
        OnboardingGraphDirections.actionGlobalOnboardinghelpfragment()

    fun actionGlobalPaymentsFragmentSkip(): NavDirections =
        OnboardingGraphDirections.actionGlobalPaymentsFragmentSkip()

    /**
     * modifierProducts may be null; edit is always required.
     */
    fun showProductCard(
        product: SkipCartItem,
        modifierProducts: Array<SkipCartItem>?,
        edit: Boolean
    ): NavDirections = OnboardingGraphDirections.showProductCard(product, modifierProducts, edit)

    fun globalShowlistsBaseFragment(): NavDirections =
        OnboardingGraphDirections.globalShowlistsBaseFragment()

    fun globalShowRewardsBaseFragment(): NavDirections =
        OnboardingGraphDirections.globalShowRewardsBaseFragment()

    fun actionGlobalStoresMapFragmentSkip(): NavDirections =
        OnboardingGraphDirections.actionGlobalStoresMapFragmentSkip()

    fun showReceiptsListScreen(): NavDirections = OnboardingGraphDirections.showReceiptsListScreen()

    /**
     * Same pair as AddLoyaltyCardFragmentArgs: pass a program to connect a new card, or an
     * existing card to change its member id.
     */
    fun globalShowAddLoyaltyCardFragment(
        programToConnect: NotConnectedLoyaltyProgramSkip?,
        existingCard: LoyaltyCardSkip?
    ): NavDirections = OnboardingGraphDirections.globalShowAddLoyaltyCardFragment(programToConnect, existingCard)

    fun showProductCardModifierListBottomSheet(modifierProducts: Array<SkipCartItem>): NavDirections =
        OnboardingGraphDirections.showProductCardModifierListBottomSheet(modifierProducts)

    fun showErrorAlert(): NavDirections = OnboardingGraphDirections.showErrorAlert()

    /**
     * The trip type is required and passed through as given.
     */
    fun globalShowShoppingTripMainScreen(shoppingTripType: ShoppingTripType): NavDirections =
        OnboardingGraphDirections.globalShowShoppingTripMainScreen(shoppingTripType)

    fun globalShowContinueShoppingAlert(): NavDirections =
        OnboardingGraphDirections.globalShowContinueShoppingAlert()

    fun globalShowOptionalCouponBottomSheet(coupon: SkipCoupon): NavDirections =
        OnboardingGraphDirections.globalShowOptionalCouponBottomSheet(coupon)

    fun globalShowProfileFragment(): NavDirections =
        OnboardingGraphDirections.globalShowProfileFragment()

    fun globalShowFAQsBaseFragment(): NavDirections =
        OnboardingGraphDirections.globalShowFAQsBaseFragment()

    /**
     * Both store-taking actions require a non-null SkipStore.
     */
    fun globalShowOrderAheadBeginOrderBottomSheet(store: SkipStore): NavDirections =
        OnboardingGraphDirections.globalShowOrderAheadBeginOrderBottomSheet(store)

    fun globalShowScanAndGoNotAvailableAlert(store: SkipStore): NavDirections =
        OnboardingGraphDirections.globalShowScanAndGoNotAvailableAlert(store)
  }
}
