/*
 * JSON request body that pairs one cart id with the coupon ids to activate.
 */
package model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class ActivateCouponsRequestBody(
    @SerialName("cart_id") val cartId: Int,
    @SerialName("coupon_ids") val couponIds: List<String>
)
