/*
 * Serializable request body pairing vehicle details with the cart id and order type, under
 * snake_case keys.
 */
package model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Make and model default to null, so only they may be absent when decoding.
 */
@Serializable
data class OrderAheadOrderTypeDriveThruRequestBody (
    @SerialName("car_color")   val carColor: OrderAheadVehicleColor,
    @SerialName("car_make")    val carMake: String? = null,
    @SerialName("car_model")   val carModel: String? = null,
    @SerialName("car_type")   val carType: OrderAheadVehicleType,

    @SerialName("cart_id")   override var cartId: Int,
    @SerialName("order_type")   override val orderType: SkipOrderType,
): OrderAheadOrderTypeRequestBody
