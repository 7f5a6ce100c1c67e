/*
 * Defines the JSON body for a shopper-profile update, with every field optional and null by
 * default, and snake_case wire names where they differ from the property names.
 */
package model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Under the default Json configuration, properties left at their null default are omitted when
 * encoding, so only the fields actually set are sent.
 */
@Serializable
data class UpdateShopperProfileRequestBody(
    @SerialName("avatar_image") val avatarImage: String? = null,
    @SerialName("avatar_url") val avatarUrl: String? = null,
    val birthday: String? = null,
    @SerialName("first_name") val firstName: String? = null,
    val gender: String? = null,
    @SerialName("last_name") val lastName: String? = null,
    @SerialName("notification_token") val notificationToken: String? = null,
    @SerialName("phone_number") val phoneNumber: String? = null,
)
