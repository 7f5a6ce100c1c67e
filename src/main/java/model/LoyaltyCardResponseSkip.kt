/*
 * Response wrapping one loyalty card under the key loyalty_card.
 */
package model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class LoyaltyCardResponseSkip(
    @SerialName("loyalty_card")
    val loyaltyCard: LoyaltyCardSkip
)
