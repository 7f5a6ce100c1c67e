/*
 * Holds an error response with a code, decoded from the JSON keys "error" and "error_code", and
 * passed between Android components as a Parcelable.
 */
package model

import android.os.Parcel
import android.os.Parcelable
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
class ResponseErrorWithCode(
    @SerialName("error")
    val message: String,
    @SerialName("error_code")
    val errorCode: String
) : ResponseError(), Parcelable {

    /**
     * Writes message before errorCode; createFromParcel reads in that order, so swapping either
     * side swaps the values.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(message)
        parcel.writeString(errorCode)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ResponseErrorWithCode> = object : Parcelable.Creator<ResponseErrorWithCode> {
            // A null string for either field throws.
            override fun createFromParcel(parcel: Parcel) = ResponseErrorWithCode(
                parcel.readString()!!,
                parcel.readString()!!
            )

            override fun newArray(size: Int): Array<ResponseErrorWithCode?> =
                arrayOfNulls(size)
        }
    }
}
