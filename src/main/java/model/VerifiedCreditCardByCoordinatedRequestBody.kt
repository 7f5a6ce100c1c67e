/*
 * Holds the card token, CVV, expiration, postal code, location and preference flag sent as a
 * serializable request body for a verified credit card.
 */
package model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * SerialName maps fields to snake_case JSON keys; retailerId defaults to null, so default Json
 * settings omit it when unset.
 */
@Serializable
data class VerifiedCreditCardByCoordinatedRequestBody(
    @SerialName(value = "card_connect_token")val cardConnectToken: String,
    val cvv: String,
    val description: String,
    val latitude: Float,
    val longitude: Float,
    @SerialName(value = "month_expiration")val monthExpiration: String,
    @SerialName(value = "postal_code")val postalCode: String,
    val preferred: Boolean,
    @SerialName(value = "retailer_id")val retailerId: Int? = null,
    @SerialName(value = "year_expiration")val yearExpiration: String
):VerifiedCreditCardRequestBody
