/*
 * Holds a shopper account decoded from JSON with snake_case keys and derives display text from it.
 * The name is joined from whichever parts are present, and the birthday is formatted from the date
 * part of its timestamp.
 */
package model

import com.evvalor.skipshopper.SkipSDK.helper.capitalizeWords
import kotlinx.datetime.LocalDate
import kotlinx.datetime.toLocalDate
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import java.util.Locale

/**
 * Non-null properties without defaults must be present in the JSON, or kotlinx.serialization
 * decoding fails.
 */
@Serializable
data class SkipShopper(
    @SerialName("avatar_url") val avatarUrl: String? = null,
    val birthday: String? = null,
    @SerialName("cart_id") val cartId: Int? = null,
    @SerialName("customer_id") val customerId: String,
    val email: String,
    @SerialName("first_name") val firstName: String? = null,
    @SerialName("last_name") val lastName: String? = null,
    @SerialName("phone_number") val phoneNumber: String? = null,
    @SerialName("phone_os") val phoneOs: String? = null,
    @SerialName("referral_code") val referralCode: String,
    @SerialName("referral_code_used") val referralCodeUsed: String? = null,
    @SerialName("referral_eligible") val referralEligible: Boolean,
    @SerialName("signin_methods") val signinMethods: List<SkipSignInMethod>,
    @SerialName("skip_balance") val skipBalance: Double,
    val tester: Boolean
) {
    val fullName get() : String  {
        // Null parts are dropped, so a lone first name has no trailing space, and no names gives
        // an empty string.
        return listOfNotNull(this.firstName, this.lastName).joinToString(" ")
    }

    // Date part of the birthday timestamp; null when missing or not parseable.
    private val birthdayDateTime: LocalDate?
        get() {
           return try {
                    // With no "T", substringBefore keeps the whole string, so "1990-05-14" parses
                    // just like "1990-05-14T08:00:00Z".
                    this.birthday?.substringBefore("T")?.toLocalDate()
            } catch (e: Exception) {
                null
            }
        }

    val birthdayToDisplay: String get() {
        // A missing or unparseable birthday shows as an empty string, never null.
        val date = this.birthdayDateTime ?: return ""
        // For 1990-05-14, the month MAY is lowercased to "may" and passed through capitalizeWords,
        // followed by "14, 1990".
        return "${date.month.name.lowercase(Locale.getDefault()).capitalizeWords()} ${date.dayOfMonth}, ${date.year}"
    }
}
