// Stand-in for Google Pay's PaymentDataRequest (com.google.android.gms.wallet): the request JSON, called members only.
package com.google.android.gms.wallet

class PaymentDataRequest private constructor(private val json: String) {
  fun toJson(): String = json

  companion object {
    @JvmStatic
    fun fromJson(json: String): PaymentDataRequest = PaymentDataRequest(json)
  }
}
