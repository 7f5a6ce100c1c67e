/*
 * Describes one coupon record read with kotlinx.serialization, mapping snake_case keys such as
 * image_url onto camelCase properties.
 */
package model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Fields without defaults must be present when decoding; the four nullable strings become null
 * when absent.
 */
@Serializable
data class SkipCouponSocket(
    val amount: Double,
    val description: String? = null,
    val id: String,
    @SerialName("image_url")
    val imageUrl: String? = null,
    @SerialName("item_code")
    val itemCode: String? = null,
    @SerialName("max_quantity")
    val maxQuantity: Double,
    val optional: Boolean,
    val quantity: Double,
    val status: SkipCouponStatus,
    val title: String
)
