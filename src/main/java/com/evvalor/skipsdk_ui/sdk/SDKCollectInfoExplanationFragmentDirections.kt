/*
 * Builds NavDirections values, each pairing a navigation action id with an argument Bundle, for
 * the three collection actions that leave the explanation screen. It also passes through the
 * onboarding graph's global actions unchanged. The private constructor means that only the
 * companion factories can be called. The two actions that carry arguments are private data
 * classes, and the phone action has no arguments, so it uses ActionOnlyNavDirections. Callers hand
 * the result to navigation, which reads the id and the Bundle.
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

class SDKCollectInfoExplanationFragmentDirections private constructor() {
  /**
   * Being a data class gives value equality, so two directions with the same email compare equal.
   * The default is the four-letter text "null", not a null reference.
   */
  private data class ShowEmailCollectionScreen(
    val email: String? = "null"
  ) : NavDirections {
    override fun getActionId(): Int = R.id.showEmailCollectionScreen

    /**
     * A new Bundle is built on each call, and the email is stored under the key "email".
     */
    override fun getArguments(): Bundle {
        val result = Bundle()
        result.putString("email", this.email)
        return result
      }
  }

  /**
   * Neither name has a default, so callers must pass both, even when one is null.
   */
  private data class ShowNameCollectionScreen(
    public val firstName: String?,
    public val lastName: String?
  ) : NavDirections {
    override fun getActionId(): Int = R.id.showNameCollectionScreen

    /**
     * Each name is stored under its own key. A null name is put into the Bundle as a null string.
     */
    override fun getArguments(): Bundle {
        val result = Bundle()
        result.putString("firstName", this.firstName)
        result.putString("lastName", this.lastName)
        return result
      }
  }

  /**
   * Every factory is declared to return NavDirections, which keeps the private classes hidden from
   * callers.
   */
  companion object {
    /**
     * For example, showEmailCollectionScreen() stores the text "null", while
     * showEmailCollectionScreen(null) stores a null value.
     */
    public fun showEmailCollectionScreen(email: String? = "null"): NavDirections =
        ShowEmailCollectionScreen(email)

    public fun showNameCollectionScreen(firstName: String?, lastName: String?): NavDirections =
        ShowNameCollectionScreen(firstName, lastName)

    public
        /**
         * ActionOnlyNavDirections carries only the action id and returns an empty Bundle.
         */
        fun showPhoneNumberCollectionScreen(): NavDirections = ActionOnlyNavDirections(R.id.showPhoneNumberCollectionScreen)

    /**
     * From here on, each factory passes its parameters unchanged to the OnboardingGraphDirections
     * function of the same name.
     */
    fun actionGlobalOnboardinghelpfragment(): NavDirections =
        OnboardingGraphDirections.actionGlobalOnboardinghelpfragment()

    fun actionGlobalPaymentsFragmentSkip(): NavDirections =
        OnboardingGraphDirections.actionGlobalPaymentsFragmentSkip()

    /**
     * modifierProducts may be null, while product and edit are required.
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
     * Both the program to connect and the existing card may be null.
     */
    fun globalShowAddLoyaltyCardFragment(
        programToConnect: NotConnectedLoyaltyProgramSkip?,
        existingCard: LoyaltyCardSkip?
    ): NavDirections = OnboardingGraphDirections.globalShowAddLoyaltyCardFragment(programToConnect,
        existingCard)

    fun showProductCardModifierListBottomSheet(modifierProducts: Array<SkipCartItem>): NavDirections
        = OnboardingGraphDirections.showProductCardModifierListBottomSheet(modifierProducts)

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

    fun globalShowOrderAheadBeginOrderBottomSheet(store: SkipStore): NavDirections =
        OnboardingGraphDirections.globalShowOrderAheadBeginOrderBottomSheet(store)

    /**
     * The store is passed through as given, as in the order-ahead factory above.
     */
    fun globalShowScanAndGoNotAvailableAlert(store: SkipStore): NavDirections =
        OnboardingGraphDirections.globalShowScanAndGoNotAvailableAlert(store)
  }
}
