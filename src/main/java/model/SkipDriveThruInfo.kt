package model

import android.os.Parcelable
import kotlinx.parcelize.Parcelize
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/// Contains information about a customer's current vehicle
@Parcelize
@Serializable
data class SkipDriveThruInfo internal constructor(
    /// The color of the vehicle
    @SerialName("car_color")
    val carColor: String,
    /// The make of the vehicle
    @SerialName("car_make")
    val carMake: String? = null,
    /// The model of the vehicle
    @SerialName("car_model")
    val carModel: String? = null,
    /// The type of the vehicle, sedan, pickup, etc
    @SerialName("car_type")
    val carType: String
) : Parcelable
