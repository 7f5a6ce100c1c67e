/*
 * Serializable request body that pairs a cart id, sent under the key cart_id, with a list of
 * ItemCodeQuantitySkip entries.
 */
package model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class SetItemsRequestBody(
    @SerialName("cart_id") val cartId: Int,
    val items: List<ItemCodeQuantitySkip>,
)
