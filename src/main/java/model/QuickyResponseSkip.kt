/*
 * Response wrapping one favorite under the key quicky.
 */
package model

import kotlinx.serialization.Serializable

@Serializable
data class QuickyResponseSkip(
    val quicky: QuickySkip
)
