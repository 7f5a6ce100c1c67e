package model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Represents the JSON object returned from the Skip API representing all shopping lists.
 */
@Serializable
data class AllShoppingListsResponseSkip(@SerialName("shopping_lists") val shoppingLists: List<ShoppingListSkip>)
