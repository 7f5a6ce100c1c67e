/*
 * Backs two paths to a new signed-in account. On the create-account form, every text change reruns
 * validateEmailAndPassword, which emits each field's error and whether submit is allowed;
 * createAccount then signs up with that email and password. In SDK onboarding, the setCollected
 * calls fill gaps in the host's user, sdkUser gives the merged user, and createPendingShopper
 * first looks for an existing account. Both paths end in signUp, whose resources go out on
 * pendingShopperResult.
 */
package com.evvalor.skipshopper.SkipSDK.viewmodel.onboarding

import com.evvalor.skipshopper.SkipSDK.SkipSDKSettings
import com.evvalor.skipshopper.SkipSDK.di.SkipKoinComponent
import com.evvalor.skipshopper.SkipSDK.helper.randomString
import com.evvalor.skipshopper.SkipSDK.helpers.network.ResourceSkip
import com.evvalor.skipshopper.SkipSDK.network.SkipApiInterface
import com.evvalor.skipshopper.SkipSDK.viewmodel.CFlow
import com.evvalor.skipshopper.SkipSDK.viewmodel.SkipBaseViewModel
import com.evvalor.skipshopper.SkipSDK.viewmodel.asCommonFlow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.launch
import model.ShopperFinishSignupPasswordRequestBody
import model.SkipSDKUser
import model.SkipShopperLoginResponse
import model.SkipSignInMethod
import org.koin.core.component.inject

/**
 * Shared by the screens of the onboarding graph: the create-account form and its checks, and the
 * details collected from the host's user during SDK onboarding. Both end in a new Skip account that
 * is signed in.
 */
class OnboardingViewModelSkip : SkipBaseViewModel(), SkipKoinComponent {
    /**
     * Resolved lazily through Koin on first use.
     */
    private val api: SkipApiInterface by inject()

    /**
     * Trimmed form text, readable from outside; it is the email createAccount signs up with.
     */
    var email: String = ""
        private set
    private var emailVerify = ""
    /**
     * Passwords are kept as typed, unlike the trimmed emails, so spaces count toward length and
     * matching.
     */
    private var password = ""
    private var passwordVerify = ""

    /**
     * Every change emits all four errors (null when the field is fine), even when unchanged, so a
     * field that just got its first text shows its error. replay = 1 re-fills a recreated screen.
     */
    private val _emailFieldError = MutableSharedFlow<String?>(replay = 1)
    val emailFieldError: CFlow<String?> = _emailFieldError.asCommonFlow()

    private val _emailVerifyFieldError = MutableSharedFlow<String?>(replay = 1)
    val emailVerifyFieldError: CFlow<String?> = _emailVerifyFieldError.asCommonFlow()

    private val _passwordFieldError = MutableSharedFlow<String?>(replay = 1)
    val passwordFieldError: CFlow<String?> = _passwordFieldError.asCommonFlow()

    private val _passwordVerifyFieldError = MutableSharedFlow<String?>(replay = 1)
    val passwordVerifyFieldError: CFlow<String?> = _passwordVerifyFieldError.asCommonFlow()

    /**
     * Seeded with false, so submit starts disabled before any text arrives.
     */
    private val _emailPasswordSubmitEnabled = MutableSharedFlow<Boolean>(replay = 1).apply { tryEmit(false) }
    val emailPasswordSubmitEnabled: CFlow<Boolean> = _emailPasswordSubmitEnabled.asCommonFlow()

    /**
     * Details of the host's user collected on the SDK onboarding screens; null while not collected.
     */
    private var collectedEmail: String? = null
    private var collectedFirstName: String? = null
    private var collectedLastName: String? = null
    private var collectedPhoneNumber: String? = null

    /**
     * Sign-up results. SUCCESS with null data: an account already exists for the email, so the
     * shopper signs in to it instead. No replay: shown once by the visible screen.
     */
    private val _pendingShopperResult = MutableSharedFlow<ResourceSkip<SkipShopperLoginResponse?>>()
    val pendingShopperResult: CFlow<ResourceSkip<SkipShopperLoginResponse?>> = _pendingShopperResult.asCommonFlow()

    fun emailFieldTextChanged(text: String) {
        email = text.trim()
        validateEmailAndPassword()
    }

    fun emailVerifyFieldTextChanged(text: String) {
        emailVerify = text.trim()
        validateEmailAndPassword()
    }

    fun passwordFieldTextChanged(text: String) {
        password = text
        validateEmailAndPassword()
    }

    fun passwordVerifyTextChanged(text: String) {
        passwordVerify = text
        validateEmailAndPassword()
    }

