/*
 * Serializable request body pairing a store id with a SkipOrderType under snake_case keys.
 */
package model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
class StartOrderAheadCartRequestBody (
    @SerialName("store_id")
    val storeId: Int,
    @SerialName("order_type")
    val orderType: SkipOrderType
)
