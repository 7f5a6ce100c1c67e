package com.evvalor.skipshopper.SkipSDK.viewmodel.onboarding

import com.evvalor.skipshopper.SkipSDK.SDKFunctions.updateLocalShopper
import com.evvalor.skipshopper.SkipSDK.SkipSDK
import com.evvalor.skipshopper.SkipSDK.helpers.encodeBase64
import com.evvalor.skipshopper.SkipSDK.helpers.network.NetworkOnlyResource
import com.evvalor.skipshopper.SkipSDK.helpers.network.ResourceSkip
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
    object : NetworkOnlyResource<SkipShopperLoginResponse>() {
        override suspend fun fetchFromNetwork(): SkipShopperLoginResponse = request()

        override suspend fun saveNetworkResult(item: SkipShopperLoginResponse) {
            SkipSDK.updateLocalShopper(item, refreshToken, signInMethod)
        }
    }.asFlow()

/**
 * The refresh token of a password sign-in: base64 of "email:password".
 */
internal fun passwordRefreshToken(email: String, password: String): String = "$email:$password".encodeBase64()
