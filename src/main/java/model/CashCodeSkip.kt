/*
 * Cash code with required amount and code strings; a missing description, details, image_url or
 * title decodes as null.
 */
package model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class CashCodeSkip(
    val amount: String,
    val code: String,
    val description: String? = null,
    val details: String? = null,
    @SerialName("image_url")
    val imageUrl: String? = null,
    val title: String? = null
)
