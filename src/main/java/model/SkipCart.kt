/*
 * Holds one shopping cart as decoded from JSON by kotlinx.serialization, with SerialName mapping
 * the snake_case keys, and lets Android components pass it around as a Parcelable. Computed
 * properties parse the updatedAt and tenderedTimestamp strings into date-times in the device's
 * zone and format them for display, using the current time whenever a value is missing or fails to
 * parse. writeToParcel and CREATOR.createFromParcel must stay in lockstep. Both handle fields in
 * one fixed order, write each list's size before its elements, and put a 0/1 presence flag before
 * the optional fields that need one.
 */
package model

import android.os.Parcel
import android.os.Parcelable
import com.evvalor.skipshopper.SkipSDK.helper.getHourMinutesAmPm
import kotlinx.datetime.Clock
import kotlinx.datetime.Instant
import kotlinx.datetime.LocalDateTime
import kotlinx.datetime.TimeZone
import kotlinx.datetime.toInstant
import kotlinx.datetime.toLocalDateTime
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class SkipCart (
    val actions: List<SkipCartAction>,

    val coupons: List<SkipCoupon>,

    @SerialName("customer_id")
    val customerId: String ? = null,

    val id: Int,

    @SerialName("item_count")
    val itemCount: SkipGroupedItemCount,

    val items: List<SkipCartItem>,

    @SerialName("order_ahead_info")
    val orderAheadInfo: SkipOrderAheadInfo ? = null,

    @SerialName("payment_card_type")
    val paymentCardType: String ? = null,

    @SerialName("payment_last_four")
    val paymentLastFour: String ? = null,

    @SerialName("payment_type")
    val paymentType: SkipPaymentType ? = null,

    @SerialName("promotion_descriptions")
    val promotionDescriptions: Map<String, List<String>> ? = null,

    val status: SkipCartStatus,

    @SerialName("store_id")
    val storeId: Int,

    val subtotal: String,

    val tax: String,

    @SerialName("tendered_timestamp")
    val tenderedTimestamp: String ? = null,

    val total: String,

    @SerialName("updated_at")
    val updatedAt: String,

    val version: Int ? = null,

    @SerialName("wallet_balance")
    val walletBalance: SkipWalletBalance ? = null
): Parcelable {
    /**
     * Parses updatedAt as an ISO-8601 instant. Any exception leaves instant null, so an
     * unparseable value yields the current time instead of failing.
     */
    val updatedAtInstant: Instant
        get() {
            var instant: Instant? = null

            try {
                instant = Instant.parse(updatedAt)
            } catch (e: Exception) {
                // Do nothing
            }

            return instant ?: Clock.System.now()
        }

    /**
     * Recomputed on every access, so with no tendered timestamp each read samples the clock again.
     */
    private val tenderedAtDateTime: LocalDateTime
        get() {
            var dateTime: LocalDateTime? = null

            try {
                // The safe calls give null without throwing when tenderedTimestamp is null.
                // String.toInstant parses ISO-8601 and throws on bad input, which the catch
                // absorbs.
                dateTime = tenderedTimestamp?.toInstant()?.toLocalDateTime(TimeZone.currentSystemDefault())
                dateTime = dateTime ?: Clock.System.now().toLocalDateTime(TimeZone.currentSystemDefault())
            } catch (e: Exception) {
                // Do nothing
            }

            // Covers the exception path, where dateTime is still null after the catch.
            return dateTime ?: Clock.System.now().toLocalDateTime(TimeZone.currentSystemDefault())
        }

    /**
     * Same fallback rule as updatedAtInstant, but converted to a local date-time in the device's
     * current zone.
     */
    private val updatedAtDateTime: LocalDateTime
        get() {
            var dateTime: LocalDateTime? = null

            try {
                val instant = updatedAt.toInstant()
                dateTime = instant.toLocalDateTime(TimeZone.currentSystemDefault())
            } catch (e: Exception) {
                // Do nothing
            }

            return dateTime ?: Clock.System.now().toLocalDateTime(TimeZone.currentSystemDefault())
        }

    val updatedAtTimestampFormattedString: String
        get() {
            // Reads updatedAtDateTime several times, and each read parses again. The month stays
            // unpadded, the day is zero-padded and only the last two digits of the year are kept:
            // month 3 with day 7 starts as 3/07/ and then adds the year digits and the hour text.
            return "${updatedAtDateTime.monthNumber}/${
                if (updatedAtDateTime.dayOfMonth.toString().length == 2) {
                    updatedAtDateTime.dayOfMonth
                } else {
                    "0${updatedAtDateTime.dayOfMonth}"
                }
            }/${updatedAtDateTime.year.toString().takeLast(2)} ${getHourMinutesAmPm(updatedAtDateTime)}"
        }

    /**
     * Time-only text, which shows the current time when there is no tendered timestamp.
     */
    val tenderedTimeFormattedString: String
        get() {
            return getHourMinutesAmPm(tenderedAtDateTime)
        }

    /**
     * Same month/day/two-digit-year layout as the updatedAt string, built from the tendered
     * date-time.
     */
    val tenderedTimestampFormattedString: String
        get() {
            return "${tenderedAtDateTime.monthNumber}/${
                if (tenderedAtDateTime.dayOfMonth.toString().length == 2) {
                    tenderedAtDateTime.dayOfMonth
                } else {
                    "0${tenderedAtDateTime.dayOfMonth}"
                }
            }/${tenderedAtDateTime.year.toString().takeLast(2)} ${getHourMinutesAmPm(tenderedAtDateTime)}"
        }

    /**
     * Keeps only coupons whose status is ACTIVE, in their original order. The result is empty when
     * none match.
     */
    val activeCoupons: List<SkipCoupon>
        get() {
            return coupons.filter { it.status == SkipCouponStatus.ACTIVE }
        }

    /**
     * True as soon as any item requires ID. The loop stops at the first match, and an empty item
     * list gives false.
     */
    val idRequired: Boolean
        get() {
            var required = false
            if(items.isNotEmpty()) {
                for(item in items) {
                    if(item.idRequired) {
                        required = true
                        break
                    }
                }
            }
            return required
        }

    /**
     * Zero because the parcel carries no file descriptors.
     */
    override fun describeContents(): Int {
        return 0
    }

    /**
     * Any change to the order or encoding here must be mirrored in createFromParcel, because the
     * parcel holds no field names.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // Each list's size goes first so the reader can rebuild it with List(size) by calling the
        // element CREATOR that many times.
        parcel.writeInt(actions.size)
        actions.forEach { action -> action.writeToParcel(parcel, flags) }

        parcel.writeInt(coupons.size)
        coupons.forEach { coupon -> coupon.writeToParcel(parcel, flags) }

        // writeString encodes null itself, so nullable strings need no separate presence flag.
        parcel.writeString(customerId)

        parcel.writeInt(id)

        // writeParcelable also records the class name, unlike the list elements, so the reader
        // must use readParcelable with a class loader.
        parcel.writeParcelable(itemCount, flags)

        parcel.writeInt(items.size)
        items.forEach { item -> item.writeToParcel(parcel, flags) }

        // A flag of 0 marks null. A flag of 1 is followed by the object's own fields.
        orderAheadInfo.apply {
            if (this == null) {
                parcel.writeInt(0)
            } else {
                parcel.writeInt(1)
                writeToParcel(parcel, flags)
            }
        }

        parcel.writeString(paymentCardType)

        parcel.writeString(paymentLastFour)

        // The enum is stored by constant name behind a flag. The reader rebuilds it with valueOf,
        // which throws on a name it does not know.
        paymentType.apply {
            if (this == null) {
                parcel.writeInt(0)
            } else {
                parcel.writeInt(1)
                parcel.writeString(name)
            }
        }

        // The layout is the flag, then the entry count, then one key string and one string list
        // per entry.
        promotionDescriptions.apply {
            if (this == null) {
                parcel.writeInt(0)
            } else {
                parcel.writeInt(1)
                parcel.writeInt(size)
                entries.forEach { (key, value) ->
                    parcel.writeString(key)
                    parcel.writeStringList(value)
                }
            }
        }

        // status is non-null, so its name is written with no flag.
        parcel.writeString(status.name)

        parcel.writeInt(storeId)

        parcel.writeString(subtotal)

        parcel.writeString(tax)

        parcel.writeString(tenderedTimestamp)

        parcel.writeString(total)

        parcel.writeString(updatedAt)

        // writeInt cannot carry null, so version needs the flag before its value.
        version.apply {
            if (this == null) {
                parcel.writeInt(0)
            } else {
                parcel.writeInt(1)
                parcel.writeInt(this)
            }
        }

        walletBalance.apply {
            if (this == null) {
                parcel.writeInt(0)
            } else {
                parcel.writeInt(1)
                writeToParcel(parcel, flags)
            }
        }
    }

    companion object {
        /**
         * JvmField exposes CREATOR as the static field that the Parcelable machinery looks up.
         */
        @JvmField
        val CREATOR: Parcelable.Creator<SkipCart> = object : Parcelable.Creator<SkipCart> {
            override fun createFromParcel(parcel: Parcel): SkipCart {
                // The reads follow exactly the write order in writeToParcel. Reading one field out
                // of order shifts every later read.
                val actionsSize = parcel.readInt()

                val actions = List(actionsSize) {
                    SkipCartAction.CREATOR.createFromParcel(parcel)
                }

                val couponsSize = parcel.readInt()

                val coupons = List(couponsSize) {
                    SkipCoupon.CREATOR.createFromParcel(parcel)
                }

                val customerId = parcel.readString()

                val id = parcel.readInt()

                // The !! throws if the parcel yields null, since itemCount is non-null in the
                // constructor.
                val itemCount = parcel.readParcelable<SkipGroupedItemCount>(SkipGroupedItemCount::class.java.classLoader)!!

                val itemsSize = parcel.readInt()

                val items = List(itemsSize) {
                    SkipCartItem.CREATOR.createFromParcel(parcel)
                }

                val orderAheadInfo = if (parcel.readInt() == 0) {
                    null
                } else {
                    SkipOrderAheadInfo.CREATOR.createFromParcel(parcel)
                }

                val paymentCardType = parcel.readString()

                val paymentLastFour = parcel.readString()

                val paymentType = if (parcel.readInt() == 0) {
                    null
                } else {
                    // The !! relies on the flag: a 1 means a name string follows.
                    SkipPaymentType.valueOf(parcel.readString()!!)
                }

                val promotionDescriptions = if (parcel.readInt() == 0) {
                    null
                } else {
                    val mapSize = parcel.readInt()
                    // The keys written come from a Map, so each key is read once and none is
                    // overwritten.
                    val map = mutableMapOf<String, List<String>> ()
                    for (i in 0 until mapSize) {
                        val key = parcel.readString()!!
                        // createStringArrayList is the read counterpart of writeStringList used on
                        // the write side.
                        val value = parcel.createStringArrayList()!!
                        map[key] = value
                    }
                    map
                }

                val status = SkipCartStatus.valueOf(parcel.readString()!!)

                val storeId = parcel.readInt()

                // The non-null strings use !!, so a null read here throws instead of building a
                // cart with missing totals.
                val subtotal = parcel.readString()!!

                val tax = parcel.readString()!!

                val tenderedTimestamp = parcel.readString()

                val total = parcel.readString()!!

                val updatedAt = parcel.readString()!!

                val version = if (parcel.readInt() == 0) {
                    null
                } else {
                    parcel.readInt()
                }

                val walletBalance = if (parcel.readInt() == 0) {
                    null
                } else {
                    SkipWalletBalance.CREATOR.createFromParcel(parcel)
                }

                // The arguments are positional and must match the constructor's parameter order,
                // not the read order alone.
                return SkipCart(
                    actions,
                    coupons,
                    customerId,
                    id,
                    itemCount,
                    items,
                    orderAheadInfo,
                    paymentCardType,
                    paymentLastFour,
                    paymentType,
                    promotionDescriptions,
                    status,
                    storeId,
                    subtotal,
                    tax,
                    tenderedTimestamp,
                    total,
                    updatedAt,
                    version,
                    walletBalance
                )
            }

            // Returns an array of nulls for the caller to fill, as Parcelable.Creator requires.
            override fun newArray(size: Int): Array<SkipCart?> {
                return arrayOfNulls(size)
            }
        }
    }
}
