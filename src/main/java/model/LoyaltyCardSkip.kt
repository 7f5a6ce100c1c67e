/*
 * Models one loyalty card as it arrives in JSON, mapping the snake_case keys onto properties, and
 * lets Android pass it between components as a Parcel. writeToParcel and CREATOR.createFromParcel
 * must handle the eight fields in the same order and with the same types, or every later field is
 * read from the wrong slot.
 */
package model

import android.os.Parcel
import android.os.Parcelable
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class LoyaltyCardSkip(
    @SerialName("customer_id")
    val customerId: String,
    
    @SerialName("id")
    val id: Int,
    
    @SerialName("loyalty_image_url")
    val loyaltyImageUrl: String? = null,
    
    @SerialName("loyalty_level")
    val loyaltyLevel: Int,
    
    @SerialName("loyalty_program")
    val loyaltyProgram: String,
    
    @SerialName("member_id")
    val memberId: String? = null,
    
    @SerialName("phone_number")
    val phoneNumber: String,
    
    @SerialName("retailer_id")
    val retailerId: Int
) : Parcelable {
    /**
     * Zero, since no field holds a file descriptor.
     */
    override fun describeContents() = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(customerId)
        parcel.writeInt(id)
        parcel.writeString(loyaltyImageUrl)
        parcel.writeInt(loyaltyLevel)
        parcel.writeString(loyaltyProgram)
        parcel.writeString(memberId)
        parcel.writeString(phoneNumber)
        parcel.writeInt(retailerId)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<LoyaltyCardSkip> = object : Parcelable.Creator<LoyaltyCardSkip> {
            // Reads in exactly the order writeToParcel wrote. The !! on customerId, loyaltyProgram
            // and phoneNumber throws if the parcel holds null in those slots.
            override fun createFromParcel(parcel: Parcel) = LoyaltyCardSkip(
                customerId = parcel.readString()!!,
                id = parcel.readInt(),
                loyaltyImageUrl = parcel.readString(),
                loyaltyLevel = parcel.readInt(),
                loyaltyProgram = parcel.readString()!!,
                memberId = parcel.readString(),
                phoneNumber = parcel.readString()!!,
                retailerId = parcel.readInt()
            )

            override fun newArray(size: Int): Array<LoyaltyCardSkip?> = arrayOfNulls(size)
        }
    }
}
