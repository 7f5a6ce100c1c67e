/*
 * Holds one cart line as parsed from JSON, with snake_case keys mapped to properties, and passes
 * it between Android components as a Parcelable. writeToParcel and CREATOR.createFromParcel must
 * handle the twelve constructor fields in the same order and encoding. Changing one without the
 * other shifts every later read.
 */
package model

import android.os.Parcel
import android.os.Parcelable
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class SkipCartItem(
    @SerialName("clerk_required")
    val clerkRequired: Boolean,
    val description: String,
    @SerialName("minimum_buyer_age")
    val minimumBuyerAge: Int,
    val modifier: Int,
    @SerialName("modifier_description")
    val modifierDescription: String,
    val price: String,
    var quantity: String,
    val tax: String? = null,
    val total: String,
    val type: SkipCartItemType? = null,
    val upc: String,
    val weighable: Boolean
) : Parcelable, SkipCartItemToDisplay {

    /**
     * Declared outside the constructor, so it is not written to the parcel and comes back null
     * after a round trip.
     */
    var note: ProductNoteSkip? = null

    /**
     * For example, upc "0123" with modifier 2 gives "0123-2".
     */
    val completeItemCode: String
        get() = "$upc-$modifier"

    /**
     * An age of 0 means no check; 18 gives true.
     */
    val idRequired: Boolean
        get() = minimumBuyerAge > 0

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        // Booleans are stored as 1 or 0 and read back as "not 0".
        out.writeInt(if(this.clerkRequired) 1 else 0)
        out.writeString(this.description)
        out.writeInt(this.minimumBuyerAge)
        out.writeInt(this.modifier)
        out.writeString(this.modifierDescription)
        out.writeString(this.price)
        out.writeString(this.quantity)
        // Tax may be null; the reader takes it without asserting non-null.
        out.writeString(this.tax)
        out.writeString(this.total)
        // A 0/1 flag marks whether an enum name follows, so a null type can be read back.
        if (type == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            out.writeString(type.name)
        }
        out.writeString(this.upc)
        out.writeInt(if(this.weighable) 1 else 0)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<SkipCartItem> = object : Parcelable.Creator<SkipCartItem> {
            // Each !! throws if a non-null field was written as null.
            override fun createFromParcel(parcel: Parcel): SkipCartItem {
                return SkipCartItem (
                    parcel.readInt() != 0,
                    parcel.readString()!!,
                    parcel.readInt(),
                    parcel.readInt(),
                    parcel.readString()!!,
                    parcel.readString()!!,
                    parcel.readString()!!,
                    parcel.readString(),
                    parcel.readString()!!,
                    if (parcel.readInt() == 0) null else SkipCartItemType.valueOf(parcel.readString()!!),
                    parcel.readString()!!,
                    parcel.readInt() != 0
                )
            }

            override fun newArray(size: Int): Array<SkipCartItem?> {
                return arrayOfNulls(size)
            }
        }
    }
}
