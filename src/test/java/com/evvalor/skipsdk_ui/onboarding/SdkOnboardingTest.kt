/*
 * Covers launches with host-supplied details. A host user without a phone number goes from the
 * router through an explanation screen to phone number collection, and is signed in with the
 * host's name and email once a valid number is given. The second test launches with shopper
 * details that carry a loyalty member id and program name, and checks that exactly one loyalty
 * card is stored for the retailer.
 */
package com.evvalor.skipsdk_ui.onboarding

import android.widget.EditText
import com.evvalor.skipsdk_ui.R
import com.evvalor.skipshopper.SkipSDK.SkipSDK
import com.evvalor.skipshopper.SkipSDK.viewmodel.settings.SettingsViewModel
import model.SkipSDKLaunchType
import model.SkipSDKUser
import model.SkipSignInMethod
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.FixMethodOrder
import org.junit.Test
import org.junit.runners.MethodSorters
import zipline.twicedaily.rewards.startSkipExperienceWithShopperDetails

/** SDK onboarding (first: it relies on the sign-in observers), then loyalty linking at launch. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
class SdkOnboardingTest : OnboardingScreens() {

  @Test
  fun a_hostUserWithoutPhoneGivesItAndIsSignedIn() {
    // The host user's phone is null, and the test expects the collection screens to follow the
    // router.
    open(config(SkipSDKLaunchType.allSkip, SkipSDKUser("Sam", "Host", "sam@example.com", null)))
    assertEquals("onboardingRouterFragment", screen())
    tap(R.id.continueButton)
    waitForScreen("sdkCollectInfoExplanationFragment")
    tap(R.id.continueButton)
    waitForScreen("phoneNumberCollectionFragment")

    // A two-digit number is refused: the field shows an error and the screen does not move on.
    type(R.id.phoneNumberField, "12")
    tap(R.id.nextButton)
    assertNotNull((view(R.id.phoneNumberField) as EditText).error)
    assertEquals("phoneNumberCollectionFragment", screen())

    type(R.id.phoneNumberField, "5555550199")
    tap(R.id.nextButton)
    // The account is stored with the password sign-in method even though the user came from the
    // host.
    assertSignedIn("sam@example.com", SkipSignInMethod.password)
    assertEquals("5555550199", SkipSDK.getShopper()!!.phoneNumber)
    assertEquals("Sam", SkipSDK.getShopper()!!.firstName)
  }

  @Test
  fun b_configuredMemberIdIsLinkedToTheRetailersProgram() {
    signIn()
    // Terms are accepted before the launch.
    SettingsViewModel().acceptTermsAndConditions()
    startSkipExperienceWithShopperDetails(app, callbacks, "Jane", "Doe", "+15555550100", EMAIL, 1, 1, "M-1001",
      "FreshCo Rewards", "", "", "", "scanAndGO")
    startedActivity()

    // Linking finishes after the launch, so the test waits for the card, and single() then
    // requires exactly one.
    waitUntil("a stored loyalty card") { SkipSDK.database.getAllLoyaltyCards().isNotEmpty() }
    val card = SkipSDK.database.getAllLoyaltyCards().single()
    assertEquals("M-1001", card.memberId)
    assertEquals("FreshCo Rewards", card.loyaltyProgram)
    assertEquals(1, card.retailerId)
  }
}
