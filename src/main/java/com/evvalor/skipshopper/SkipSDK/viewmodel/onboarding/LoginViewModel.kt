/*
 * Turns each sign-in into a ResourceSkip stream. Each login method passes a refresh token, a
 * sign-in method and the API call to signInResource, and every resource that yields is emitted on
 * loginResult. The API is injected through Koin.
 */
package com.evvalor.skipshopper.SkipSDK.viewmodel.onboarding

import com.evvalor.skipshopper.SkipSDK.di.SkipKoinComponent
import com.evvalor.skipshopper.SkipSDK.helpers.network.ResourceSkip
import com.evvalor.skipshopper.SkipSDK.network.SkipApiInterface
import com.evvalor.skipshopper.SkipSDK.viewmodel.CFlow
import com.evvalor.skipshopper.SkipSDK.viewmodel.SkipBaseViewModel
import com.evvalor.skipshopper.SkipSDK.viewmodel.asCommonFlow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.launch
import model.SkipShopperLoginResponse
import model.SkipSignInMethod
import org.koin.core.component.inject

/**
 * Signs a shopper in with email and password, Google or Facebook. A successful sign-in stores the
 * shopper, and the SDK screen moves on from there.
 */
class LoginViewModel : SkipBaseViewModel(), SkipKoinComponent {
    private val api: SkipApiInterface by inject()

    /**
     * No replay: a result is shown once, by the screen visible when it arrives.
     */
    private val _loginResult = MutableSharedFlow<ResourceSkip<SkipShopperLoginResponse>>()
    /**
     * emit waits for current watchers; with no one watching, a result is dropped.
     */
    val loginResult: CFlow<ResourceSkip<SkipShopperLoginResponse>> = _loginResult.asCommonFlow()

    fun login(email: String, password: String) {
        // Password sign-in passes passwordRefreshToken(email, password) as the refresh token,
        // while the token sign-ins below pass the provider token itself.
        signIn(passwordRefreshToken(email, password), SkipSignInMethod.password) {
            api.loginWithPassword(email, password)
        }
    }

    fun loginWithGoogle(token: String) {
        signIn(token, SkipSignInMethod.google) { api.loginWithGoogle(token) }
    }

    fun loginWithFacebook(token: String) {
        signIn(token, SkipSignInMethod.facebook) { api.loginWithFacebook(token) }
    }

    private fun signIn(
        refreshToken: String,
        signInMethod: SkipSignInMethod,
        request: suspend () -> SkipShopperLoginResponse
    ) {
        // Each call launches its own collection, so overlapping sign-ins can interleave their
        // results on loginResult.
        clientScope.launch {
            signInResource(refreshToken, signInMethod, request).collect { _loginResult.emit(it) }
        }
    }
}
