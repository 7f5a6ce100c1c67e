package com.evvalor.skipshopper.SkipSDK.helpers

import android.graphics.Bitmap
import model.PaymentMethodParentSkip
import model.SkipSDKPaymentType

/**
 * A payment method that the host app holds and offers inside Skip. The card picture comes from
 * cardURL, or from cardImage when there is no URL.
 */
data class SkipSDKPaymentMethod(
    override val id: Int?,
    override val description: String,
    val paymentType: SkipSDKPaymentType,
    val lastFour: String? = null,
    val cardURL: String? = null,
    val cardImage: Bitmap? = null,
    val preferred: Boolean = false
) : PaymentMethodParentSkip
