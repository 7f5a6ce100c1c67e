/*
 * Holds an error response made of a single message, decoded from JSON under the key "message" and
 * passed between Android components as a Parcelable.
 */
package model

import android.os.Parcel
import android.os.Parcelable
import kotlinx.serialization.Serializable

@Serializable
class ResponseErrorMessage constructor(
    val message: String
) : ResponseError(), Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(message)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ResponseErrorMessage> = object : Parcelable.Creator<ResponseErrorMessage> {
            // Reads back the one string writeToParcel wrote; a null value throws.
            override fun createFromParcel(parcel: Parcel) = ResponseErrorMessage(
                parcel.readString()!!
            )

            override fun newArray(size: Int): Array<ResponseErrorMessage?> =
                arrayOfNulls(size)
        }
    }
}
