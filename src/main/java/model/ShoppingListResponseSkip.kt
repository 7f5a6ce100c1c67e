/*
 * Wraps a shopping list, read from and written to the JSON key shopping_list.
 */
package model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class ShoppingListResponseSkip(
    @SerialName("shopping_list")
    val shoppingList: ShoppingListSkip
)
