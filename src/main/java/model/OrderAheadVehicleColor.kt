/*
 * Vehicle colors for an order-ahead car, serialized by constant name.
 */
package model

import kotlinx.serialization.Serializable

@Serializable
enum class OrderAheadVehicleColor {
    white,
    silver,
    grey,
    black,
    red,
    blue,
    green,
    gold,
    brown,
    other
}
