/*
 * Fields every finish-sign-up body carries, whatever its sign-in method.
 */
package model

interface ShopperFinishSignupRequestBody {
    val avatarUrl: String?
    val pendingShopperId: Int
    val referralCode: String?
    val signupType: SkipSignInMethod
}
