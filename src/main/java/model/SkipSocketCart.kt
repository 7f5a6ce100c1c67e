/*
 * Holds a cart decoded from a socket message, with its numeric ids and counts as Double, and
 * converts it into the SkipCart model. The conversion truncates each of those numbers to Int and
 * passes every other field through unchanged.
 */
package model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Keys are snake_case in the payload and mapped by SerialName; fields without a default must be
 * present to decode.
 */
@Serializable
public data class SkipSocketCart(
    val actions: List<SkipCartAction>,
    val coupons: List<SkipCouponSocket>,
    @SerialName("customer_id")
    val customerId: String? = null,
    val id: Double,
    @SerialName("item_count")
    val itemCount: SkipGroupedItemCountSocket,
    val items: List<SkipCartItemSocket>,
    @SerialName("order_ahead_info")
    val orderAheadInfo: SkipOrderAheadInfoSocket? = null,
    @SerialName("payment_card_type")
    val paymentCardType: String? = null,
    @SerialName("payment_last_four")
    val paymentLastFour: String? = null,
    @SerialName("payment_type")
    val paymentType: SkipPaymentType? = null,
    @SerialName("promotion_descriptions")
    val promotionDescriptions: Map<String, List<String>>? = null,
    val status: SkipCartStatus,
    @SerialName("store_id")
    val storeId: Double,
    val subtotal: String,
    val tax: String,
    @SerialName("tendered_timestamp")
    val tenderedTimestamp: String? = null,
    val total: String,
    @SerialName("updated_at")
    val updatedAt: String,
    val version: Double? = null,
    @SerialName("wallet_balance")
    val walletBalance: SkipWalletBalance? = null
)

/**
 * The same cart as the API returns it, the numbers back to Int.
 */
internal fun SkipSocketCart.toSkipCart() = SkipCart(
    actions,
    coupons.map {
        /**
         * Arguments are positional, so their order must match SkipCoupon's parameters; toInt
         * truncates toward zero, so 2.9 becomes 2.
         */
        SkipCoupon(it.amount, it.description, it.id, it.imageUrl, it.itemCode, it.maxQuantity.toInt(), it.optional,
            it.quantity.toInt(), it.status, it.title)
    },
    customerId,
    id.toInt(),
    itemCount.run {
        // run makes itemCount the receiver, so each bare name refers to its own count.
        SkipGroupedItemCount(linked.toInt(), nonWeighable.toInt(), plu.toInt(), priceEmbedded.toInt(), total.toInt(), weighable.toInt())
    },
    items.map {
        // Only minimumBuyerAge and modifier are truncated here; quantity and price keep their
        // socket types.
        SkipCartItem(it.clerkRequired, it.description, it.minimumBuyerAge.toInt(), it.modifier.toInt(), it.modifierDescription, it.price,
            it.quantity, it.tax, it.total, it.type, it.upc, it.weighable)
    },
    orderAheadInfo, paymentCardType, paymentLastFour, paymentType, promotionDescriptions, status, storeId.toInt(),
    subtotal, tax, tenderedTimestamp, total, updatedAt, version?.toInt(), walletBalance
)
