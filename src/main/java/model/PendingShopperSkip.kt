/*
 * Holds a shopper's id, name, email and phone number, read from JSON with snake_case keys and
 * passed between Android components as a Parcel. writeToParcel and CREATOR share one fixed field
 * order, so they must change together.
 */
package model

import android.os.Parcel
import android.os.Parcelable
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class PendingShopperSkip(
    var email: String,
    @SerialName("first_name")
    var firstName: String,
    var id: Int,
    @SerialName("last_name")
    var lastName: String,
    @SerialName("phone_number")
    var phoneNumber: String
): Parcelable {
    companion object {
       @JvmField
        val CREATOR : Parcelable.Creator<PendingShopperSkip> = object : Parcelable.Creator<PendingShopperSkip> {
            override fun createFromParcel(parcel: Parcel): PendingShopperSkip {
                return PendingShopperSkip(
                    email = parcel.readString(),
                    firstName = parcel.readString(),
                    id = parcel.readInt(),
                    lastName = parcel.readString(),
                    phoneNumber = parcel.readString()
                )
            }

            override fun newArray(size: Int): Array<PendingShopperSkip?> {
                return arrayOfNulls(size)
            }
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Writes email, first name, id, last name and phone in that order. createFromParcel reads them
     * back by position, so reordering either side shifts each later value into the wrong field.
     */
    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(email)
        out.writeString(firstName)
        out.writeInt(id)
        out.writeString(lastName)
        out.writeString(phoneNumber)
    }
}
