/*
 * Holds one SkipHours per weekday, serializable with kotlinx.serialization and passable through
 * Android Parcels. Parceling writes each day inline from Sunday to Saturday, and CREATOR reads
 * them back in that same order.
 */
package model

import android.os.Parcel
import android.os.Parcelable
import kotlinx.serialization.Serializable

@Serializable
data class SkipStoreHours(
    val sunday: SkipHours, val monday: SkipHours, val tuesday: SkipHours,
    val wednesday: SkipHours, val thursday: SkipHours, val friday: SkipHours,
    val saturday: SkipHours
) : Parcelable {
    override fun describeContents(): Int { return 0 }
    /**
     * Days are written with no marker or count, so this order must match createFromParcel exactly,
     * or every later day shifts.
     */
    override fun writeToParcel(out: Parcel, flags: Int) {
        sunday.writeToParcel(out, flags)
        monday.writeToParcel(out, flags)
        tuesday.writeToParcel(out, flags)
        wednesday.writeToParcel(out, flags)
        thursday.writeToParcel(out, flags)
        friday.writeToParcel(out, flags)
        saturday.writeToParcel(out, flags)
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<SkipStoreHours> {
            override fun createFromParcel(parcel: Parcel): SkipStoreHours {
                // Each argument reads the next SkipHours, mapping positionally to sunday through
                // saturday.
                return SkipStoreHours(
                    SkipHours.CREATOR.createFromParcel(parcel),
                    SkipHours.CREATOR.createFromParcel(parcel),
                    SkipHours.CREATOR.createFromParcel(parcel),
                    SkipHours.CREATOR.createFromParcel(parcel),
                    SkipHours.CREATOR.createFromParcel(parcel),
                    SkipHours.CREATOR.createFromParcel(parcel),
                    SkipHours.CREATOR.createFromParcel(parcel)
                )
            }

            override fun newArray(size: Int): Array<SkipStoreHours?> {
                return arrayOfNulls(size)
            }

        }
    }
}
