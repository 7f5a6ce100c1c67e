/*
 * Wraps a list of SkipCart entries; carts has no default, so decoding fails when it is missing.
 */
package model

import kotlinx.serialization.Serializable

@Serializable
data class CartListResponse(
    val carts: List<SkipCart>
)
