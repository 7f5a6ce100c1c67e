/*
 * Holds one cart line item for kotlinx.serialization, mapping three snake_case JSON keys onto
 * camelCase properties.
 */
package model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Only tax and type have defaults, so input may omit them; every other key is required. Quantity
 * alone stays mutable after decoding.
 */
@Serializable
data class SkipCartItemSocket(
    @SerialName("clerk_required") val clerkRequired: Boolean,
    val description: String,
    @SerialName("minimum_buyer_age") val minimumBuyerAge: Double,
    val modifier: Double,
    @SerialName("modifier_description") val modifierDescription: String,
    val price: String,
    var quantity: String,
    val tax: String?=null,
    val total: String,
    val type: SkipCartItemType? = null,
    val upc: String,
    val weighable: Boolean
)
