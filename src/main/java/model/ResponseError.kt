package model

import android.os.Parcel
import android.os.Parcelable
import kotlinx.serialization.Serializable

/**
 * Open so error subclasses can add fields; each subclass must supply its own CREATOR and
 * writeToParcel.
 */
@Serializable
open class ResponseError(): Parcelable {
    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ResponseError> = object : Parcelable.Creator<ResponseError> {
            override fun createFromParcel(parcel: Parcel): ResponseError? {
                // Skip the marker value written by writeToParcel
                parcel.readInt()
                return ResponseError()
            }

            override fun newArray(size: Int): Array<ResponseError?> {
                return arrayOfNulls(size)
            }
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * The subclass shown overrides this without calling super, so its parcels carry no marker.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // The class has no fields, so only a marker value is written
        parcel.writeInt(1)
    }
}
