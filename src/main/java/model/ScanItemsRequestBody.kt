/*
 * Serializable request body that pairs a cart id, sent under the key cart_id, with a list of UPC
 * strings.
 */
package model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class ScanItemsRequestBody(
    @SerialName("cart_id") val cartId: Int,
    val upcs: List<String>,
)
