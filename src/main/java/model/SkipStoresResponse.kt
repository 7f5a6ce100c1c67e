/*
 * Holds one decoded response that pairs the list of retailers with the list of stores.
 */
package model

import kotlinx.serialization.Serializable

@Serializable
data class SkipStoresResponse(
    val retailers: List<SkipRetailer>,
    val stores: List<SkipStore>
)
