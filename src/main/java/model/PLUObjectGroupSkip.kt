/*
 * Holds a described group of PLU entries that can be passed through an Android Parcel. The CREATOR
 * rebuilds a group by reading the fields in the same order that writeToParcel writes them:
 * description, child count, each child, then topLevelType. Changing the order or type of any write
 * needs the same change on the read side.
 */
package model

import android.os.Parcel
import android.os.Parcelable
import kotlinx.serialization.Serializable

// A group of PLU entries listed under one description
@Serializable
data class PLUObjectGroupSkip(
    override val description: String,
    var children: ArrayList<PLUObjectParentSkip> = arrayListOf(),
    var topLevelType: String
): PLUObjectParentSkip(), Parcelable {

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<PLUObjectGroupSkip> = object : Parcelable.Creator<PLUObjectGroupSkip> {
            override fun createFromParcel(parcel: Parcel) : PLUObjectGroupSkip
            {
                val description = parcel.readString()!!
                // The count written before the children sets how many readParcelable calls follow,
                // so one child each time.
                val childrenSize = parcel.readInt()
                val children = ArrayList<PLUObjectParentSkip>(childrenSize)
                repeat(childrenSize) {
                    // This class loader is used to resolve each child's concrete Parcelable class.
                    children.add(parcel.readParcelable(PLUObjectGroupSkip::class.java.classLoader))
                }
                val topLevelType = parcel.readString()!!

                return PLUObjectGroupSkip(description, children, topLevelType)
            }

            override fun newArray(size: Int): Array<PLUObjectGroupSkip?> {
                return arrayOfNulls(size)
            }
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(description)
        parcel.writeInt(children.count())
        children.forEach {child ->
            parcel.writeParcelable(child, flags)
        }
        parcel.writeString(topLevelType)
    }

}
