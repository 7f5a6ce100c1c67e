/*
 * Drives account creation through the two sign-up steps from the login screen, then checks the
 * email, password and reset-code form rules directly on the view models, then back navigation from
 * step 2 to step 1 under another package name. NAME_ASCENDING ordering runs the tests by their
 * letter prefixes. Every UI step goes through the OnboardingScreens helpers, which wait after each
 * tap or typed text, so each assertion sees the screen after the action. The d_ test swaps
 * Platform.applicationContext for a wrapper and sets it back to app at its end.
 */
package com.evvalor.skipsdk_ui.onboarding

import android.content.ContextWrapper
import android.text.Spanned
import android.text.style.ClickableSpan
import android.widget.TextView
import com.evvalor.skipsdk_ui.R
import com.evvalor.skipshopper.SkipSDK.SkipSDK
import com.evvalor.skipshopper.SkipSDK.helpers.Platform
import com.evvalor.skipshopper.SkipSDK.viewmodel.onboarding.OnboardingViewModelSkip
import com.evvalor.skipshopper.SkipSDK.viewmodel.resetPassword.ResetPasswordViewModel
import com.google.android.material.textfield.TextInputLayout
import model.SkipSignInMethod
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.FixMethodOrder
import org.junit.Test
import org.junit.runners.MethodSorters

