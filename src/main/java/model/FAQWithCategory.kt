/*
 * An FAQ category with its questions and an image, read from the image_url key.
 */
package model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class FAQWithCategory(
    val category: String,
    val faqs: List<FAQSkip>,
    @SerialName("image_url")
    val imageUrl: String
)
