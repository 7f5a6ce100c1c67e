/*
 * Builds the navigation actions available from the reset-code screen. Nothing constructs the
 * class; all access is through its companion. Two methods wrap local action ids in
 * ActionOnlyNavDirections, which carry no arguments. Every other method forwards to the onboarding
 * graph's global actions and passes its arguments through unchanged. The enter-code fragment
 * passes the first two results to navigateSafe.
 */
package com.evvalor.skipsdk_ui.onboarding.resetPassword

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
 * The private constructor leaves the companion functions as the only entry point.
 */
class ResetPasswordEnterCodeDirections private constructor() {
    companion object {
        /**
         * This goes to the create-password destination with an empty arguments bundle. The code
         * reaches that screen through the shared view model instead.
         */
        fun showCreateNewPasswordScreen(): NavDirections =
            ActionOnlyNavDirections(R.id.showCreateNewPasswordScreen)

        /**
         * This is the target of the second tap on the "didn't receive code" link.
         */
        fun showResetPasswordStillNoCodeScreen(): NavDirections =
            ActionOnlyNavDirections(R.id.showResetPasswordStillNoCodeScreen)

        /**
         * Destinations and arguments for forwarded actions are defined in
         * OnboardingGraphDirections, so changes belong there.
         */
        fun actionGlobalOnboardinghelpfragment(): NavDirections =
            OnboardingGraphDirections.actionGlobalOnboardinghelpfragment()

        fun actionGlobalPaymentsFragmentSkip(): NavDirections =
            OnboardingGraphDirections.actionGlobalPaymentsFragmentSkip()

        /**
         * The nullable modifier list and the edit flag are forwarded as given.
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

        fun showReceiptsListScreen(): NavDirections =
            OnboardingGraphDirections.showReceiptsListScreen()

        /**
         * Either argument may be null. Both are passed straight through.
         */
        fun globalShowAddLoyaltyCardFragment(
            programToConnect: NotConnectedLoyaltyProgramSkip?,
            existingCard: LoyaltyCardSkip?
        ): NavDirections =
            OnboardingGraphDirections.globalShowAddLoyaltyCardFragment(
                programToConnect,
                existingCard
            )

        /**
         * Unlike showProductCard, this requires a non-null modifier array.
         */
        fun showProductCardModifierListBottomSheet(modifierProducts: Array<SkipCartItem>): NavDirections =
            OnboardingGraphDirections.showProductCardModifierListBottomSheet(modifierProducts)

        fun showErrorAlert(): NavDirections = OnboardingGraphDirections.showErrorAlert()

        /**
         * The trip type is required and is forwarded as given.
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
         * The store is forwarded as given.
         */
        fun globalShowOrderAheadBeginOrderBottomSheet(store: SkipStore): NavDirections =
            OnboardingGraphDirections.globalShowOrderAheadBeginOrderBottomSheet(store)

        /**
         * Takes the same store argument as the order-ahead sheet above.
         */
        fun globalShowScanAndGoNotAvailableAlert(store: SkipStore): NavDirections =
            OnboardingGraphDirections.globalShowScanAndGoNotAvailableAlert(store)
    }
}
