/*
 * Wraps the JSON object whose loyalty_cards array holds the cards.
 */
package model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class LoyaltyCardsResponseSkip(
    @SerialName("loyalty_cards")
    val loyaltyCards: List<LoyaltyCardSkip>
)
