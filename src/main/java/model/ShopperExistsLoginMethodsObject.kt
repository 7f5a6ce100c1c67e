/*
 * Holds four flags for which login methods exist and can be sent either as kotlinx-serialized data
 * or through an Android Parcel, where writeToParcel and CREATOR encode each flag as an int in one
 * fixed order.
 */
package model

import android.os.Parcel
import android.os.Parcelable
import kotlinx.serialization.Serializable

@Serializable
data class ShopperExistsLoginMethodsObject(
    val apple: Boolean,
    val facebook: Boolean,
    val google: Boolean,
    val password: Boolean
): Parcelable {
    override fun describeContents(): Int {
        return 0
    }
    /**
     * Writes each flag as 1 or 0; the order must match createFromParcel, since Parcel reads are
     * positional.
     */
    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeInt(if (this.apple) 1 else 0)
        out.writeInt(if (this.facebook) 1 else 0)
        out.writeInt(if (this.google) 1 else 0)
        out.writeInt(if (this.password) 1 else 0)
    }
    companion object {
        /**
         * JvmField exposes CREATOR as a static field, which Android's Parcelable lookup requires.
         */
        @JvmField
        val CREATOR: Parcelable.Creator<ShopperExistsLoginMethodsObject> = object :
            Parcelable.Creator<ShopperExistsLoginMethodsObject> {
            // Reads the ints back in write order; any nonzero value counts as true.
            override fun createFromParcel(parcel: Parcel): ShopperExistsLoginMethodsObject {
                val apple = parcel.readInt() != 0
                val facebook = parcel.readInt() != 0
                val google = parcel.readInt() != 0
                val password = parcel.readInt() != 0
                return ShopperExistsLoginMethodsObject(apple, facebook, google, password)
            }
            override fun newArray(size: Int): Array<ShopperExistsLoginMethodsObject?> {
                return arrayOfNulls(size)
            }
        }
    }
}