/**
 * Creating an account (first: it relies on the sign-in observers), then the email and password rules,
 * then, in the Skip app itself, going back from step 2 to step 1.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
class CreateAccountTest : OnboardingScreens() {

  /** From the login screen's "Sign up here" to step 1. */
  private fun openStep1() {
    // The sign-up link is a clickable span inside the text rather than a click listener on the
    // view, so the span is found and invoked directly; single() fails the test if the text holds
    // no clickable span or several.
    val signUp = view(R.id.dontHaveAnAccountSignUpHere) as TextView
    val text = signUp.text as Spanned
    text.getSpans(0, text.length, ClickableSpan::class.java).single().onClick(signUp)
    // Step 1 is reached through the account start screen, where sign-up with email is chosen.
    waitForScreen("createaccountstartfragment")
    tap(R.id.signUpWithEmailButton)
    waitForScreen("newAccountDetailsStep1FragmentSkip")
  }

  @Test
  fun a_newAccountIsCreatedAndSignedIn() {
    openLogin()
    openStep1()

    type(R.id.emailField, "new@example.com")
    // The verify copy differs by one character (.co against .com), so the verify input shows an
    // error and Next stays disabled until the two match.
    type(R.id.verifyEmailField, "new@example.co")
    assertNotNull((view(R.id.verifyEmailInput) as TextInputLayout).error)
    assertFalse(view(R.id.nextButton).isEnabled)
    type(R.id.verifyEmailField, "new@example.com")
    assertTrue(view(R.id.nextButton).isEnabled)
    tap(R.id.nextButton)
    waitForScreen("newAccountDetailsStep2FragmentSkip")

    type(R.id.firstNameField, "New")
    type(R.id.lastNameField, "Person")
    type(R.id.phoneNumberField, "5555550123")
    tap(R.id.createAccountButton)
    // Submitting step 2 creates the account and signs in by password; the stored shopper must keep
    // the last name typed in step 2.
    assertSignedIn("new@example.com", SkipSignInMethod.password)
    assertEquals("Person", SkipSDK.getShopper()!!.lastName)
  }

  /**
   * Feeds all four fields in a fixed order, so each assertion reads the errors after every field
   * has changed.
   */
  private fun OnboardingViewModelSkip.fill(email: String, verifyEmail: String, password: String, verifyPassword: String) {
    emailFieldTextChanged(email)
    emailVerifyFieldTextChanged(verifyEmail)
    passwordFieldTextChanged(password)
    passwordVerifyTextChanged(verifyPassword)
  }

  @Test
  fun b_emailMustBeValidAndMatch() {
    val form = OnboardingViewModelSkip()
    // Each input is expected to be rejected: empty, no at sign, nothing after it, no dot after it,
    // an inner space, nothing before it. The input doubles as the assertion message, so a failure
    // names it.
    for (email in listOf("", "jane", "jane@", "jane@example", "jane example@x.com", "@example.com")) {
      form.fill(email, email, PASSWORD, PASSWORD)
      assertNotNull(email, form.emailFieldError.now())
      assertFalse(email, form.emailPasswordSubmitEnabled.now())
    }
    // A valid email with a different verify value puts the error only on the verify field.
    form.fill(EMAIL, "jane@example.org", PASSWORD, PASSWORD)
    assertNull(form.emailFieldError.now())
    assertNotNull(form.emailVerifyFieldError.now())
    assertFalse(form.emailPasswordSubmitEnabled.now())

    // The email has a leading space and the verify copy differs in case and has a trailing space,
    // yet they match, and form.email holds EMAIL with the space removed.
    form.fill(" $EMAIL", "JANE@example.com ", PASSWORD, PASSWORD)
    assertNull(form.emailVerifyFieldError.now())
    assertTrue(form.emailPasswordSubmitEnabled.now())
    assertEquals(EMAIL, form.email)
    // The reset screen checks the email too: a value with no at sign cannot request a code.
    assertTrue(ResetPasswordViewModel().canRequestResetCode(EMAIL))
    assertFalse(ResetPasswordViewModel().canRequestResetCode("jane.example.com"))
  }

  @Test
  fun c_passwordNeedsEightCharactersAndMustMatch() {
    val form = OnboardingViewModelSkip()
    val reset = ResetPasswordViewModel()
    // Pairs tried: empty, seven characters, eight spaces, and eight characters with a mismatched
    // verify; each must raise at least one of the two errors. Eight spaces are refused even though
    // their length is eight.
    for ((password, verify) in listOf("" to "", "1234567" to "1234567", "        " to "        ", "12345678" to "12345679")) {
      form.fill(EMAIL, EMAIL, password, verify)
      reset.onNewPasswordTextChanged(password)
      reset.onNewPasswordVerifyTextChanged(verify)
      val errors = listOf(form.passwordFieldError.now(), form.passwordVerifyFieldError.now())
      assertTrue("'$password'", errors.any { it != null })
      // Both view models must give exactly the same pair of errors for the same input, which keeps
      // the sign-up and reset password rules identical.
      assertEquals(errors, listOf(reset.newPasswordFieldError.now(), reset.newPasswordVerifyFieldError.now()))
      assertFalse(form.emailPasswordSubmitEnabled.now())
      assertFalse(reset.newPasswordSubmitEnabled.now())
    }
    // Eight characters typed twice is the smallest input that enables both submit buttons.
    form.fill(EMAIL, EMAIL, "12345678", "12345678")
    reset.onNewPasswordTextChanged("12345678")
    reset.onNewPasswordVerifyTextChanged("12345678")
    assertTrue(form.emailPasswordSubmitEnabled.now())
    assertTrue(reset.newPasswordSubmitEnabled.now())
  }

  @Test
  fun d_inTheSkipAppStep1CanBeEditedAgainAfterStep2() {
    // Starts logged out, so openLogin reaches the login screen rather than a signed-in one.
    SkipSDK.logoutOfSkip()
    openLogin()
    // The Skip app itself, where step 1 shows the password fields and refills what was typed.
    Platform.applicationContext = object : ContextWrapper(app) { override fun getPackageName() = "com.evvalor.skipshopper" }
    openStep1()
    type(R.id.emailField, "back@example.com")
    type(R.id.verifyEmailField, "back@example.com")
    type(R.id.passwordTextField, PASSWORD)
    type(R.id.verifyPasswordField, PASSWORD)
    tap(R.id.nextButton)
    waitForScreen("newAccountDetailsStep2FragmentSkip")
    // System back from step 2 must return to step 1, and the email typed earlier must still be in
    // its field.
    activity.onBackPressed()
    // As after each tap, waitUntil with an always-true condition lets the back navigation settle
    // before the screen is read.
    waitUntil("back") { true }
    assertEquals("newAccountDetailsStep1FragmentSkip", screen())
    assertEquals("back@example.com", (view(R.id.emailField) as TextView).text.toString())
    // Sets app back as the application context for the tests that follow.
    Platform.applicationContext = app
  }
}
