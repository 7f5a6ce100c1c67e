/*
 * Serializable shopping list with an integer id, name, entries, and a last_modified value kept as
 * a plain string.
 */
package model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class ShoppingListSkip(
    val id: Int,
    val items: List<ShoppingListItemSkip>,
    @SerialName("last_modified")
    val lastModified: String,
    val name: String
)
