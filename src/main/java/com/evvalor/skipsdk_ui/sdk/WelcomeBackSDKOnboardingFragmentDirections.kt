/*
 * Builds the NavDirections used to navigate away from the welcome-back onboarding screen. The two
 * private data classes carry an email argument and put it in a fresh Bundle under the key "email".
 * The companion factory functions are the only way to get these directions. One of them returns an
 * argument-free ActionOnlyNavDirections, and the rest forward their parameters unchanged to
 * OnboardingGraphDirections for actions defined on the shared onboarding graph.
 */
package com.evvalor.skipsdk_ui.sdk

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

/**
 * The private constructor stops anyone creating an instance, so callers use only the companion
 * functions.
 */
class WelcomeBackSDKOnboardingFragmentDirections private constructor() {
  /**
   * The email is nullable here, so a null email is still stored under "email" as a null value
   * rather than leaving the key out. Being a data class, two instances with the same email compare
   * equal.
   */
  private data class ShowSDKLoginWithPasswordScreen(
    public val email: String?,
  ) : NavDirections {
    public override fun getActionId(): Int = R.id.showSDKLoginWithPasswordScreen

    /**
     * A new Bundle is built on every call, so changing one returned Bundle does not affect later
     * navigations.
     */
    public override fun getArguments(): Bundle {
        val result = Bundle()
        result.putString("email", this.email)
        return result
      }
  }

  /**
   * Unlike the password-login action, this one requires a non-null email.
   */
  private data class ShowResetPasswordEnterCodeScreen(
    public val email: String,
  ) : NavDirections {
    public override fun getActionId(): Int = R.id.showResetPasswordEnterCodeScreen

    public override fun getArguments(): Bundle {
        val result = Bundle()
        result.putString("email", this.email)
        return result
      }
  }

  public companion object {
    public fun showSDKLoginWithPasswordScreen(email: String?): NavDirections =
        ShowSDKLoginWithPasswordScreen(email)

    public fun showResetPasswordEnterCodeScreen(email: String): NavDirections =
        ShowResetPasswordEnterCodeScreen(email)

    /**
     * ActionOnlyNavDirections supplies only the action id and an empty argument Bundle, so the
     * router screen receives no arguments.
     */
    public fun showOnboardingRouterScreen(): NavDirections =
        ActionOnlyNavDirections(R.id.showOnboardingRouterScreen)

    /**
     * From here down, each function forwards to OnboardingGraphDirections, so the result is the
     * same as calling that class directly.
     */
    public fun actionGlobalOnboardinghelpfragment(): NavDirections =
        OnboardingGraphDirections.actionGlobalOnboardinghelpfragment()

    public fun actionGlobalPaymentsFragmentSkip(): NavDirections =
        OnboardingGraphDirections.actionGlobalPaymentsFragmentSkip()

    /**
     * The modifierProducts value may be null and is passed on without change, together with the
     * edit flag.
     */
    public fun showProductCard(
      product: SkipCartItem,
      modifierProducts: Array<SkipCartItem>?,
      edit: Boolean,
    ): NavDirections = OnboardingGraphDirections.showProductCard(product, modifierProducts, edit)

    public fun globalShowlistsBaseFragment(): NavDirections =
        OnboardingGraphDirections.globalShowlistsBaseFragment()

    public fun globalShowRewardsBaseFragment(): NavDirections =
        OnboardingGraphDirections.globalShowRewardsBaseFragment()

    public fun actionGlobalStoresMapFragmentSkip(): NavDirections =
        OnboardingGraphDirections.actionGlobalStoresMapFragmentSkip()

    public fun showReceiptsListScreen(): NavDirections =
        OnboardingGraphDirections.showReceiptsListScreen()

    /**
     * Both the program and the existing card may be null, and both are forwarded as given.
     */
    public fun globalShowAddLoyaltyCardFragment(programToConnect: NotConnectedLoyaltyProgramSkip?,
        existingCard: LoyaltyCardSkip?): NavDirections =
        OnboardingGraphDirections.globalShowAddLoyaltyCardFragment(programToConnect, existingCard)

    public fun showProductCardModifierListBottomSheet(modifierProducts: Array<SkipCartItem>):
        NavDirections = OnboardingGraphDirections.showProductCardModifierListBottomSheet(modifierProducts)

    public fun showErrorAlert(): NavDirections = OnboardingGraphDirections.showErrorAlert()

    public fun globalShowShoppingTripMainScreen(shoppingTripType: ShoppingTripType): NavDirections =
        OnboardingGraphDirections.globalShowShoppingTripMainScreen(shoppingTripType)

    public fun globalShowContinueShoppingAlert(): NavDirections =
        OnboardingGraphDirections.globalShowContinueShoppingAlert()

    public fun globalShowOptionalCouponBottomSheet(coupon: SkipCoupon): NavDirections =
        OnboardingGraphDirections.globalShowOptionalCouponBottomSheet(coupon)

    public fun globalShowProfileFragment(): NavDirections =
        OnboardingGraphDirections.globalShowProfileFragment()

    public fun globalShowFAQsBaseFragment(): NavDirections =
        OnboardingGraphDirections.globalShowFAQsBaseFragment()

    public fun globalShowOrderAheadBeginOrderBottomSheet(store: SkipStore): NavDirections =
        OnboardingGraphDirections.globalShowOrderAheadBeginOrderBottomSheet(store)

    public fun globalShowScanAndGoNotAvailableAlert(store: SkipStore): NavDirections =
        OnboardingGraphDirections.globalShowScanAndGoNotAvailableAlert(store)
  }
}
