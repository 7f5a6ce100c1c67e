/*
 * Holds integer item counts by category, read from snake_case JSON keys and passed between Android
 * components as a Parcelable.
 */
package model

import android.os.Parcelable
import kotlinx.parcelize.Parcelize
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The internal constructor allows direct construction only within this module.
 */
@Parcelize
@Serializable
data class SkipGroupedItemCount internal constructor(
    val linked: Int,
    @SerialName("non_weighable")
    val nonWeighable: Int,
    val plu: Int,
    @SerialName("price_embedded")
    val priceEmbedded: Int,
    val total: Int,
    val weighable: Int,
) : Parcelable
