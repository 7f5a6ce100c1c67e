/*
 * Decodes a JSON reply with two required lists, keyed "payment_methods" and "zipline_methods".
 */
package model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class PaymentMethodsResponseSkip (
    @SerialName("payment_methods") val paymentMethods: List<PaymentMethodSkip>,
    @SerialName("zipline_methods") val ziplineMethods: List<ZiplinePaymentMethodSkip>
)
