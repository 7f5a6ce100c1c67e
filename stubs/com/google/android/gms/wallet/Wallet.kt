// Stand-in for Google Pay's Wallet entry point (com.google.android.gms.wallet), called members only, plus the one setting tests use to pay.
package com.google.android.gms.wallet

import android.app.Activity

object Wallet {
  /**
   * The payment data JSON the next Google Pay sheet answers with; null (the default) answers unpaid.
   * Only a test sets it.
   */
  @Volatile
  var standInPaymentData: String? = null
    private set

  @JvmStatic
  fun setStandInPaymentData(json: String?) {
    standInPaymentData = json
  }

  @JvmStatic
  fun getPaymentsClient(activity: Activity, options: WalletOptions): PaymentsClient = PaymentsClient(options.environment)

  class WalletOptions private constructor(val environment: Int) {
    class Builder {
      private var environment = WalletConstants.ENVIRONMENT_PRODUCTION

      fun setEnvironment(environment: Int): Builder = apply { this.environment = environment }

      fun build(): WalletOptions = WalletOptions(environment)
    }
  }
}

object WalletConstants {
  const val ENVIRONMENT_PRODUCTION = 1
  const val ENVIRONMENT_TEST = 3
}
