/*
 * Holds an error response with help and path text; JSON decoding fills message from the "error"
 * key, and the object crosses Android component boundaries as a Parcelable.
 */
package model

import android.os.Parcel
import android.os.Parcelable
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
class ResponseErrorHelpPath(
    @SerialName("error")
    val message: String,
    val help: String,
    val path: String
) : ResponseError(), Parcelable {

    /**
     * Field order here must match the reads in createFromParcel: message, help, then path.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(message)
        parcel.writeString(help)
        parcel.writeString(path)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ResponseErrorHelpPath> = object : Parcelable.Creator<ResponseErrorHelpPath> {
            // A null string read from the parcel throws here.
            override fun createFromParcel(parcel: Parcel) = ResponseErrorHelpPath(
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!
            )

            override fun newArray(size: Int): Array<ResponseErrorHelpPath?> =
                arrayOfNulls(size)
        }
    }
}
