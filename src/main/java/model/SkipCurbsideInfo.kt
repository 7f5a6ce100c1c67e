package model

import android.os.Parcelable
import kotlinx.parcelize.Parcelize
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/// The customer's vehicle for a curbside order, and where it is parked
@Parcelize
@Serializable
data class SkipCurbsideInfo(
    @SerialName("car_color")
    val carColor: String,
    @SerialName("car_make")
    val carMake: String? = null,
    @SerialName("car_model")
    val carModel: String? = null,
    @SerialName("car_type")
    val carType: String,
    @SerialName("parking_info")
    val parkingInfo: String? = null
) : Parcelable
