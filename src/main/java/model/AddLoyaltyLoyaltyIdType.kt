/*
 * Ways of identifying a loyalty card, sent by constant name, e.g. member_id.
 */
package model

import kotlinx.serialization.Serializable

@Serializable
enum class AddLoyaltyLoyaltyIdType {
    member_id,
    phone,
    username_password
}
