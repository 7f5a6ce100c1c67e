/*
 * Wraps the shopper under a top-level shopper key in the JSON.
 */
package model

import kotlinx.serialization.Serializable

@Serializable
data class SkipShopperResponse(
    val shopper: SkipShopper
)
