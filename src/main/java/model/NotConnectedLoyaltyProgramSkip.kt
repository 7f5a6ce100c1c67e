package model

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/**
 * A retailer's loyalty program that the shopper has no card for yet.
 */
@Parcelize
data class NotConnectedLoyaltyProgramSkip(
    val retailerId: Int,
    val loyaltyProgram: SkipLoyaltyProgram
) : Parcelable
