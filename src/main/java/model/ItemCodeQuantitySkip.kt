/*
 * Serializable item code, keyed item_code, with a Double quantity that allows fractional amounts.
 */
package model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
class ItemCodeQuantitySkip(@SerialName("item_code") val itemCode: String, val quantity: Double)
