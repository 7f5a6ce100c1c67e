/*
 * Serializable request body holding a name, QuickyItemSkip items and quickyId, written under the
 * JSON key quicky_id.
 */
package model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class FavoriteUpdateRequestBody (
    val items: List<QuickyItemSkip>,
    val name: String,
    @SerialName("quicky_id")    val quickyId: Int
)
