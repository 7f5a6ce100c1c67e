package model

import com.evvalor.skipshopper.SkipSDK.helpers.SkipSDKCallbacks
import com.evvalor.skipshopper.SkipSDK.helpers.SkipSDKPaymentMethod

/**
 * Everything the host passes to the SDK at launch.
 */
class SkipSDKConfig(
    val launchType: SkipSDKLaunchType,
    val introType: SkipIntroType,
    val skipSDKUser: SkipSDKUser?,
    val walletType: SkipSDKWalletType,
    val wallets: List<SkipSDKPaymentMethod>,
    val loyalty: SkipSDKLoyaltyInfo?,
    val shopperType: SkipSDKShopperType,
    val environment: SkipSDKEnvironment,
    val callbacks: SkipSDKCallbacks
)
