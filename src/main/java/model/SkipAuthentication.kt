package model

/**
 * The signed-in shopper's tokens; the refresh token signs in again with signInMethod.
 */
data class SkipAuthentication(
    val token: String,
    val refreshToken: String,
    val expiration: String,
    val signInMethod: SkipSignInMethod
)
