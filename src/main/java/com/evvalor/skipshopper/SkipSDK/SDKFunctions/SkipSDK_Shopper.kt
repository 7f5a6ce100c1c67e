/*
 * Writes a login response into local storage. The token goes into the database first. The
 * authentication read back from it is then copied into SkipSDK.authentication and the Koin
 * SkipAuthenticationWrapper, and the shopper row is written last.
 */
package com.evvalor.skipshopper.SkipSDK.SDKFunctions

import com.evvalor.skipshopper.SkipSDK.SkipSDK
import com.evvalor.skipshopper.SkipSDK.di.SkipAuthenticationWrapper
import model.SkipAuthentication
import model.SkipShopperLoginResponse
import model.SkipSignInMethod
import org.koin.core.component.get

/**
 * Stores the signed-in shopper and their token. refreshToken is what signs in again with
 * signInMethod: the provider token, or base64 "email:password" for password sign-in.
 */
fun SkipSDK.updateLocalShopper(response: SkipShopperLoginResponse, refreshToken: String, signInMethod: SkipSignInMethod) {
    database.createSkipAuthentication(response.tokenInfo, refreshToken, signInMethod)
    // Both mirrors hold the token before the shopper row that the activity waits for is written
    authentication.value = database.getSkipAuthentication()
    get<SkipAuthenticationWrapper>().authentication.value = authentication.value
    database.createShopper(response.shopper)
}

/**
 * After a token refresh: keeps the refresh token and sign-in method of the current authentication.
 */
fun updateLocalShopper(sdk: SkipSDK, response: SkipShopperLoginResponse, authentication: SkipAuthentication) {
    // Passes the current refreshToken and signInMethod through unchanged, so only the token info
    // and shopper change.
    sdk.updateLocalShopper(response, authentication.refreshToken, authentication.signInMethod)
}
