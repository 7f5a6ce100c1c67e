package model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The shopper's Skip balance after a cash code is applied.
 */
@Serializable
data class ShopperSkipBalance(
    @SerialName("skip_balance")
    val skipBalance: Double
)