    private fun validateEmailAndPassword() {
        val emailError = if (isValidEmail(email)) null else INVALID_EMAIL
        val emailVerifyError = if (emailVerify.equals(email, ignoreCase = true)) null else EMAILS_DO_NOT_MATCH
        val passwordError = if (isValidPassword(password)) null else PASSWORD_TOO_SHORT
        val passwordVerifyError = if (passwordVerify == password) null else PASSWORDS_DO_NOT_MATCH
        // tryEmit does not suspend, so text callbacks can validate without a coroutine.
        _emailFieldError.tryEmit(emailError)
        _emailVerifyFieldError.tryEmit(emailVerifyError)
        _passwordFieldError.tryEmit(passwordError)
        _passwordVerifyFieldError.tryEmit(passwordVerifyError)
        _emailPasswordSubmitEnabled.tryEmit(
            emailError == null && emailVerifyError == null && passwordError == null && passwordVerifyError == null
        )
    }

    /**
     * True when the host's email is missing, blank or fails isValidEmail, so the screen must ask
     * for it.
     */
    fun shouldRequestEmail(user: SkipSDKUser): Boolean = user.email.isNullOrBlank() || !isValidEmail(user.email)

    /**
     * If either name is missing or blank, both are asked for together.
     */
    fun shouldRequestName(user: SkipSDKUser): Boolean = user.firstName.isNullOrBlank() || user.lastName.isNullOrBlank()

    fun shouldRequestPhoneNumber(user: SkipSDKUser): Boolean =
        user.phoneNumber.isNullOrBlank() || !isValidPhoneNumber(user.phoneNumber)

    /**
     * A collected value wins over the host's in sdkUser, even when it is empty after trimming.
     */
    fun setCollectedEmail(email: String) {
        collectedEmail = email.trim()
    }

    fun setCollectedName(firstName: String, lastName: String) {
        collectedFirstName = firstName.trim()
        collectedLastName = lastName.trim()
    }

    fun setCollectedPhoneNumber(phoneNumber: String) {
        collectedPhoneNumber = phoneNumber.trim()
    }

    /**
     * The host's user with what was collected so far filled in.
     */
    val sdkUser: SkipSDKUser
        get() {
            // The configured user may be null, in which case only collected values fill the
            // result. Fields fall back one by one: with only the phone collected, the names and
            // email still come from the host.
            val user = SkipSDKSettings.config.skipSDKUser
            return SkipSDKUser(
                collectedFirstName ?: user?.firstName,
                collectedLastName ?: user?.lastName,
                collectedEmail ?: user?.email,
                collectedPhoneNumber ?: user?.phoneNumber
            )
        }

    /**
     * SDK onboarding: signs in to the existing account for the user's email (SUCCESS without data),
     * or creates the account with a random password nobody types and signs it in.
     */
    fun createPendingShopper(user: SkipSDKUser) {
        // Uses a 15-character random password (SDK_PASSWORD_LENGTH) and turns the existing-account
        // check on.
        signUp(user, randomString(SDK_PASSWORD_LENGTH), checkExisting = true)
    }

    /**
     * Create account, step 2: the account for the email and password of step 1.
     */
    fun createAccount(firstName: String, lastName: String, phoneNumber: String) {
        // The email comes from the form's first step, not from these arguments; a blank phone is
        // sent as null in signUp.
        signUp(SkipSDKUser(firstName.trim(), lastName.trim(), email, phoneNumber.trim()), password, checkExisting = false)
    }

    private fun signUp(user: SkipSDKUser, password: String, checkExisting: Boolean) {
        // A null email becomes empty here and is used that way in the lookup and the refresh
        // token.
        val email = user.email?.trim() ?: ""
        clientScope.launch {
            if (checkExisting) {
                // Only this path emits its own loading, before the lookup.
                _pendingShopperResult.emit(ResourceSkip.loading(null))
                try {
                    // Reads the email field of the lookup as a Boolean; true returns before any
                    // account is created.
                    if (api.checkIfShopperExists(email, null).email) {
                        _pendingShopperResult.emit(ResourceSkip.success(null))
                        return@launch
                    }
                } catch (e: Exception) {
                    // The sign-up below reports what went wrong.
                }
            }
            // The refresh token is built from the same email and password the account is finished
            // with.
            signInResource(passwordRefreshToken(email, password), SkipSignInMethod.password) {
                // The two calls run in order: if creating the pending shopper throws,
                // finishPendingShopper is never called.
                val pendingShopper = api.createPendingShopper(
                    email,
                    user.firstName,
                    user.lastName,
                    user.phoneNumber?.takeIf { it.isNotBlank() }
                ).pendingShopper
                api.finishPendingShopper(
                    ShopperFinishSignupPasswordRequestBody(password = password, pendingShopperId = pendingShopper.id)
                )
            }.collect { _pendingShopperResult.emit(it) }
        }
    }

    /**
     * Holds the messages shown under the email fields and the random password length used by
     * createPendingShopper.
     */
    internal companion object {
        const val INVALID_EMAIL = "Enter a valid email address"
        const val EMAILS_DO_NOT_MATCH = "The emails don't match"
        const val SDK_PASSWORD_LENGTH = 15
    }
}
