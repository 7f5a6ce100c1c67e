/*
 * Serializable body carrying account type, email, PIN and new password; two fields use snake_case
 * serial names.
 */
package model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class ResetPasswordRequestBody (
    @SerialName("account_type") val accountType: String,
    val email: String,
    @SerialName("new_password") val newPassword: String,
    val pin: String
)
