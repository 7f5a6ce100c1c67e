/*
 * Request body carrying a spend flag, with cartId written to and read from JSON under the key
 * cart_id.
 */
package model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class ToggleWalletSpendRequestBody(
    @SerialName("cart_id")
    val cartId: Int,
    val spend: Boolean
)
