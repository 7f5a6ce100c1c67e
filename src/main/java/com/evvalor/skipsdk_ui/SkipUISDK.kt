/*
 * Keeps the open SkipSDKActivity only through a WeakReference, so this object never keeps a screen
 * alive. The forwarding calls below reach the activity when it is open and do nothing otherwise.
 * launchSkip stores the application context and config, starts Koin and initializes the Realm
 * store before starting the activity. exitSkip reads the config that launchSkip stored.
 */
package com.evvalor.skipsdk_ui

import android.app.Activity
import android.content.Context
import android.content.Intent
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import com.evvalor.skipsdk_ui.realm.RealmMigrationToSQLDelight
import com.evvalor.skipshopper.SkipSDK.SkipSDK
import com.evvalor.skipshopper.SkipSDK.SkipSDKSettings
import com.evvalor.skipshopper.SkipSDK.di.SkipAuthenticationWrapper
import com.evvalor.skipshopper.SkipSDK.di.SkipKoinComponent
import com.evvalor.skipshopper.SkipSDK.helpers.Platform
import com.evvalor.skipshopper.SkipSDK.helpers.SkipSDKGooglePayActivityResult
import com.google.android.gms.wallet.PaymentDataRequest
import com.google.android.gms.wallet.PaymentsClient
import java.lang.ref.WeakReference
import model.SkipSDKConfig

/**
 * The host app's entry to the Skip UI: opens and closes SkipSDKActivity, logs out, and hands on
 * the host's answers about payments.
 */
object SkipUISDK {
  private var baseActivity: WeakReference<SkipSDKActivity>? = null

  /**
   * Set by the host app. Receives the Google Pay result: after the cart is tendered when paid, at
   * once when cancelled or failed.
   */
  var skipSDKGooglePayHandler: ((SkipSDKGooglePayActivityResult) -> Unit)? = null

  /**
   * The open SDK activity, or null when the SDK screen is not shown.
   */
  internal val skipSDKBaseActivity: SkipSDKActivity?
    @JvmName("skipSDKBaseActivity") get() = baseActivity?.get()

  /**
   * The property's getter is renamed on the JVM so that its name does not clash with this
   * function, which has the default getter name.
   */
  internal fun getSkipSDKBaseActivity(): SkipSDKActivity? = skipSDKBaseActivity

  internal fun setSkipSDKBaseActivity(activity: SkipSDKActivity) {
    baseActivity = WeakReference(activity)
    // The identity check keeps a destroyed older activity from clearing the reference to a newer
    // one set after it.
    activity.lifecycle.addObserver(LifecycleEventObserver { _, event ->
      if (event == Lifecycle.Event.ON_DESTROY && baseActivity?.get() === activity) baseActivity = null
    })
  }

  /**
   * Applies the config, starts the SDK's own Koin container and opens the SDK screen.
   */
  fun launchSkip(context: Context, config: SkipSDKConfig) {
    Platform.applicationContext = context.applicationContext
    SkipSDKSettings.config = config
    SkipKoinComponent.start()
    RealmMigrationToSQLDelight.initializeRealm(context)

    val intent = Intent(context, SkipSDKActivity::class.java)
    // Android requires FLAG_ACTIVITY_NEW_TASK to start an activity from a context that is not an
    // activity, such as the application context.
    if (context !is Activity) {
      intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
    }
    context.startActivity(intent)
  }

  /**
   * Closes the SDK screen and tells the host, which shows its payment confirmation when the
   * shopper checked out. Does nothing when the screen is not open.
   */
  fun exitSkip(shouldShowPaymentAfterClose: Boolean = false) {
    val activity = skipSDKBaseActivity ?: return
    // Cleared before the callback and finish, so an exitSkip reached again in the meantime returns
    // at once.
    baseActivity = null
    SkipSDKSettings.config.callbacks.skipWillClose(shouldShowPaymentAfterClose)
    activity.finish()
  }

  /**
   * Clears the SDK's local store, the signed-in shopper and the tokens with it; SkipSDKContextProvider
   * gives the context to reach the store with, also before any launch.
   */
  fun logoutOfSkip() {
    val koin = SkipKoinComponent.start()
    SkipSDK.logoutOfSkip()
    // The in-memory copies follow the store asynchronously; no request may carry the old token meanwhile.
    SkipSDK.authentication.value = null
    // Both in-memory copies are cleared: SkipSDK's own and the wrapper held by the Koin container.
    koin.get<SkipAuthenticationWrapper>().authentication.value = null
  }

  /**
   * The host's Google Pay sheet for a cart the SDK asked it to tender.
   */
  fun launchGooglePayRequest(paymentsClient: PaymentsClient, request: PaymentDataRequest) {
    // With no open activity the request is dropped.
    skipSDKBaseActivity?.launchGooglePayRequest(paymentsClient, request)
  }

  /**
   * The host collected what SkipSDKCallbacks.collectRequiredUserInputForPaymentMethod asked for.
   */
  fun paymentMethodUserInputCollected() {
    skipSDKBaseActivity?.paymentMethodUserInputCollected()
  }

  fun inputCancelledForPaymentMethod() {
    skipSDKBaseActivity?.inputCancelledForPaymentMethod()
  }

  /**
   * The host added a payment method (after addNewPaymentMethodCalledFromSkipExperience).
   */
  fun updatePaymentMethods() {
    skipSDKBaseActivity?.updatePaymentMethods()
  }
}
