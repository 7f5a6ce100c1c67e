package model

/**
 * The host's shopper; any missing detail is collected during SDK onboarding.
 */
data class SkipSDKUser(
    val firstName: String?,
    val lastName: String?,
    val email: String?,
    val phoneNumber: String?
)
