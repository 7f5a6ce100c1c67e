/*
 * Defines the hooks a host app implements so the Skip experience can start and tender carts,
 * collect payment input and add payment methods. It also tells the host whether the shopper
 * checked out on close.
 */
package com.evvalor.skipshopper.SkipSDK.helpers

import androidx.appcompat.app.AppCompatActivity
import model.SkipSDKStartCartResponse

interface SkipSDKCallbacks {
    fun startSkipCart(storeID: Int, completionHandler: (cartResponse: SkipSDKStartCartResponse) -> Unit)

    fun tenderSkipCart(cartID: Int, paymentMethod: SkipSDKPaymentMethod, total: String)

    fun collectRequiredUserInputForPaymentMethod(
        rootView: AppCompatActivity,
        paymentMethod: SkipSDKPaymentMethod
    )

    fun addNewPaymentMethodCalledFromSkipExperience()

    fun skipWillClose(shopperCheckedOut: Boolean)
}
