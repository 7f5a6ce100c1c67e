/*
 * Serializable body holding only the cart id and order type.
 */
package model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Both keys are required when decoding.
 */
@Serializable
data class OrderAheadOrderTypePickupRequestBody (
    @SerialName("cart_id")   override var cartId: Int,
    @SerialName("order_type")   override val orderType: SkipOrderType,
): OrderAheadOrderTypeRequestBody
