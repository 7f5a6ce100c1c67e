/*
 * Pairs an issuer with a token string, decoded from JSON with the issuer under "issuer_name" and
 * flattened into an Android Parcel by hand. writeToParcel and CREATOR must keep the same field
 * order.
 */
package model

import android.os.Parcel
import android.os.Parcelable
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class PaymentTokenSkip(@SerialName("issuer_name")  val issuerName: SkipAllowedTokenIssuer, val token: String) : Parcelable {
    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<PaymentTokenSkip> = object : Parcelable.Creator<PaymentTokenSkip> {
            // Reads in the order writeToParcel wrote: the issuer's enum name first, then the
            // token; valueOf throws on a name the enum lacks.
            override fun createFromParcel(parcel: Parcel): PaymentTokenSkip = PaymentTokenSkip(
                issuerName = SkipAllowedTokenIssuer.valueOf(parcel.readString()),
                token = parcel.readString()
            )

            override fun newArray(size: Int): Array<out PaymentTokenSkip?> {
                return arrayOfNulls(size)
            }
        }
    }

    override fun describeContents() = 0
    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(issuerName.name)
        out.writeString(token)
    }
}
