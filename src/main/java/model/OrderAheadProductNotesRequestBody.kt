/*
 * Request body that sends a cart id and a list of product notes, serialized with the JSON keys
 * cart_id and product_notes.
 */
package model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class OrderAheadProductNotesRequestBody(
    @SerialName("cart_id") var cartId: Int,
    @SerialName("product_notes") var productNotes: List<ProductNoteSkip>
)
