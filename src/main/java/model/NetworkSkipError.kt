/*
 * Lets a request failure travel in a Parcel, for example inside a Bundle, with describeContents
 * inherited from SkipError. writeToParcel and CREATOR must keep the same order: title, error,
 * status code, button.
 */
package model

import android.os.Parcel
import android.os.Parcelable

/**
 * A failed request: the alert shows the title, the server's error and the button text.
 */
class NetworkSkipError(
    val title: String,
    val error: ResponseError,
    val statusCode: Int,
    val button: String
) : SkipError(), Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(title)
        // The concrete error class is written too, so its own CREATOR reads it back.
        parcel.writeParcelable(error, flags)
        parcel.writeInt(statusCode)
        parcel.writeString(button)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<NetworkSkipError> = object : Parcelable.Creator<NetworkSkipError> {
            // Fields are read in the order writeToParcel wrote them; changing one side without the
            // other reads later fields from the wrong position.
            override fun createFromParcel(parcel: Parcel): NetworkSkipError {
                // The class loader of ResponseError lets readParcelable load the concrete error
                // class that writeParcelable recorded.
                return NetworkSkipError(
                    parcel.readString()!!,
                    parcel.readParcelable<ResponseError>(ResponseError::class.java.classLoader)!!,
                    parcel.readInt(),
                    parcel.readString()!!
                )
            }

            override fun newArray(size: Int): Array<NetworkSkipError?> = arrayOfNulls(size)
        }
    }
}
