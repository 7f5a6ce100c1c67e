package model

/**
 * A vehicle saved on the device for curbside and drive-thru orders.
 */
data class OrderAheadVehicle(
    val localId: Int,
    val type: OrderAheadVehicleType,
    val color: OrderAheadVehicleColor,
    val makeAndModel: String
)
