/*
 * A retailer as received in JSON: @SerialName maps the snake_case keys to properties, and
 * @Parcelize lets the same object be put into an Intent or Bundle and passed between screens.
 * Every property is non-null and has no default, so decoding fails on a payload that lacks any of
 * them. displayName is not stored or serialized. It is recomputed from the raw retailer key on
 * each read, lowercasing with the device's default locale before capitalizing, so the casing of
 * the key does not matter.
 */
package model

import android.os.Parcelable
import com.evvalor.skipshopper.SkipSDK.helper.capitalizeWords
import kotlinx.parcelize.Parcelize
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import java.util.Locale

@Parcelize
@Serializable
data class SkipRetailer(
    @SerialName("country_code")
    val countryCode: String,
    @SerialName("currency_code")
    val currencyCode: String,
    val id: Int,
    @SerialName("logo_url")
    val logoUrl: String,
    @SerialName("loyalty_enrollment")
    val loyaltyEnrollment: Boolean,
    @SerialName("loyalty_programs")
    val loyaltyPrograms: List<SkipLoyaltyProgram>,
    @SerialName("primary_color")
    val primaryColor: String,
    val retailer: String,
    @SerialName("storefront_url")
    val storefrontUrl: String,
    @SerialName("style_background")
    val styleBackground: String,
    val type: String,
    @SerialName("zipline_card_title")
    val ziplineCardTitle: String,
    @SerialName("zipline_image_url")
    val ziplineImageUrl: String
) : Parcelable {
    /**
     * The retailer name with underscores as spaces, each word capitalized: "twice_daily" gives
     * "Twice Daily".
     */
    val displayName: String
        get() = retailer.replace("_", " ").lowercase(Locale.getDefault()).capitalizeWords()
}
