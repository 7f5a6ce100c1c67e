/*
 * Holds one payment method record that kotlinx.serialization can decode, with the JSON key
 * retailer_id mapped to retailerId. The same record can also be passed between Android components
 * as a Parcelable. writeToParcel and CREATOR handle the four fields in one fixed order.
 */
package model

import android.os.Parcel
import android.os.Parcelable
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class ZiplinePaymentMethodSkip(
    override val description: String,
    val email: String,
    override val id: Int,
    @SerialName("retailer_id")
    val retailerId: Int,
) : Parcelable, PaymentMethodParentSkip {
    override fun describeContents(): Int {
        return 0
    }

    /**
     * The order of fields here is the parcel format: createFromParcel reads two strings and then
     * two ints, so reordering either side mixes up the values.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(description)
        parcel.writeString(email)
        parcel.writeInt(id)
        parcel.writeInt(retailerId)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ZiplinePaymentMethodSkip> =
            object : Parcelable.Creator<ZiplinePaymentMethodSkip> {
                override fun createFromParcel(parcel: Parcel): ZiplinePaymentMethodSkip {
                    // If the parcel yields a null string, the !! throws here instead of building a
                    // record.
                    return ZiplinePaymentMethodSkip(
                        parcel.readString()!!,
                        parcel.readString()!!,
                        parcel.readInt(),
                        parcel.readInt()
                    )
                }

                override fun newArray(size: Int): Array<ZiplinePaymentMethodSkip?> {
                    return arrayOfNulls(size)
                }
            }
    }
}
