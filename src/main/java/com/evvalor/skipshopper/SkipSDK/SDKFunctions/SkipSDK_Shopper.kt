package com.evvalor.skipshopper.SkipSDK.SDKFunctions

import com.evvalor.skipshopper.SkipSDK.SkipSDK
import model.SkipAuthentication
import model.SkipShopperLoginResponse
import model.SkipSignInMethod

/**
 * Stores the signed-in shopper and their token. refreshToken is what signs in again with
 * signInMethod: the provider token, or base64 "email:password" for password sign-in.
 */
fun SkipSDK.updateLocalShopper(response: SkipShopperLoginResponse, refreshToken: String, signInMethod: SkipSignInMethod) {
    database.createShopper(response.shopper)
    database.createSkipAuthentication(response.tokenInfo, refreshToken, signInMethod)
}

/**
 * After a token refresh: keeps the refresh token and sign-in method of the current authentication.
 */
fun updateLocalShopper(sdk: SkipSDK, response: SkipShopperLoginResponse, authentication: SkipAuthentication) {
    sdk.updateLocalShopper(response, authentication.refreshToken, authentication.signInMethod)
}
