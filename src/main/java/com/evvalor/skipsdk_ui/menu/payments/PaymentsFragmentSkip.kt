/*
 * Keeps the payment list in sync with the activity-scoped payment view model. Every emission of
 * methods replaces the adapter's data and re-reads the retailers. Row taps arrive through the
 * listener callbacks, where each kind of method is routed to the shopping view model, and saved
 * cards also go to the payment view model. Loading is started once per created view, after
 * collection begins.
 */
package com.evvalor.skipsdk_ui.menu.payments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import com.evvalor.skipsdk_ui.R
import com.evvalor.skipsdk_ui.helpers.observeResult
import com.evvalor.skipshopper.SkipSDK.SkipSDKSettings
import com.evvalor.skipshopper.SkipSDK.helpers.SkipSDKPaymentMethod
import com.evvalor.skipshopper.SkipSDK.viewmodel.payments.PaymentMethodsViewModel
import com.evvalor.skipshopper.SkipSDK.viewmodel.shopping.ShoppingViewModel
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import model.PaymentMethodSkip
import model.ZiplinePaymentMethodSkip

/**
 * The shopper's payment methods, the preferred one marked. The tapped method pays for the trip;
 * a tapped saved card also becomes the preferred one. Adding a method is left to the host app.
 */
class PaymentsFragmentSkip : Fragment(), PaymentMethodsListAdapter.PaymentMethodListener {

    private val paymentMethodsViewModel: PaymentMethodsViewModel by activityViewModels()
    private val shoppingViewModel: ShoppingViewModel by activityViewModels()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_payments_skip, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Starts with an empty method list; the flow below fills it in.
        val adapter = PaymentMethodsListAdapter(this, listOf(), paymentMethodsViewModel.retailers)
        view.findViewById<RecyclerView>(R.id.paymentMethodsRV)?.adapter = adapter

        // Retailers are re-read on every emission because they are a plain property, not part of
        // the flow. The full refresh then redraws every row.
        paymentMethodsViewModel.paymentMethods.onEach {
            adapter.paymentMethods = it
            adapter.retailers = paymentMethodsViewModel.retailers
            adapter.notifyDataSetChanged()
        }.launchIn(viewLifecycleOwner.lifecycleScope)

        // The update state is observed with no success handler; its other handling is left to
        // observeResult.
        observeResult(paymentMethodsViewModel.updatingPaymentMethod, null)

        paymentMethodsViewModel.loadPaymentMethods()
    }

    /**
     * Order matters for a saved card: it is first chosen for the trip, then stored as the
     * preferred method.
     */
    override fun creditCardSelected(paymentMethod: PaymentMethodSkip) {
        shoppingViewModel.selectPaymentMethod(paymentMethod)
        paymentMethodsViewModel.setPreferredPaymentMethod(paymentMethod)
    }

    /**
     * A store card is only chosen for the trip; the preferred method is left unchanged.
     */
    override fun storeCardSelected(paymentMethod: ZiplinePaymentMethodSkip) {
        shoppingViewModel.selectPaymentMethod(paymentMethod)
    }

    /**
     * An SDK-supplied method is likewise only chosen for the trip.
     */
    override fun sdkCardSelected(paymentMethod: SkipSDKPaymentMethod) {
        shoppingViewModel.selectPaymentMethod(paymentMethod)
    }

    /**
     * Hands card entry to the host app's callback; this screen neither reloads nor navigates
     * afterwards.
     */
    override fun addNewCard() {
        SkipSDKSettings.config.callbacks.addNewPaymentMethodCalledFromSkipExperience()
    }
}
