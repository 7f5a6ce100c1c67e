/*
 * Response wrapping a single payment method under payment_method.
 */
package model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class PaymentMethodResponseSkip(
    @SerialName("payment_method")
    val paymentMethod: PaymentMethodSkip
)
