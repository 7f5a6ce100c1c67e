/*
 * Holds a start and end time string that can be decoded from snake_case JSON and passed between
 * Android components as a Parcelable.
 */
package model

import android.os.Parcel
import android.os.Parcelable
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class SkipHours(
    @SerialName("end_time")
    val endTime: String,
    @SerialName("start_time")
    val startTime: String
) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        // The order is endTime then startTime, and createFromParcel reads the values back by
        // position in that same order, so both must change together.
        out.writeString(endTime)
        out.writeString(startTime)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<SkipHours> = object : Parcelable.Creator<SkipHours> {
            override fun createFromParcel(parcel: Parcel): SkipHours {
                return SkipHours(parcel.readString()!!, parcel.readString()!!)
            }

            override fun newArray(size: Int): Array<SkipHours?> {
                return arrayOfNulls(size)
            }
        }
    }
}
