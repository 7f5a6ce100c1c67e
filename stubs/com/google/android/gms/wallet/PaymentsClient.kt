// Stand-in for Google Pay's PaymentsClient (com.google.android.gms.wallet): no Google Pay here, so the sheet answers unpaid unless a test set a result with Wallet.setStandInPaymentData.
package com.google.android.gms.wallet

import com.google.android.gms.common.api.ApiException
import com.google.android.gms.tasks.RuntimeExecutionException
import com.google.android.gms.tasks.Task

class PaymentsClient internal constructor() {
  /**
   * The request is ignored; the answer depends only on Wallet.standInPaymentData at the time of
   * the call.
   */
  fun loadPaymentData(request: PaymentDataRequest): Task<PaymentData> =
    PaymentTask(Wallet.standInPaymentData?.let { PaymentData(it) })
}

/**
 * A finished Google Pay sheet: paid with the data, or closed unpaid (CommonStatusCodes.CANCELED).
 */
internal class PaymentTask(private val data: PaymentData?) : Task<PaymentData>() {
  override val isSuccessful: Boolean get() = data != null

  override val exception: Exception? get() = if (data == null) ApiException(CANCELED) else null

  override fun getResult(): PaymentData = data ?: throw RuntimeExecutionException(exception!!)

  override fun <X : Throwable> getResult(exceptionType: Class<X>): PaymentData {
    val failure = exception ?: return data!!
    if (exceptionType.isInstance(failure)) throw exceptionType.cast(failure)!!
    throw RuntimeExecutionException(failure)
  }

  companion object {
    const val CANCELED = 16
  }
}
