package com.evvalor.skipshopper.SkipSDK.viewmodel.onboarding

import com.evvalor.skipshopper.SkipSDK.SDKFunctions.updateLocalShopper
import com.evvalor.skipshopper.SkipSDK.SkipSDK
import com.evvalor.skipshopper.SkipSDK.helpers.encodeBase64
import com.evvalor.skipshopper.SkipSDK.helpers.network.ResourceSkip
import com.evvalor.skipshopper.SkipSDK.helpers.network.networkRequest
import kotlinx.coroutines.flow.Flow
import model.SkipShopperLoginResponse
import model.SkipSignInMethod

/**
 * Runs a request that signs a shopper in and, on success, stores the shopper and its authentication,
 * which signs the SDK in. refreshToken is what signs in again with signInMethod.
 */
internal fun signInResource(
    refreshToken: String,
    signInMethod: SkipSignInMethod,
    request: suspend () -> SkipShopperLoginResponse
): Flow<ResourceSkip<SkipShopperLoginResponse>> =
    networkRequest(save = { item -> SkipSDK.updateLocalShopper(item, refreshToken, signInMethod) }, call = request)

/**
 * The refresh token of a password sign-in: base64 of "email:password".
 */
internal fun passwordRefreshToken(email: String, password: String): String = "$email:$password".encodeBase64()
