/*
 * Sealed, so a when expression over it must cover all three ways of identifying the member.
 */
package model

/**
 * The host's loyalty account, linked to the retailer at launch.
 */
sealed class SkipSDKLoyaltyInfo {
    class memberId(val id: String) : SkipSDKLoyaltyInfo()

    class phoneNumber(val phone: String) : SkipSDKLoyaltyInfo()

    class usernamePassword(val username: String, val password: String) : SkipSDKLoyaltyInfo()
}
