package model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * An order-ahead cart, carrying an `order_ahead_info` block.
 */
@Serializable
data class SkipOrderAheadCart(
    val actions: List<SkipCartAction>,
    val coupons: List<SkipCoupon>,
    @SerialName("customer_id") val customerId: String? = null,
    val id: Int,
    @SerialName("item_count") val itemCount: SkipGroupedItemCount,
    val items: List<SkipCartItem>,
    @SerialName("order_ahead_info") val orderAheadInfo: SkipOrderAheadInfo,
    @SerialName("payment_card_type") val paymentCardType: String? = null,
    @SerialName("payment_last_four") val paymentLastFour: String? = null,
    @SerialName("payment_type") val paymentType: SkipPaymentType? = null,
    @SerialName("promotion_descriptions") val promotionDescriptions: Map<String, List<String>>? = null,
    val status: SkipCartStatus,
    @SerialName("store_id") val storeId: Int,
    val subtotal: String,
    val tax: String,
    @SerialName("tendered_timestamp") val tenderedTimestamp: String? = null,
    val total: String,
    @SerialName("updated_at") val updatedAt: String,
    val version: Int? = null,
    @SerialName("wallet_balance") val walletBalance: SkipWalletBalance? = null,
)
