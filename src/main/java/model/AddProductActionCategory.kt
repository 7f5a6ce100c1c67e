/*
 * Categories of an add-product action, serialized by their lower-case constant names.
 */
package model

import kotlinx.serialization.Serializable

@Serializable
enum class AddProductActionCategory {
    grocery,
    produce,
    deli,
    bakery,
    other
}
