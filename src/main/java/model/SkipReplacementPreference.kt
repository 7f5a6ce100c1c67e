/*
 * Constants serialize under their own names, so the JSON carries cancel_cart or remove_item.
 */
package model

import kotlinx.serialization.Serializable

/**
 * What to do when an ordered item is unavailable.
 */
@Serializable
enum class SkipReplacementPreference {
    cancel_cart,
    remove_item
}
