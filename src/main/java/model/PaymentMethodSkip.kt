/*
 * Models a saved payment method that is decoded from JSON through kotlinx.serialization and passed
 * between Android components as a Parcelable. writeToParcel writes the fields in a fixed order,
 * and CREATOR reads them back in that same order. The nested tokens are handed to
 * PaymentTokenSkip's own parcel code. abbreviatedType maps the type string to a short code.
 */
package model

import android.os.Parcel
import android.os.Parcelable
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class PaymentMethodSkip (
    @SerialName("customer_id")
    val customerId: String,

    @SerialName("description")
    override val description: String,

    @SerialName("id")
    override val id: Int? = null,

    @SerialName("last_four")
    val lastFour: String,

    @SerialName("month")
    val month: String,

    @SerialName("preferred")
    val preferred: Boolean,

    @SerialName("tokens")
    val tokens: List<PaymentTokenSkip>,

    @SerialName("type")
    val type: String,

    @SerialName("verified")
    val verified: Boolean,

    @SerialName("year")
    val year: String
): Parcelable, PaymentMethodParentSkip {
    val abbreviatedType: String get() {
        // Different spellings map to the same code, so "american_express", "amex" and
        // "americanexpress" all give "amex". Any type not listed gives an empty string.
        return when(type) {
            "discover" -> "disc"
            "visa"     -> "visa"
            "mastercard" -> "mast"
            "american_express" -> "amex"
            "disc" -> "disc"
            "amex" -> "amex"
            "americanexpress" -> "amex"
            else -> {""}
        }
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<PaymentMethodSkip> {
            // Each read must match writeToParcel's order exactly, because the parcel holds no
            // field names and one misplaced read shifts every value after it.
            override fun createFromParcel(parcel: Parcel) = PaymentMethodSkip(
                parcel.readString(),
                parcel.readString(),
                if (parcel.readInt() == 0) { null } else { parcel.readInt() },
                parcel.readString(),
                parcel.readString(),
                parcel.readInt() != 0,
                mutableListOf<PaymentTokenSkip>().apply {
                    // The token count written before the tokens sets how many entries are read.
                    for (i in 0 until parcel.readInt())
                        add(PaymentTokenSkip.CREATOR.createFromParcel(parcel))
                },
                parcel.readString(),
                parcel.readInt() != 0,
                parcel.readString()
            )
            override fun newArray(size: Int) = arrayOfNulls<PaymentMethodSkip>(size)
        }
    }

    override fun describeContents() = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(customerId)
        parcel.writeString(description)
        // A 1 followed by the id, or a single 0 for null, tells the reader whether a second int
        // follows.
        id?.let {
            parcel.writeInt(1)
            parcel.writeInt(it)
        } ?: parcel.writeInt(0)
        parcel.writeString(lastFour)
        parcel.writeString(month)
        // Booleans are stored as 1 or 0, and the reader treats any non-zero value as true.
        parcel.writeInt(if(preferred) 1 else 0)
        parcel.writeInt(tokens.size)
        for(token in tokens)
            token.writeToParcel(parcel, flags)
        parcel.writeString(type)
        parcel.writeInt(if (verified) 1 else 0)
        parcel.writeString(year)
    }
}
