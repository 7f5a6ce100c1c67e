package model

import com.evvalor.skipshopper.SkipSDK.helpers.AndroidParcel
import kotlinx.parcelize.Parcelize

/**
 * A retailer's loyalty program that the shopper has no card for yet.
 */
@Parcelize
data class NotConnectedLoyaltyProgramSkip(
    val retailerId: Int,
    val loyaltyProgram: SkipLoyaltyProgram
) : AndroidParcel
