/*
 * Kinds of cart item; each upper-case constant maps to a lower-case wire string, e.g.
 * price_embedded.
 */
package model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
enum class SkipCartItemType {
    @SerialName("unit") UNIT,
    @SerialName("price_embedded") PRICE_EMBEDDED,
    @SerialName("weighted") WEIGHTED,
    @SerialName("linked") LINKED
}
