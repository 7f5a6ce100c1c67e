/*
 * Decodes a tokenize reply where every field defaults to null when absent, and errorCode is read
 * from the key "errorcode".
 */
package model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
class CardSecureTokenizeResponse(
    val message: String? = null,
    @SerialName("errorcode")
    val errorCode: Int? = null,
    val token: String? = null,
)
