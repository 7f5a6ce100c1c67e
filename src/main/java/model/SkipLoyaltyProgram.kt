/*
 * A loyalty program's name and image URL, decoded from JSON and parceled by Parcelize.
 */
package model

import android.os.Parcelable
import kotlinx.parcelize.Parcelize
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Parcelize
@Serializable
data class SkipLoyaltyProgram(
    val name: String,
    @SerialName("loyalty_image_url")
    val loyaltyImageUrl: String
) : Parcelable
