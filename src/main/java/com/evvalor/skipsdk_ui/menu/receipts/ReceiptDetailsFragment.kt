/*
 * Shows one paid cart, read from the "cart" argument, as rows built once from that cart: one row
 * per item, then subtotal, tax and total. The email button asks the shared receipts view model to
 * email this cart, and the shared helper reports how that went.
 */
package com.evvalor.skipsdk_ui.menu.receipts

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.recyclerview.widget.RecyclerView
import com.evvalor.skipsdk_ui.R
import com.evvalor.skipsdk_ui.menu.custom.MenuHeaderLayout
import com.evvalor.skipsdk_ui.menu.custom.MenuRow
import com.evvalor.skipsdk_ui.menu.custom.MenuRowAdapter
import com.evvalor.skipshopper.SkipSDK.helper.makeValidCurrency
import com.evvalor.skipshopper.SkipSDK.viewmodel.receipts.ReceiptsViewModel
import model.SkipCart

/**
 * The receipt of a paid cart (argument "cart"): its items and totals; it can be emailed.
 */
class ReceiptDetailsFragment : Fragment() {

    private val receiptsViewModel: ReceiptsViewModel by activityViewModels()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_receipt_details, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Without a cart the method returns early, leaving the layout with no title, rows or email
        // listener.
        val cart = requireArguments().getParcelable<SkipCart>("cart") ?: return
        view.findViewById<MenuHeaderLayout>(R.id.receiptDetailsHeaderLayout)?.setTitle(cart.tenderedTimestampFormattedString)
        view.findViewById<RecyclerView>(R.id.receiptItemsRV)?.adapter = MenuRowAdapter().apply {
            // Example: two items give five rows, each item row with detail such as "2 x" plus its
            // price formatted by makeValidCurrency, followed by subtotal, tax and total.
            rows = cart.items.map { MenuRow(it.description, "${it.quantity} x ${makeValidCurrency(it.price)}") } + listOf(
                MenuRow(getString(R.string.skip_mco_receipts_subtotal), makeValidCurrency(cart.subtotal)),
                MenuRow(getString(R.string.skip_mco_receipts_tax), makeValidCurrency(cart.tax)),
                MenuRow(getString(R.string.skip_mco_receipts_total), makeValidCurrency(cart.total))
            )
        }
        view.findViewById<Button>(R.id.emailReceiptButton)?.setOnClickListener {
            // Only the cart id is sent; the result arrives through emailingReceipt.
            receiptsViewModel.emailReceipt(cart.id)
        }
        // Called from onViewCreated because the helper collects on the view lifecycle scope.
        showEmailingReceiptResults(receiptsViewModel)
    }
}
