/*
 * Holds six numeric counts decoded by kotlinx.serialization, which maps snake_case JSON keys to
 * the camelCase properties.
 */
package model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class SkipGroupedItemCountSocket(
    val linked: Double,
    @SerialName("non_weighable")
    val nonWeighable: Double,
    val plu: Double,
    @SerialName("price_embedded")
    val priceEmbedded: Double,
    val total: Double,
    val weighable: Double
)
