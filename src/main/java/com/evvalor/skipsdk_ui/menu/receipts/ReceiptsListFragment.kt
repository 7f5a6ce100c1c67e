/*
 * Shows paid carts page by page. A PagingDataAdapter is fed from the view model's paging flow and
 * renders into the shared menu row layout. Each row can email its receipt or open the details
 * screen, which receives the cart under the key "cart". The shared helper reports email results as
 * toasts, for this screen and for the details screen.
 */
package com.evvalor.skipsdk_ui.menu.receipts

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.lifecycleScope
import androidx.paging.PagingDataAdapter
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import com.evvalor.skipsdk_ui.R
import com.evvalor.skipsdk_ui.helpers.navigateSafe
import com.evvalor.skipsdk_ui.menu.custom.MenuRowAdapter
import com.evvalor.skipshopper.SkipSDK.helper.makeValidCurrency
import com.evvalor.skipshopper.SkipSDK.helpers.network.ResourceStatus
import com.evvalor.skipshopper.SkipSDK.viewmodel.receipts.ReceiptsViewModel
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch
import model.SkipCart

/**
 * The shopper's paid carts, pages loaded as the list scrolls; each opens its receipt and can be
 * emailed.
 */
class ReceiptsListFragment : Fragment() {

    private val receiptsViewModel: ReceiptsViewModel by activityViewModels()

    /**
     * The adapter is created with the fragment and outlives its views. Its lambdas reach the
     * fragment and view model only when a row is tapped.
     */
    private val receiptsAdapter = ReceiptsAdapter({ receiptsViewModel.emailReceipt(it.id) }) {
        // The "cart" key matches what ReceiptDetailsFragment reads with getParcelable.
        navigateSafe(R.id.receiptDetailsFragment, bundleOf("cart" to it))
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_receipts_list, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<RecyclerView>(R.id.receiptsRV)?.adapter = receiptsAdapter

        viewLifecycleOwner.lifecycleScope.launch {
            // collectLatest cancels a pending submitData when newer PagingData arrives, so only
            // the newest paging data is shown.
            receiptsViewModel.pagingData.collectLatest { receiptsAdapter.submitData(it) }
        }

        showEmailingReceiptResults(receiptsViewModel)
    }

    /**
     * Adapts pages of carts to menu rows, taking email and open actions as lambdas so it holds no
     * reference to the fragment.
     */
    private class ReceiptsAdapter(private val emailReceipt: (SkipCart) -> Unit, private val openReceipt: (SkipCart) -> Unit) :
        PagingDataAdapter<SkipCart, MenuRowAdapter.MenuRowViewHolder>(CartDiff) {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
            MenuRowAdapter.MenuRowViewHolder(
                LayoutInflater.from(parent.context).inflate(R.layout.object_menu_row, parent, false)
            )

        override fun onBindViewHolder(holder: MenuRowAdapter.MenuRowViewHolder, position: Int) {
            // A null item, such as a placeholder, binds nothing and leaves the holder as it was.
            val cart = getItem(position) ?: return
            holder.title.text = cart.tenderedTimestampFormattedString
            holder.detail.text = makeValidCurrency(cart.total)
            holder.action.text = holder.itemView.context.getString(R.string.skip_mco_receipts_email)
            // Email and open are separate targets: the button emails and a tap elsewhere on the
            // row opens the receipt.
            holder.action.setOnClickListener { emailReceipt(cart) }
            holder.itemView.setOnClickListener { openReceipt(cart) }
        }
    }

    private object CartDiff : DiffUtil.ItemCallback<SkipCart>() {
        /**
         * Carts count as the same row when their ids match. The content check relies on SkipCart's
         * equals to decide whether a row is redrawn.
         */
        override fun areItemsTheSame(oldItem: SkipCart, newItem: SkipCart) = oldItem.id == newItem.id
        override fun areContentsTheSame(oldItem: SkipCart, newItem: SkipCart) = oldItem == newItem
    }
}

/**
 * Tells how the emailing of a receipt went.
 */
internal fun Fragment.showEmailingReceiptResults(receiptsViewModel: ReceiptsViewModel) {
    receiptsViewModel.emailingReceipt.onEach {
        // A success shows the message returned with it, an error shows the fixed failure string,
        // and any other status shows nothing.
        val text = when (it.status) {
            ResourceStatus.SUCCESS -> it.data?.message
            ResourceStatus.ERROR -> getString(R.string.skip_mco_receipts_failed)
            else -> null
        }
        // A success with no message yields null, so no toast appears.
        text?.let { message -> Toast.makeText(context, message, Toast.LENGTH_SHORT).show() }
    }.launchIn(viewLifecycleOwner.lifecycleScope)
}
