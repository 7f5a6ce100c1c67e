/*
 * A cart action that is both decoded from JSON and parceled by hand, so writeToParcel and CREATOR
 * must stay in step field for field. The action type is written as its enum name and restored with
 * valueOf, so renaming an AddActionRequestType constant breaks reading parcels written under the
 * old name.
 */
package model

import android.os.Parcel
import android.os.Parcelable
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * An open request on a cart, e.g. a price check on one item with the shopper's suggested price.
 */
@Serializable
data class SkipCartAction(
    val id: String,
    @SerialName("action_type")
    val actionType: ActionType,
    @SerialName("item_code")
    val itemCode: String? = null,
    @SerialName("suggested_price")
    val suggestedPrice: Double? = null
) : Parcelable {
    override fun describeContents(): Int = 0

    /**
     * Read back in this order by CREATOR; the price is preceded by a 0/1 presence flag.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        // The name is written rather than the ordinal, so reordering the enum constants does not
        // change what is read back.
        parcel.writeString(actionType.name)
        // writeString accepts null, and readString returns it as null.
        parcel.writeString(itemCode)
        // A parcel cannot hold a null Double, so the flag tells CREATOR whether a value follows;
        // 12.5 is written as 1 then 12.5, and null as just 0.
        if (suggestedPrice == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeDouble(suggestedPrice)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<SkipCartAction> = object : Parcelable.Creator<SkipCartAction> {
            // An unknown action-type name makes valueOf throw IllegalArgumentException.
            override fun createFromParcel(parcel: Parcel): SkipCartAction {
                return SkipCartAction(
                    parcel.readString()!!,
                    ActionType.valueOf(parcel.readString()!!),
                    parcel.readString(),
                    if (parcel.readInt() == 0) null else parcel.readDouble()
                )
            }

            override fun newArray(size: Int): Array<SkipCartAction?> = arrayOfNulls(size)
        }
    }
}
