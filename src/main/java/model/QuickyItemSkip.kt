/*
 * Item record that kotlinx can serialize and Android can pass through a Parcel; the companion
 * CREATOR rebuilds an item by reading fields in the same order that writeToParcel writes them.
 */
package model

import android.os.Parcel
import android.os.Parcelable
import kotlinx.serialization.Serializable

@Serializable
data class QuickyItemSkip(
    val modifier: Int,
    val name: String? = null,
    val note: String? = null,
    val quantity: Double,
    val upc: String,
) : Parcelable {
    companion object {
        @Suppress("unused")
        @JvmField
        val CREATOR: Parcelable.Creator<QuickyItemSkip?> = object : Parcelable.Creator<QuickyItemSkip?> {
            override fun createFromParcel(parcel: Parcel): QuickyItemSkip? {
                // Fields are read in the same order that writeToParcel writes them, so reordering
                // either side shifts every later value into the wrong field.
                return QuickyItemSkip(
                    modifier = parcel.readInt(),
                    name = parcel.readString(),
                    note = parcel.readString(),
                    quantity = parcel.readDouble(),
                    upc = parcel.readString()!!,
                )
            }

            override fun newArray(size: Int): Array<QuickyItemSkip?> = arrayOfNulls(size)
        }
    }

    /**
     * Joins upc and modifier with a hyphen, so upc "0123" with modifier 2 gives "0123-2".
     */
    val completeItemCode: String
        get() = "$upc-$modifier"
    override fun describeContents(): Int = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(modifier)
        parcel.writeString(name)
        parcel.writeString(note)
        parcel.writeDouble(quantity)
        parcel.writeString(upc)
    }
}
