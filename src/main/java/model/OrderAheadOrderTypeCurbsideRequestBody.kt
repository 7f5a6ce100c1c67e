/*
 * Defines the JSON request body for a curbside order-ahead order, mapping snake_case keys to
 * Kotlin properties; vehicle color and type, cart id and order type are required, while make,
 * model and parking info are optional.
 */
package model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * With default Json settings, encodeDefaults is off, so optional fields left at their null default
 * are left out of the encoded body; cartId is a var and can change after construction.
 */
@Serializable
data class OrderAheadOrderTypeCurbsideRequestBody(
    @SerialName("car_color")
    val carColor: OrderAheadVehicleColor,
    @SerialName("car_make")
    val carMake: String? = null,
    @SerialName("car_model")
    val carModel: String? = null,
    @SerialName("car_type")
    val carType: OrderAheadVehicleType,
    @SerialName("cart_id")
    override var cartId: Int,
    @SerialName("order_type")
    override val orderType: SkipOrderType,
    @SerialName("parking_info")
    val parkingInfo: String? = null,
): OrderAheadOrderTypeRequestBody
