/*
 * Carries an applied flag plus applied and total balance amounts, decoded from snake_case JSON
 * keys, with hand-written Parcelable support. writeToParcel and CREATOR must handle the fields in
 * the same order.
 */
package model

import android.os.Parcel
import android.os.Parcelable
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class SkipWalletBalance(
    val applied: Boolean,
    @SerialName("applied_balance") val appliedBalance: Double,
    @SerialName("total_balance") val totalBalance: Double,
): Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // The Boolean is written as an int, 1 for true and 0 for false.
        parcel.writeInt(if (this.applied) 1 else 0)
        parcel.writeDouble(this.appliedBalance)
        parcel.writeDouble(this.totalBalance)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<SkipWalletBalance> = object : Parcelable.Creator<SkipWalletBalance> {
            override fun createFromParcel(parcel: Parcel): SkipWalletBalance {
                // Values are read back by position, so this order must match writeToParcel, and
                // any nonzero int reads as true.
                return SkipWalletBalance(
                    parcel.readInt() != 0,
                    parcel.readDouble(),
                    parcel.readDouble()
                )
            }
            override fun newArray(size: Int): Array<SkipWalletBalance?> {
                return arrayOfNulls(size)
            }
        }
    }
}
