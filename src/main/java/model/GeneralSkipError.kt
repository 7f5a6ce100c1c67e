/*
 * Holds a skip error's title, message, instructions and button text. kotlinx can serialize it, and
 * it passes between Android components as a Parcelable that writes those four strings in a fixed
 * order.
 */
package model

import android.os.Parcelable
import kotlinx.serialization.Serializable

@Serializable
data class GeneralSkipError(val title: String, val message: String, val instructions: String, val button: String): SkipError(), Parcelable {
    companion object {
        @JvmField val CREATOR: android.os.Parcelable.Creator<GeneralSkipError> = object : android.os.Parcelable.Creator<GeneralSkipError> {
            override fun createFromParcel(parcel: android.os.Parcel): GeneralSkipError {
                // Reads the strings in the same order writeToParcel writes them, so changing
                // either order swaps fields; a null string throws.
                return GeneralSkipError(parcel.readString()!!, parcel.readString()!!, parcel.readString()!!, parcel.readString()!!)
            }

            override fun newArray(size: Int): Array<GeneralSkipError?> {
                return arrayOfNulls(size)
            }
        }
    }

    override fun writeToParcel(out: android.os.Parcel, flags: Int) {
        out.writeString(title)
        out.writeString(message)
        out.writeString(instructions)
        out.writeString(button)
    }
}
