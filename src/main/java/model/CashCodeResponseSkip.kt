/*
 * Pairs a cash code with a shopper balance; the JSON key "cash_code" fills cashCode.
 */
package model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class CashCodeResponseSkip(
    @SerialName("cash_code")
    val cashCode: CashCodeSkip,
    val shopper: ShopperSkipBalance
)
