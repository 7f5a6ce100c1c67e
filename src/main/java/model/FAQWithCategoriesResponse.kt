/*
 * Response holding the FAQ groups under the JSON key faqs.
 */
package model

import kotlinx.serialization.Serializable

@Serializable
data class FAQWithCategoriesResponse(
    val faqs: List<FAQWithCategory>
)
