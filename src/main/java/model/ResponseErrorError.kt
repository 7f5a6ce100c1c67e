/*
 * Holds a single error message, taken from the serialized "error" key, as a subtype of
 * ResponseError, and sends it through a Parcel as one string.
 */
package model

import android.os.Parcel
import android.os.Parcelable
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
class ResponseErrorError (
    @SerialName("error") val message: String
): ResponseError(), Parcelable {
    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ResponseErrorError> = object : Parcelable.Creator<ResponseErrorError> {
            override fun createFromParcel(parcel: Parcel): ResponseErrorError? {
                // A null string read from the parcel makes the !! throw.
                return ResponseErrorError(
                    parcel.readString()!!
                )
            }

            override fun newArray(size: Int): Array<ResponseErrorError?> {
                return arrayOfNulls(size)
            }
        }
    }

    /**
     * Writes only the message and not the parent's marker int, so it matches createFromParcel,
     * which reads one string.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(message)
    }
}
