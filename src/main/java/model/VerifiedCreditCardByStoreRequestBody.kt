/*
 * Holds the data for a store-linked card request; kotlinx.serialization turns it into JSON, and it
 * can be passed wherever a VerifiedCreditCardRequestBody is expected.
 */
package model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class VerifiedCreditCardByStoreRequestBody(
    @SerialName("card_connect_token")
    val cardConnectToken: String,
    val cvv: String,
    val description: String,
    @SerialName("month_expiration")
    val monthExpiration: String,
    @SerialName("postal_code")
    val postalCode: String,
    val preferred: Boolean,
    @SerialName("store_id")
    val storeId: Int,
    @SerialName("year_expiration")
    val yearExpiration: String
) : VerifiedCreditCardRequestBody
