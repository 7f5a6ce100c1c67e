/*
 * Response carrying a single message string, e.g. after feedback is submitted.
 */
package model

import kotlinx.serialization.Serializable

@Serializable
data class MessageResponseSkip(
    val message: String
)
