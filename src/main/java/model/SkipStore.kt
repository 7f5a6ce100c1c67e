/*
 * SkipStore holds one store record, decoded from JSON by kotlinx.serialization and passed between
 * Android components as a Parcelable. SerialName maps snake_case keys onto the properties, and the
 * parceling is written by hand in writeToParcel and CREATOR. Those two must handle the fields in
 * the same order with the same encoding. Each nullable value gets a 0/1 presence int before it,
 * each list gets its size before its items, and each enum is stored by its name.
 * calculatedDistance measures from the device's last known location to the store's coordinates and
 * is never parceled, while the mutable distance field is parceled.
 */
package model

import android.os.Parcel
import android.os.Parcelable
import com.evvalor.skipshopper.SkipSDK.SkipSDK
import com.evvalor.skipshopper.SkipSDK.helpers.extensions.distanceInMilesTo
import com.evvalor.skipshopper.SkipSDK.location.LatLngSkip
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Properties with no default, such as address, id, orderTypes and status, must be present in the
 * JSON. A nullable property with a null default is left null when its key is missing.
 */
@Serializable
data class SkipStore(
    val address: String,
    @SerialName("allowed_token_issuer")
    val allowedTokenIssuer: List<SkipAllowedTokenIssuer>,
    @SerialName("business_store_id")
    val businessStoreId: String? = null,
    @SerialName("checkout_message")
    val checkoutMessage: String? = null,
    val checkpoint: Boolean,
    val city: String,
    @SerialName("curbside_hours")
    val curbsideHours: SkipStoreHours? = null,
    var distance: Float? = null,
    @SerialName("drive_thru_hours")
    val driveThruHours: SkipStoreHours? = null,
    val id: Int,
    @SerialName("kitchen_hours")
    val kitchenHours: SkipStoreHours? = null,
    val latitude: Float? = null,
    val longitude: Float? = null,
    val name: String? = null,
    @SerialName("order_ahead_hours")
    val orderAheadHours: SkipStoreHours? = null,
    @SerialName("order_types")
    val orderTypes: List<SkipStoreOrderType>,
    @SerialName("phone_number")
    val phoneNumber: String? = null,
    @SerialName("postal_code")
    val postalCode: String? = null,
    @SerialName("price_override")
    val priceOverride: SkipPriceOverride,
    @SerialName("retailer")
    val retailerName: String,
    @SerialName("retailer_id")
    val retailerId: Int,
    val status: SkipStoreStatus,
    @SerialName("store_hours")
    val storeHours: SkipStoreHours? = null,
    @SerialName("storefront_photo_url")
    val storefrontPhotoUrl: String? = null,
    val timezone: String,
    @SerialName("zipline_merchant_id")
    val ziplineMerchantId: Int? = null
): Parcelable {
    /**
     * This function calculates the distance between
     * the users current location and a stores location
     */
    val calculatedDistance: Float
        get() {
            // maybeGetLastKnownLocation can return null, and the origin then falls back to (0.0,
            // 0.0). A store with no latitude or longitude also falls back to 0.0 on that axis.
            // With no known location, the result is the distance from (0,0) to the store, not from
            // the user.
            return SkipSDK.maybeGetLastKnownLocation().let {
                // The helper's result is narrowed to Float. It is recomputed on each read of the
                // property, because this is a getter and not a stored value.
                distanceInMilesTo(
                    it ?: LatLngSkip(0.0, 0.0),
                    LatLngSkip(
                        this.latitude?.toDouble() ?: 0.0, this.longitude?.toDouble() ?: 0.0,
                    )
                ).toFloat()
            }
        }

    // Returning 0 says the parcel carries no file descriptors.
    override fun describeContents() = 0

    // parcel.run makes the Parcel the receiver, so the bare write calls and the this passed to
    // nested writeToParcel all refer to the parcel. Moving or adding a write here needs the same
    // change in createFromParcel, or every later field is read from the wrong position.
    override fun writeToParcel(parcel: Parcel, flags: Int) = parcel.run {
        // address
        writeString(address)

        // allowedTokenIssuer (array)
        allowedTokenIssuer.let {
            // The size goes first so the reader knows how many names follow. Each issuer is
            // written as its enum name, for example size 2 followed by two strings.
            writeInt(it.size)
            for (e in it) {
                writeString(e.name)
            }
        }

        // businessStoreId
        writeString(businessStoreId)

        // checkoutMessage
        writeString(checkoutMessage)

        // checkpoint
        writeInt(if (checkpoint) 1 else 0)

        // city
        writeString(city)

        // curbsideHours
        curbsideHours.let {
            // The presence flag stands in for null: 0 alone means null, and 1 is followed by the
            // nested SkipStoreHours data. The other hours fields and the nullable floats use the
            // same pattern.
            if (it == null) {
                writeInt(0)
            } else {
                writeInt(1)
                it.writeToParcel(this, flags)
            }
        }

        // distance
        distance.let {
            // A plain writeFloat has no null value, so the flag is what lets a missing distance
            // come back as null rather than 0.
            if (it == null) {
                writeInt(0)
            } else {
                writeInt(1)
                writeFloat(it)
            }
        }

        // driveThruHours
        driveThruHours.let {
            if (it == null) {
                writeInt(0)
            } else {
                writeInt(1)
                it.writeToParcel(this, flags)
            }
        }

        // id
        writeInt(id)

        // kitchenHours
        kitchenHours.let {
            if (it == null) {
                writeInt(0)
            } else {
                writeInt(1)
                it.writeToParcel(this, flags)
            }
        }

        // latitude
        latitude.let {
            if (it == null) {
                writeInt(0)
            } else {
                writeInt(1)
                writeFloat(it)
            }
        }

        // longitude
        longitude.let {
            if (it == null) {
                writeInt(0)
            } else {
                writeInt(1)
                writeFloat(it)
            }
        }

        // name
        writeString(name)

        // orderAheadHours
        orderAheadHours.let {
            if (it == null) {
                writeInt(0)
            } else {
                writeInt(1)
                it.writeToParcel(this, flags)
            }
        }

        // orderTypes (array)
        orderTypes.let {
            writeInt(it.size)
            for (e in it) {
                writeString(e.name)
            }
        }

        // phoneNumber
        writeString(phoneNumber)

        // postalCode
        writeString(postalCode)

        // priceOverride
        writeString(priceOverride.name)

        // retailer
        writeString(retailerName)

        // retailerId
        writeInt(retailerId)

        // status
        writeString(status.name)

        // storeHours
        storeHours.let {
            if (it == null) {
                writeInt(0)
            } else {
                writeInt(1)
                it.writeToParcel(this, flags)
            }
        }

        // storefrontPhotoUrl
        writeString(storefrontPhotoUrl)

        // timezone
        writeString(timezone)

        // ziplineMerchantId
        ziplineMerchantId.let {
            // The merchant id is an Int that can be null, so it is written as flag 1 then the
            // value, or as 0 alone.
            if (it == null) {
                writeInt(0)
            } else {
                writeInt(1)
                writeInt(it)
            }
        }
    }

    companion object {
        /**
         * JvmField exposes CREATOR as a static field, the form Android looks up when it recreates
         * a Parcelable from a parcel.
         */
        @JvmField
        val CREATOR = object: Parcelable.Creator<SkipStore> {
            override fun createFromParcel(parcel: Parcel) = parcel.run {
                // Non-null strings are read with !!, so a null at this position throws
                // NullPointerException rather than building a store with a missing address.
                val address = readString()!!

                val allowedTokenIssuerSize = readInt()
                val allowedTokenIssuerList = mutableListOf<SkipAllowedTokenIssuer>()
                // The loop reads exactly the count that was written. valueOf throws
                // IllegalArgumentException for any name that the enum does not declare.
                for (i in 0 until allowedTokenIssuerSize) {
                    allowedTokenIssuerList.add(
                        SkipAllowedTokenIssuer.valueOf(readString()!!)
                    )
                }

                val businessStoreId = readString()
                val checkoutMessage = readString()
                // Any nonzero int counts as true, matching the 1 and 0 that writeToParcel writes.
                val checkpoint = readInt() != 0
                val city = readString()!!

                // The flag is read first. Only when it is nonzero does SkipStoreHours.CREATOR
                // consume the nested data, which relies on SkipStoreHours reading back exactly
                // what its own writeToParcel wrote.
                val curbsideHours = if (readInt() != 0) {
                    SkipStoreHours.CREATOR.createFromParcel(this)
                } else {
                    null
                }

                val distance = if (readInt() != 0) {
                    readFloat()
                } else {
                    null
                }

                val driveThruHours = if (readInt() != 0) {
                    SkipStoreHours.CREATOR.createFromParcel(this)
                } else {
                    null
                }

                // id carries no presence flag because it is a non-null Int, written with a single
                // writeInt.
                val id = readInt()

                val kitchenHours = if (readInt() != 0) {
                    SkipStoreHours.CREATOR.createFromParcel(this)
                } else {
                    null
                }

                val latitude = if (readInt() != 0) {
                    readFloat()
                } else {
                    null
                }

                val longitude = if (readInt() != 0) {
                    readFloat()
                } else {
                    null
                }

                val name = readString()

                val orderAheadHours = if (readInt() != 0) {
                    SkipStoreHours.CREATOR.createFromParcel(this)
                } else {
                    null
                }

                // The same count-then-names layout as allowedTokenIssuer, rebuilt into a mutable
                // list.
                val orderTypesSize = readInt()
                val orderTypeList = mutableListOf<SkipStoreOrderType>()
                for (i in 0 until orderTypesSize) {
                    orderTypeList.add(
                        SkipStoreOrderType.valueOf(readString()!!)
                    )
                }

                val phoneNumber = readString()
                val postalCode = readString()

                // priceOverride and status were written as enum names, so they are restored with
                // valueOf and fail the same way on an unknown name.
                val priceOverride = SkipPriceOverride.valueOf(readString()!!)
                val retailer = readString()!!
                val retailerId = readInt()
                val status = SkipStoreStatus.valueOf(readString()!!)

                val storeHours = if (readInt() != 0) {
                    SkipStoreHours.CREATOR.createFromParcel(this)
                } else {
                    null
                }

                val storefrontPhotoUrl = readString()
                val timezone = readString()!!
                // A flag of 0 leaves the merchant id null. Otherwise the following int is the id.
                val ziplineMerchantId = if (readInt() != 0) {
                    readInt()
                } else {
                    null
                }

                // The arguments are positional, so they must follow the constructor's parameter
                // order. The local retailer fills retailerName.
                SkipStore(
                    address,
                    allowedTokenIssuerList,
                    businessStoreId,
                    checkoutMessage,
                    checkpoint,
                    city,
                    curbsideHours,
                    distance,
                    driveThruHours,
                    id,
                    kitchenHours,
                    latitude,
                    longitude,
                    name,
                    orderAheadHours,
                    orderTypeList,
                    phoneNumber,
                    postalCode,
                    priceOverride,
                    retailer,
                    retailerId,
                    status,
                    storeHours,
                    storefrontPhotoUrl,
                    timezone,
                    ziplineMerchantId
                )
            }

            // newArray gives the platform an array of the requested size with every slot null, for
            // reading arrays of stores.
            override fun newArray(size: Int): Array<SkipStore?> = arrayOfNulls(size)
        }
    }
}
