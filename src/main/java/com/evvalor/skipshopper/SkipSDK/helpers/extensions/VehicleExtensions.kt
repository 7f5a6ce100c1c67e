/*
 * Turns the car details of curbside and drive-through info into an OrderAheadVehicle through one
 * shared builder. Enum names match case-insensitively. Make and model are joined with a space, so
 * a null make leaves just the model and both null give an empty string.
 */
package com.evvalor.skipshopper.SkipSDK.helpers.extensions

import model.OrderAheadVehicle
import model.OrderAheadVehicleColor
import model.OrderAheadVehicleType
import model.SkipCurbsideInfo
import model.SkipDriveThruInfo

/**
 * A vehicle built from a cart's order-ahead details; it has no local id (-1). Unknown colors become
 * "other", unknown types "sedan".
 */
private fun vehicleOf(carType: String, carColor: String, carMake: String?, carModel: String?) =
    OrderAheadVehicle(
        localId = -1,
        type = OrderAheadVehicleType.values().firstOrNull { it.name.equals(carType, ignoreCase = true) }
            ?: OrderAheadVehicleType.sedan,
        color = OrderAheadVehicleColor.values().firstOrNull { it.name.equals(carColor, ignoreCase = true) }
            ?: OrderAheadVehicleColor.other,
        makeAndModel = listOfNotNull(carMake, carModel).joinToString(" ")
    )

fun SkipCurbsideInfo.convertToVehicle(): OrderAheadVehicle = vehicleOf(carType, carColor, carMake, carModel)

fun SkipDriveThruInfo.convertToVehicle(): OrderAheadVehicle = vehicleOf(carType, carColor, carMake, carModel)
