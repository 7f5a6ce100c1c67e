/*
 * Walks the forgot-password flow: the email typed on the login screen carries over to the reset
 * screen, a code is sent, the code the backend last issued is typed in, and a new password is
 * saved, which signs the shopper in. The b_ test checks the code rules on ResetPasswordViewModel
 * alone.
 */
package com.evvalor.skipsdk_ui.onboarding

import com.evvalor.skipsdk_ui.R
import com.evvalor.skipshopper.SkipSDK.SkipSDK
import com.evvalor.skipshopper.SkipSDK.viewmodel.resetPassword.ResetPasswordViewModel
import kotlinx.coroutines.runBlocking
import model.SkipSignInMethod
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.FixMethodOrder
import org.junit.Test
import org.junit.runners.MethodSorters

/** Forgot password (first: it relies on the sign-in observers), then the reset code rules. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
class ForgotPasswordTest : OnboardingScreens() {

  @Test
  fun a_codeFromTheEmailSetsANewPasswordAndSignsIn() {
    openLogin()
    type(R.id.emailTextField, EMAIL)
    tap(R.id.forgotPassword)
    waitForScreen("resetpasswordenteremailfragmentskip")
    tap(R.id.sendCodeButton)
    waitForScreen("resetPasswordEnterCode")
    // Next stays disabled until a valid code is typed.
    assertFalse(view(R.id.nextButton).isEnabled)

    // backend.lastCode reads the code issued for this email; the !! fails the test if no code was
    // sent.
    type(R.id.codeTextField, backend.lastCode(EMAIL)!!)
    assertTrue(view(R.id.nextButton).isEnabled)
    tap(R.id.nextButton)
    waitForScreen("createNewPasswordFragment")
    type(R.id.newPasswordField, "brand-new-9")
    type(R.id.verifyNewPasswordField, "brand-new-9")
    tap(R.id.saveButton)

    assertSignedIn(EMAIL, SkipSignInMethod.password)
    // Logging in through the API with the new password proves the password itself changed, not
    // only that a session was stored.
    assertEquals(EMAIL, runBlocking { SkipSDK.api.loginWithPassword(EMAIL, "brand-new-9") }.shopper.email)
  }

  @Test
  fun b_codeIsSixDigits() {
    val reset = ResetPasswordViewModel()
    // Empty, five digits, seven digits, a letter and an inner space must all be rejected.
    for (code in listOf("", "12345", "1234567", "12a456", "12 456")) {
      reset.onCodeTextChanged(code)
      assertNotNull(code, reset.resetCodeFieldError.now())
      assertFalse(code, reset.resetCodeSubmitEnabled.now())
    }
    // Surrounding spaces are trimmed, so " 123456 " counts as six digits.
    reset.onCodeTextChanged(" 123456 ")
    assertNull(reset.resetCodeFieldError.now())
    assertTrue(reset.resetCodeSubmitEnabled.now())
  }
}
