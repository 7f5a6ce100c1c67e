package model

import android.os.Parcelable
import kotlinx.parcelize.Parcelize
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * A favorites list of one retailer; a negative id marks a list not yet saved.
 */
@Parcelize
@Serializable
data class QuickySkip(
    val id: Int,
    val items: ArrayList<QuickyItemSkip>,
    val name: String,
    @SerialName("retailer_id")
    val retailerId: Int
) : Parcelable
