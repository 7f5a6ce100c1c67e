/*
 * Serializable record of one shopping list entry: its name and a mutable completed flag.
 */
package model

import kotlinx.serialization.Serializable

@Serializable
data class ShoppingListItemSkip(
    var completed: Boolean,
    val name: String
)
