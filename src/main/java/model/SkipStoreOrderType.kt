/*
 * The order types a store offers; it uses the same wire names as SkipOrderType but is a separate
 * type.
 */
package model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
enum class SkipStoreOrderType {
    @SerialName("curbside") CURBSIDE,
    @SerialName("drive_thru") DRIVE_THRU,
    @SerialName("pickup") PICKUP
}
