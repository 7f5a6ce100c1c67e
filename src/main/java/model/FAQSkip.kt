/*
 * One question and its answer, decoded from JSON keys of the same names.
 */
package model

import kotlinx.serialization.Serializable

@Serializable
data class FAQSkip(
    val question: String,
    val answer: String
)
