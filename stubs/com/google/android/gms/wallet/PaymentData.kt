// Stand-in for Google Pay's PaymentData (com.google.android.gms.wallet): the payment JSON handed back in the result intent.
package com.google.android.gms.wallet

import android.content.Intent

class PaymentData internal constructor(private val json: String) {
  fun toJson(): String = json

  companion object {
    internal const val EXTRA = "com.google.android.gms.wallet.PaymentData"

    @JvmStatic
    fun getFromIntent(intent: Intent): PaymentData? = intent.getStringExtra(EXTRA)?.let { PaymentData(it) }
  }
}
