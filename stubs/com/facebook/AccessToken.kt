// Stand-in for the Facebook SDK's AccessToken (Facebook Login).
package com.facebook

/**
 * Holds only the token, unlike the SDK's AccessToken, which also carries user and expiry.
 */
class AccessToken(val token: String)
