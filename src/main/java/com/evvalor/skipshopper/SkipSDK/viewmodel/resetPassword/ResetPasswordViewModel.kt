/*
 * Runs the forgot-password flow for screens that share one instance. requestResetCode stores the
 * trimmed email and asks the backend to send a code; the text handlers validate the code and new
 * password and publish field errors and submit-enabled flags. resetPassword sends email, new
 * password and code through signInResource, which stores the shopper and signs the SDK in with a
 * refresh token built from the same email and password. It reads the email, code and password
 * stored by the earlier steps, so setCode and the password handlers must run before it.
 */
package com.evvalor.skipshopper.SkipSDK.viewmodel.resetPassword

import com.evvalor.skipshopper.SkipSDK.di.SkipKoinComponent
import com.evvalor.skipshopper.SkipSDK.helpers.network.ResourceSkip
import com.evvalor.skipshopper.SkipSDK.helpers.network.networkRequest
import com.evvalor.skipshopper.SkipSDK.network.SkipApiInterface
import com.evvalor.skipshopper.SkipSDK.viewmodel.CFlow
import com.evvalor.skipshopper.SkipSDK.viewmodel.SkipBaseViewModel
import com.evvalor.skipshopper.SkipSDK.viewmodel.asCommonFlow
import com.evvalor.skipshopper.SkipSDK.viewmodel.onboarding.PASSWORDS_DO_NOT_MATCH
import com.evvalor.skipshopper.SkipSDK.viewmodel.onboarding.PASSWORD_TOO_SHORT
import com.evvalor.skipshopper.SkipSDK.viewmodel.onboarding.isValidCode
import com.evvalor.skipshopper.SkipSDK.viewmodel.onboarding.isValidEmail
import com.evvalor.skipshopper.SkipSDK.viewmodel.onboarding.isValidPassword
import com.evvalor.skipshopper.SkipSDK.viewmodel.onboarding.passwordRefreshToken
import com.evvalor.skipshopper.SkipSDK.viewmodel.onboarding.signInResource
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.launch
import model.MessageResponseSkip
import model.ResetPasswordRequestBody
import model.SkipShopperLoginResponse
import model.SkipSignInMethod
import org.koin.core.component.inject

/**
 * Forgot password: a reset code is sent to the email, the shopper enters it with a new password,
 * and is signed in with that password. Shared by the reset screens of the activity.
 */
class ResetPasswordViewModel : SkipBaseViewModel(), SkipKoinComponent {
    private val api: SkipApiInterface by inject()

    /**
     * Empty until requestResetCode sets it; resetPassword sends whatever value it holds.
     */
    var email: String = ""
    private var code: String = ""
    private var newPassword = ""
    private var newPasswordVerify = ""

    /**
     * No replay for results: each is shown once, by the visible screen.
     */
    private val _resetCodeRequest = MutableSharedFlow<ResourceSkip<MessageResponseSkip>>()
    val resetCodeRequest: CFlow<ResourceSkip<MessageResponseSkip>> = _resetCodeRequest.asCommonFlow()

    /**
     * Replays the last error, so a screen that starts collecting later still shows it; null means
     * the field is valid.
     */
    private val _resetCodeFieldError = MutableSharedFlow<String?>(replay = 1)
    val resetCodeFieldError: CFlow<String?> = _resetCodeFieldError.asCommonFlow()

    /**
     * Seeded with false so submit starts disabled before anything is typed.
     */
    private val _resetCodeSubmitEnabled = MutableSharedFlow<Boolean>(replay = 1).apply { tryEmit(false) }
    val resetCodeSubmitEnabled: CFlow<Boolean> = _resetCodeSubmitEnabled.asCommonFlow()

    private val _newPasswordFieldError = MutableSharedFlow<String?>(replay = 1)
    val newPasswordFieldError: CFlow<String?> = _newPasswordFieldError.asCommonFlow()

    private val _newPasswordVerifyFieldError = MutableSharedFlow<String?>(replay = 1)
    val newPasswordVerifyFieldError: CFlow<String?> = _newPasswordVerifyFieldError.asCommonFlow()

    private val _newPasswordSubmitEnabled = MutableSharedFlow<Boolean>(replay = 1).apply { tryEmit(false) }
    val newPasswordSubmitEnabled: CFlow<Boolean> = _newPasswordSubmitEnabled.asCommonFlow()

    private val _resetPasswordResult = MutableSharedFlow<ResourceSkip<SkipShopperLoginResponse>>()
    val resetPasswordResult: CFlow<ResourceSkip<SkipShopperLoginResponse>> = _resetPasswordResult.asCommonFlow()

    fun canRequestResetCode(email: String): Boolean = isValidEmail(email)

    /**
     * Sends a reset code to the email, which the following screens use.
     */
    fun requestResetCode(email: String) {
        this.email = email.trim()
        clientScope.launch {
            // Sends the trimmed stored email rather than the raw argument.
            networkRequest { api.requestResetPasswordEmail(this@ResetPasswordViewModel.email) }.collect { _resetCodeRequest.emit(it) }
        }
    }

    fun onCodeTextChanged(text: String) {
        // Only checks the trimmed text; the code is stored separately by setCode.
        val valid = isValidCode(text.trim())
        _resetCodeFieldError.tryEmit(if (valid) null else INVALID_CODE)
        _resetCodeSubmitEnabled.tryEmit(valid)
    }

    fun setCode(code: String) {
        this.code = code.trim()
    }

    fun onNewPasswordTextChanged(text: String) {
        newPassword = text
        validateNewPassword()
    }

    fun onNewPasswordVerifyTextChanged(text: String) {
        newPasswordVerify = text
        validateNewPassword()
    }

    private fun validateNewPassword() {
        val passwordError = if (isValidPassword(newPassword)) null else PASSWORD_TOO_SHORT
        // The match check compares untrimmed text. Example: "secret12" against "secret1" gives a
        // mismatch error; two equal strings that fail isValidPassword give only
        // PASSWORD_TOO_SHORT.
        val verifyError = if (newPasswordVerify == newPassword) null else PASSWORDS_DO_NOT_MATCH
        _newPasswordFieldError.tryEmit(passwordError)
        _newPasswordVerifyFieldError.tryEmit(verifyError)
        // Both fields are checked on every change to either, so fixing one can also clear the
        // other's error.
        _newPasswordSubmitEnabled.tryEmit(passwordError == null && verifyError == null)
    }

    /**
     * Sets the new password with the code and signs in with it.
     */
    fun resetPassword() {
        // Values are copied before launching, so edits made while the request runs do not change
        // it.
        val email = email
        val password = newPassword
        val pin = code
        clientScope.launch {
            // The refresh token is derived from the same email and password that are sent in the
            // reset.
            signInResource(passwordRefreshToken(email, password), SkipSignInMethod.password) {
                api.resetPassword(ResetPasswordRequestBody(ACCOUNT_TYPE, email, password, pin))
            }.collect { _resetPasswordResult.emit(it) }
        }
    }

    private companion object {
        const val ACCOUNT_TYPE = "shopper"
        /**
         * Shown whenever the trimmed code fails isValidCode.
         */
        const val INVALID_CODE = "Enter the 6-digit code"
    }
}
