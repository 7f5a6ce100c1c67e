/*
 * Builds a Skip SDK configuration from shopper, store and loyalty details and then opens the Skip
 * UI; logoutSkip closes the UI and signs out. The methodType string sets both the shopping trip
 * type and the intro screen text. "scanAndGO" selects scan and go, and any other value falls back
 * to order ahead. Every launch uses the Skip wallet, the Skip shopper type and the production
 * environment.
 */
package zipline.twicedaily.rewards

import android.content.Context
import com.evvalor.skipsdk_ui.SkipUISDK
import com.evvalor.skipshopper.SkipSDK.helpers.SkipSDKCallbacks
import model.SkipIntroFeature
import model.SkipIntroType
import model.SkipSDKConfig
import model.SkipSDKEnvironment
import model.SkipSDKLaunchType
import model.SkipSDKLoyaltyInfo
import model.SkipSDKShopperType
import model.SkipSDKShoppingTripType
import model.SkipSDKUser
import model.SkipSDKWalletType

fun startSkipExperienceWithShopperDetails(
        ctx: Context,
        callbacks: SkipSDKCallbacks,
        firstName: String,
        lastName: String,
        mobileNum: String,
        email: String,
        storeId: Int,
        retailerId: Int,
        loyaltyId: String,
        programName: String,
        skipLaunchTitle: String,
        skipLaunchDescription: String,
        skipLaunchExplainer: String,
        methodType: String
    ) {
        println(firstName)
        println(lastName)
        println(mobileNum)
        println(email)
        println(storeId)
        println(retailerId)
        println(methodType)
        // SkipSDKUser takes email before the mobile number, which is the reverse of this
        // function's parameter order.
        val shopper = SkipSDKUser(firstName, lastName, email, mobileNum)
        // no pre-existing wallets are handed to the SDK
        val wallets: List<Nothing> = ArrayList()
        // The loyalty ID is sent to the SDK as a member ID.
        val loyaltyInfo: SkipSDKLoyaltyInfo = SkipSDKLoyaltyInfo.memberId(loyaltyId)
        val launchArgs = SkipSDKConfig(
            SkipSDKLaunchType.store(
                storeId,
                retailerId,
                if (methodType.equals("scanAndGO")) {
                    SkipSDKShoppingTripType.scan_and_go
                } else {
                    SkipSDKShoppingTripType.order_ahead
                }
            ),
            if (methodType.equals("scanAndGO")) {
                SkipIntroType.custom(
                    "Mobile Checkout",
                    listOf(
                        SkipIntroFeature(
                            "Scan & Go",
                            "Self Checkout in-store"
                        )
                    ),
                    "You can now use the app to scan, pay, & skip the line!"
                )
            } else {
                SkipIntroType.custom(
                    "Mobile Checkout",
                    listOf(
                        SkipIntroFeature(
                            "Mobile Ordering",
                            "Curbside Pick-Up, Drive-Thru, To-Go Counter"
                        )
                    ),
                    "You can now use the app to order & pay ahead of time!"
                )
            },
            shopper,
            SkipSDKWalletType.skip_wallet,
            wallets,
            loyaltyInfo,
            SkipSDKShopperType.skip_shopper,
            SkipSDKEnvironment.production,
            callbacks,
        )
        // The callbacks object reaches the SDK only inside launchArgs, together with the shopper,
        // store and loyalty data.
        SkipUISDK.launchSkip(ctx, launchArgs)
    }

    /**
     * Exits the Skip UI first and then logs the shopper out of Skip.
     */
    fun logoutSkip() {
        SkipUISDK.exitSkip()
        SkipUISDK.logoutOfSkip()
    }
