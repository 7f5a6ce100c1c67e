/*
 * Serializable pairing of a retailer and a store; neither field has a default, so both are
 * required when decoding.
 */
package model

import kotlinx.serialization.Serializable

@Serializable
data class StoreAndRetailer(val retailer: SkipRetailer, val store: SkipStore)
