package model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Readies a cart that the host app pays for.
 */
@Serializable
data class ShopperThirdPartyReadyRequestBody(
    @SerialName("cart_id")
    val cartId: Int,
    @SerialName("needs_assistance")
    val needsAssistance: Boolean
)
