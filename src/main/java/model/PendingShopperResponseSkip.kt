/*
 * Decodes a JSON reply whose one required "pending_shopper" field holds the shopper.
 */
package model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class PendingShopperResponseSkip(@SerialName("pending_shopper") val pendingShopper: PendingShopperSkip)
