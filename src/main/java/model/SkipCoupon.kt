/*
 * Holds a cart coupon that kotlinx.serialization decodes from snake_case keys such as image_url
 * and that can also be passed between Android components as a Parcelable. writeToParcel and the
 * CREATOR must handle fields in the same order, because a Parcel keeps no field names.
 */
package model

import android.os.Parcel
import android.os.Parcelable
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class SkipCoupon(
    val amount: Double,
    val description: String? = null,
    val id: String? = null,
    @SerialName("image_url")
    val imageUrl: String? = null,
    @SerialName("item_code")
    val itemCode: String? = null,
    @SerialName("max_quantity")
    val maxQuantity: Int,
    val optional: Boolean,
    val quantity: Int,
    val status: SkipCouponStatus,
    val title: String
) : Parcelable, SkipCartItemToDisplay {
    override fun describeContents(): Int {
        return 0
    }

    /**
     * Writes the Boolean as 1 or 0 and the status as its enum name; reordering any write without
     * matching the reads below misaligns every later field.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeDouble(amount)
        parcel.writeString(description)
        parcel.writeString(id)
        parcel.writeString(imageUrl)
        parcel.writeString(itemCode)
        parcel.writeInt(maxQuantity)
        parcel.writeInt(if (optional) 1 else 0)
        parcel.writeInt(quantity)
        parcel.writeString(status.name)
        parcel.writeString(title)
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<SkipCoupon> {
            override fun createFromParcel(parcel: Parcel): SkipCoupon {
                // Reads mirror the writes; status and title use !!, so a null there throws, and
                // valueOf throws if the name matches no SkipCouponStatus constant.
                return SkipCoupon(
                    amount = parcel.readDouble(),
                    description = parcel.readString(),
                    id = parcel.readString(),
                    imageUrl = parcel.readString(),
                    itemCode = parcel.readString(),
                    maxQuantity = parcel.readInt(),
                    optional = parcel.readInt() != 0,
                    quantity = parcel.readInt(),
                    status = SkipCouponStatus.valueOf(parcel.readString()!!),
                    title = parcel.readString()!!,
                )
            }

            override fun newArray(size: Int): Array<SkipCoupon?> = arrayOfNulls(size)
        }
    }

}
