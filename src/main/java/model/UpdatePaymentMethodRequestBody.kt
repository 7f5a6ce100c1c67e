/*
 * Serializable request body; as a plain class rather than a data class, it gets no generated
 * equality, copy or toString.
 */
package model

import kotlinx.serialization.Serializable

@Serializable
class UpdatePaymentMethodRequestBody(
    val description: String,
    val id: Int,
    val preferred: Boolean
)
