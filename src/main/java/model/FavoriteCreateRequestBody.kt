/*
 * Body that creates a favorite; it has no id, because the saved copy returns one.
 */
package model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class FavoriteCreateRequestBody(
    val items: List<QuickyItemSkip>,
    val name: String,
    @SerialName("retailer_id")
    val retailerId: Int
)
