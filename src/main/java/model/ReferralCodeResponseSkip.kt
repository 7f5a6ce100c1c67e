/*
 * Response wrapping a referral code string under the key referral_code.
 */
package model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class ReferralCodeResponseSkip(
    @SerialName("referral_code")
    val referralCode: String
)
