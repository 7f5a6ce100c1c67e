/*
 * Decodes a JSON object holding boolean email and phone_number flags plus an optional
 * login_methods object, and can be written into an Android Parcel.
 */
package model

import android.os.Parcelable
import kotlinx.parcelize.Parcelize
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * A payload without login_methods still decodes because that field defaults to null, but email and
 * phone_number have no defaults and must be present.
 */
@Parcelize
@Serializable
data class ShopperExistsResponseSkip(
    @SerialName("email")
    val email: Boolean,
    @SerialName("login_methods")
    val loginMethods: ShopperExistsLoginMethodsObject? = null,
    @SerialName("phone_number")
    val phoneNumber: Boolean
): Parcelable
