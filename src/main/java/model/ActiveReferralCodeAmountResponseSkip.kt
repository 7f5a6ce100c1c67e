/*
 * Holds a JSON response whose only field, amount, arrives as a string.
 */
package model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class ActiveReferralCodeAmountResponseSkip(
    @SerialName("amount") val amount: String,
)
