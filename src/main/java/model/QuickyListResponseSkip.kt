/*
 * Serializable wrapper that holds a list of QuickySkip entries.
 */
package model

import kotlinx.serialization.Serializable

@Serializable
data class QuickyListResponseSkip (
    val quickies: List<QuickySkip>
)
