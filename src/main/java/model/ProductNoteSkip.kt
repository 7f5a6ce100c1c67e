package model

import android.os.Parcelable
import kotlinx.parcelize.Parcelize
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The shopper's note on one order-ahead item, matched to cart items by complete item code.
 */
@Parcelize
@Serializable
data class ProductNoteSkip(
    @SerialName("item_code")
    val itemCode: String,
    val notes: String? = null,
    @SerialName("replacement_preference")
    val replacementPreference: SkipReplacementPreference? = null
) : Parcelable
