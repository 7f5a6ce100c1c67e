/*
 * Holds the account, cvv and expiry strings that kotlinx.serialization encodes as a tokenize
 * request body.
 */
package model

import kotlinx.serialization.Serializable

@Serializable
class CardSecureTokenizeRequestBody(
    val account: String,
    val cvv: String,
    val expiry: String,
)
