/*
 * Serialized under the lowercase @SerialName strings; the declaration order is the step order, so
 * comparing constants by ordinal follows progress.
 */
package model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Preparation progress of an order-ahead order, in the order the steps happen.
 */
@Serializable
enum class SkipPreperationStatus {
    @SerialName("received") RECEIVED,
    @SerialName("preparing") PREPARING,
    @SerialName("ready") READY,
    @SerialName("completed") COMPLETED
}
