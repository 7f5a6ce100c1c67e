/*
 * Serializable body for a product action on a cart, carrying category, notes and an optional
 * image.
 */
package model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * base64_image defaults to null, so input may leave it out.
 */
@Serializable
data class AddProductActionRequestBody(
    @SerialName("cart_id") override val cartId: Int,
    @SerialName("action_type") override val actionType: AddActionRequestType,
    val base64_image: String? = null,
    val category: AddProductActionCategory,
    val notes: String
) : AddActionRequestBody
