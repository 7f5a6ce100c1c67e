/*
 * Navigation directions available from the login screen. Two local actions lead to the
 * reset-password and create-account screens. Every other function forwards unchanged to
 * OnboardingGraphDirections, so these graph-wide actions match the ones offered from
 * account-details step 1.
 */
package com.evvalor.skipsdk_ui.onboarding.login

import android.os.Bundle
import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import com.evvalor.skipsdk_ui.OnboardingGraphDirections
import com.evvalor.skipsdk_ui.R
import model.LoyaltyCardSkip
import model.NotConnectedLoyaltyProgramSkip
import model.ShoppingTripType
import model.SkipCartItem
import model.SkipCoupon
import model.SkipStore

class OnboardingLoginFragmentDirections private constructor() {
  /**
   * Carries the email typed at login to the reset-password screen. ResetPasswordEnterEmailFragment
   * reads it with getString("email") to prefill its field.
   */
  private data class ActionOnboardingstartupfragmentskipToResetpasswordenteremailfragmentskip(
    val email: String
  ) : NavDirections {
    override fun getActionId(): Int = R.id.action_onboardingstartupfragmentskip_to_resetpasswordenteremailfragmentskip

    override fun getArguments(): Bundle {
        val result = Bundle()
        // email is non-null here, unlike the names in step 1's local action.
        result.putString("email", this.email)
        return result
      }
  }

  companion object {
    fun actionOnboardingstartupfragmentskipToResetpasswordenteremailfragmentskip(email: String): NavDirections =
        ActionOnboardingstartupfragmentskipToResetpasswordenteremailfragmentskip(email)

    /**
     * ActionOnlyNavDirections holds only the action id, so the create-account screen gets an empty
     * argument Bundle.
     */
    fun actionOnboardingstartupfragmentskipToCreateaccountstartfragment(): NavDirections =
        ActionOnlyNavDirections(R.id.action_onboardingstartupfragmentskip_to_createaccountstartfragment)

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
     * Pass a program to connect a new card, or an existing card to change it.
     */
    fun globalShowAddLoyaltyCardFragment(
        programToConnect: NotConnectedLoyaltyProgramSkip?,
        existingCard: LoyaltyCardSkip?
    ): NavDirections = OnboardingGraphDirections.globalShowAddLoyaltyCardFragment(programToConnect, existingCard)

    fun showProductCardModifierListBottomSheet(modifierProducts: Array<SkipCartItem>): NavDirections =
        OnboardingGraphDirections.showProductCardModifierListBottomSheet(modifierProducts)

    fun showErrorAlert(): NavDirections = OnboardingGraphDirections.showErrorAlert()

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
