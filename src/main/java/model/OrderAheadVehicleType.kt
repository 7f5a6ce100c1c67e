/*
 * Vehicle body types for an order-ahead car, serialized by constant name.
 */
package model

import kotlinx.serialization.Serializable

@Serializable
enum class OrderAheadVehicleType {
    sedan,
    coupe,
    suv,
    convertible,
    truck,
    van,
    wagon,
    motorcycle
}
