/*
 * Kitchen availability; SerialName maps each upper-case constant to a lower-case wire string, e.g.
 * notes_required.
 */
package model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
enum class KitchenAvailabilitySkip {
    @SerialName("available") AVAILABLE,
    @SerialName("notes_required") NOTES_REQUIRED,
    @SerialName("unavailable") UNAVAILABLE
}
