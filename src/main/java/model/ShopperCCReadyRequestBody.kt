/*
 * Serializable request body whose three fields are written under the snake_case JSON keys set by
 * SerialName.
 */
package model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class ShopperCCReadyRequestBody(
    @SerialName("cart_id")
    val cartId: Int,
    @SerialName("needs_assistance")
    val needsAssistance: Boolean,
    @SerialName("payment_method_id")
    val paymentMethodId: Int
)
