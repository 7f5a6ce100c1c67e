/*
 * How an order is handed over; JSON uses the @SerialName strings, not the constant names.
 */
package model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
enum class SkipOrderType {
    @SerialName("curbside") CURBSIDE,
    @SerialName("drive_thru") DRIVE_THRU,
    @SerialName("pickup") PICKUP
}
