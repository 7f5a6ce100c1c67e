/*
 * Order-ahead details that are decoded from JSON, parceled by hand, and used to build a label for
 * the vehicle. Only the vehicle of the chosen order type is read, so a cart holding both curbside
 * and drive-thru data still shows one label. writeToParcel and CREATOR must list the same six
 * fields in the same order. Enums are written as names and the notes as a plain list.
 */
package model

import android.os.Parcel
import android.os.Parcelable
import com.evvalor.skipshopper.SkipSDK.helper.capitalizeWords
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import java.util.Locale

/**
 * The order-ahead part of a cart: how it is picked up, the vehicle, its progress and the
 * shopper's notes per item.
 */
@Serializable
data class SkipOrderAheadInfo(
    @SerialName("order_type")
    val orderType: SkipOrderType,
    val curbside: SkipCurbsideInfo? = null,
    @SerialName("drive_thru")
    val driveThru: SkipDriveThruInfo? = null,
    @SerialName("preparation_status")
    val preparationStatus: SkipPreperationStatus? = null,
    @SerialName("customer_location_status")
    val customerLocationStatus: CustomerLocationStatusSkip? = null,
    @SerialName("product_notes")
    val productNotes: List<ProductNoteSkip>? = null
) : Parcelable {

    /**
     * The vehicle of the chosen order type, e.g. "Red Suv"; null for pickup.
     */
    val chosenVehicleColorAndType: String?
        get() = when (orderType) {
            // Color and type are joined with a space, lower-cased in the default locale and passed
            // to capitalizeWords; for example, "RED" and "SUV" become "red suv" before
            // capitalizing, and missing curbside info gives null.
            SkipOrderType.CURBSIDE -> curbside?.let { "${it.carColor} ${it.carType}" }
            // Drive-thru reads the same two fields from its own info, and missing info gives null.
            SkipOrderType.DRIVE_THRU -> driveThru?.let { "${it.carColor} ${it.carType}" }
            // Pickup always gives null, whatever vehicle data the cart holds.
            SkipOrderType.PICKUP -> null
        }?.lowercase(Locale.getDefault())?.capitalizeWords()

    /**
     * 0 because nothing parceled here carries a file descriptor.
     */
    override fun describeContents(): Int = 0

    /**
     * Read back in this order by CREATOR.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(orderType.name)
        // writeParcelable records null for missing vehicle info, and readParcelable returns it as
        // null.
        parcel.writeParcelable(curbside, flags)
        parcel.writeParcelable(driveThru, flags)
        // A nullable enum is written as its name or null, and CREATOR maps null back to null
        // before calling valueOf.
        parcel.writeString(preparationStatus?.name)
        parcel.writeString(customerLocationStatus?.name)
        // A null list is written as a marker, so readArrayList gives null back; otherwise each
        // note is written with its class.
        parcel.writeList(productNotes)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<SkipOrderAheadInfo> = object : Parcelable.Creator<SkipOrderAheadInfo> {
            // The cast is unchecked because readArrayList returns an untyped list; it holds what
            // writeList wrote.
            @Suppress("UNCHECKED_CAST")
            override fun createFromParcel(parcel: Parcel): SkipOrderAheadInfo {
                // One class loader serves all the nested reads, so it must be able to load the
                // vehicle info classes and ProductNoteSkip.
                val classLoader = SkipOrderAheadInfo::class.java.classLoader
                return SkipOrderAheadInfo(
                    SkipOrderType.valueOf(parcel.readString()!!),
                    parcel.readParcelable(classLoader),
                    parcel.readParcelable(classLoader),
                    parcel.readString()?.let { SkipPreperationStatus.valueOf(it) },
                    parcel.readString()?.let { CustomerLocationStatusSkip.valueOf(it) },
                    parcel.readArrayList(classLoader) as List<ProductNoteSkip>?
                )
            }

            override fun newArray(size: Int): Array<SkipOrderAheadInfo?> = arrayOfNulls(size)
        }
    }
}
