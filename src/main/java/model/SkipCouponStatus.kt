/*
 * Coupon states, with the wire strings active and inactive.
 */
package model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
enum class SkipCouponStatus {
    @SerialName("active") ACTIVE,
    @SerialName("inactive") INACTIVE
}
