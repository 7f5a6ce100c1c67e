/*
 * Sign-up steps shared by the onboarding screens. After a detail is collected, continueSDKSignUp
 * asks the graph-scoped view model which detail of its user is still missing and opens that
 * screen, or starts creating the account when none is. observePendingShopper lets each collection
 * screen react to the result of that creation.
 */
package com.evvalor.skipsdk_ui.sdk

import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import com.evvalor.skipsdk_ui.R
import com.evvalor.skipsdk_ui.common.LoaderSkip
import com.evvalor.skipsdk_ui.helpers.navigateSafe
import com.evvalor.skipsdk_ui.helpers.observeResult
import com.evvalor.skipshopper.SkipSDK.viewmodel.onboarding.OnboardingViewModelSkip

/**
 * After a detail was collected: the next missing one, in the order email, name, phone, or, with
 * nothing missing, the Skip account for the user.
 */
internal fun Fragment.continueSDKSignUp(onboardingViewModelSkip: OnboardingViewModelSkip) {
    val user = onboardingViewModelSkip.sdkUser
    // Checked in this order, so a user missing both email and phone sees the email screen first;
    // the phone screen follows once the email is stored and this runs again.
    when {
        onboardingViewModelSkip.shouldRequestEmail(user) ->
            navigateSafe(R.id.emailCollectionFragment, bundleOf("email" to user.email))
        onboardingViewModelSkip.shouldRequestName(user) ->
            navigateSafe(R.id.nameCollectionFragment, bundleOf("firstName" to user.firstName, "lastName" to user.lastName))
        // Opened without arguments, unlike the email and name steps.
        onboardingViewModelSkip.shouldRequestPhoneNumber(user) ->
            navigateSafe(R.id.phoneNumberCollectionFragment)
        else -> onboardingViewModelSkip.createPendingShopper(user)
    }
}

/**
 * The outcome of creating the user's account: signed in (the SDK screen moves on from there), an
 * error, or an existing account for the email, which the shopper signs in to on the welcome back
 * screen.
 */
internal fun Fragment.observePendingShopper(onboardingViewModelSkip: OnboardingViewModelSkip, loader: LoaderSkip? = null) {
    // Each collection screen calls this, so whichever step started account creation handles its
    // outcome.
    observeResult(onboardingViewModelSkip.pendingShopperResult, loader) { signedIn ->
        if (signedIn == null) {
            navigateSafe(R.id.welcomeBackSDKOnboardingFragment, bundleOf("email" to onboardingViewModelSkip.sdkUser.email))
        }
    }
}
