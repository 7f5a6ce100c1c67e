/*
 * Models a store item that kotlinx serialization reads from snake_case JSON keys and that can also
 * be passed between Android components as a Parcelable. Getters derive a display label, a combined
 * item code and a notes-required flag from the stored fields. writeToParcel and the CREATOR must
 * handle the same fields in the same order.
 */
package model

import android.os.Parcel
import android.os.Parcelable
import com.evvalor.skipshopper.SkipSDK.helper.capitalizeWords
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import java.util.Locale
import kotlin.jvm.JvmField

@Serializable
data class PLUObjectSkip(
    override val description: String,
    @SerialName("image_url") val imageUrl: String? = null,
    @SerialName("kitchen_availability") val kitchenAvailability: KitchenAvailabilitySkip,
    val modifier: Int,
    @SerialName("scan_availability") val scanAvailability: ScanAvailabilitySkip,
    @SerialName("store_id") val storeId: Int,
    val type: String,
    val upc: String,
    var price: String? = null
) : PLUObjectParentSkip(), Parcelable {
    val displayNameWithUpc: String
        get() {
            // Keeps only the text after the last underscore, dropping spaces around it, then
            // lowercases it and applies capitalizeWords. For example, "BAKERY _ FRESH BREAD"
            // becomes "fresh bread" before capitalizing. With no underscore, the whole description
            // is used.
            val strippedName =
                description.split("\\s*_\\s*".toRegex()).last().lowercase(Locale.getDefault()).capitalizeWords()
            return "$strippedName ($upc)"
        }

    /**
     * For example, upc "123" with modifier 4 gives "123-4".
     */
    val completeItemCode: String get() = "$upc-$modifier"

    /**
     * True if either availability enum holds one of its notes-required values.
     */
    val notesRequired: Boolean
        get() = scanAvailability == ScanAvailabilitySkip.SCAN_AND_ORDER_AHEAD_NOTES_REQUIRED ||
                scanAvailability == ScanAvailabilitySkip.ORDER_AHEAD_NOTES_REQUIRED ||
                scanAvailability == ScanAvailabilitySkip.SCAN_NOTES_REQUIRED ||
                kitchenAvailability == KitchenAvailabilitySkip.NOTES_REQUIRED

    /**
     * Android Parcel implementation
     */
    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<PLUObjectSkip> =
            object : Parcelable.Creator<PLUObjectSkip> {
                // Reads the fields in the exact order writeToParcel writes them. Enums are rebuilt
                // with valueOf, which throws on an unknown name, and each !! read fails if the
                // parcel holds null there.
                override fun createFromParcel(parcel: Parcel) =
                    PLUObjectSkip(
                        parcel.readString()!!,
                        parcel.readString(),
                        KitchenAvailabilitySkip.valueOf(parcel.readString()!!),
                        parcel.readInt(),
                        ScanAvailabilitySkip.valueOf(parcel.readString()!!),
                        parcel.readInt(),
                        parcel.readString()!!,
                        parcel.readString()!!,
                        parcel.readString()
                    )

                override fun newArray(size: Int) = arrayOfNulls<PLUObjectSkip>(size)
            }
    }

    override fun describeContents() = 0

    /**
     * Enums are written by name so that valueOf can restore them. imageUrl and price may be
     * written as null.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(description)
        dest.writeString(imageUrl)
        dest.writeString(kitchenAvailability.name)
        dest.writeInt(modifier)
        dest.writeString(scanAvailability.name)
        dest.writeInt(storeId)
        dest.writeString(type)
        dest.writeString(upc)
        dest.writeString(price)
    }
    // End Android Parcel implementation
}
