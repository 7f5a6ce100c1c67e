package model

import kotlinx.serialization.Serializable

/**
 * Type of an action on a cart; the same values as the add_action request types.
 */
@Serializable
enum class ActionType {
    help,
    add_product,
    price_change
}
