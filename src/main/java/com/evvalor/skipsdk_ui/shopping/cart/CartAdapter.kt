/*
 * Shows a shopping cart in a RecyclerView as an optional rewards row at the top, one row per cart
 * entry (items and coupons), and a closing overview row with counts, tax, total, loyalty and
 * payment. The adapter holds the cart, the connected loyalty card, the connected payment method
 * and a flag for the rewards row, and each setter rebinds every row. getItemCount and
 * getItemViewType use the flag to shift positions, and onBindViewHolder applies the same shift
 * when it asks the cart for an entry. User actions go out through CartAdapterListener: attaching
 * loyalty, toggling wallet spend and selecting an item.
 */
package com.evvalor.skipsdk_ui.shopping.cart

import android.graphics.Paint
import android.graphics.Typeface
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.switchmaterial.SwitchMaterial
import com.evvalor.skipsdk_ui.R
import com.evvalor.skipsdk_ui.helpers.getColorCompat
import com.evvalor.skipsdk_ui.helpers.hide
import com.evvalor.skipsdk_ui.helpers.remove
import com.evvalor.skipsdk_ui.helpers.show
import com.evvalor.skipsdk_ui.helpers.getCustomTextSpannableStringBuilder
import com.evvalor.skipshopper.SkipSDK.helper.capitalizeWords
import com.evvalor.skipshopper.SkipSDK.helper.makeValidCurrency
import com.evvalor.skipshopper.SkipSDK.helpers.extensions.getCartRowCount
import com.evvalor.skipshopper.SkipSDK.helpers.extensions.getItemToDisplayAtPosition
import com.evvalor.skipshopper.SkipSDK.helpers.extensions.maybeGetPriceCheckRequest
import model.LoyaltyCardSkip
import model.PaymentMethodParentSkip
import model.PaymentMethodSkip
import model.SkipCart
import model.SkipCartItem
import model.SkipCoupon

class CartAdapter(internal var cartListener: CartAdapterListener,
                  internal var cart: SkipCart? = null) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * View type codes that getItemViewType returns and onCreateViewHolder and onBindViewHolder
     * compare against, so the three values must stay distinct.
     */
    private val CART_ITEM = 1
    private val CART_OVERVIEW = 2
    private var REWARDS_ROW = 0
    /**
     * Drives both the rewards row and the overview's loyalty text; when set, the member ID is
     * shown, or the phone number if the member ID is null.
     */
    private var connectedLoyalty: LoyaltyCardSkip? = null
    private var connectedPaymentMethod: PaymentMethodParentSkip? = null
    private var allCartItemsAreVisible = true
    /**
     * When true, position 0 is the rewards row and every cart entry sits one position lower, so
     * the count and the lookups in onBindViewHolder add or subtract one.
     */
    private var loyaltyCanBeAttached = false

    /**
     * Any view type other than the three known codes falls back to the detailed item layout.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val viewHolder: RecyclerView.ViewHolder
        if (viewType == REWARDS_ROW) {
            val view: View = LayoutInflater.from(parent.context).inflate(R.layout.object_cart_rewards_row, parent, false)
            viewHolder = RewardsRowViewHolder(view)
        } else if (viewType == CART_ITEM) {
            val view: View = LayoutInflater.from(parent.context).inflate(R.layout.object_cart_item_detailed, parent, false)
            viewHolder = CartItemRowViewHolder(view)
        } else if (viewType == CART_OVERVIEW) {
            val view: View = LayoutInflater.from(parent.context).inflate(R.layout.object_cart_overview_row, parent, false)
            viewHolder = CartOverviewRowViewHolder(view)
        } else {
            val view: View = LayoutInflater.from(parent.context).inflate(R.layout.object_cart_item_detailed, parent, false)
            viewHolder = CartItemRowViewHolder(view)
        }
        return viewHolder
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when {
            holder.itemViewType == REWARDS_ROW -> {
                val rewardsRowViewHolder = holder as RewardsRowViewHolder
                // OR-ing the underline flag leaves it unchanged if the flag is already set, so
                // rebinding a recycled view does not change its look.
                rewardsRowViewHolder.rewardsNumber.paintFlags = rewardsRowViewHolder.rewardsNumber.paintFlags or Paint.UNDERLINE_TEXT_FLAG
                if (connectedLoyalty == null) {
                    rewardsRowViewHolder.rewardsNumber.text = holder.itemView.context.getString(R.string.skip_mco_connect)
                    rewardsRowViewHolder.rewardsStatusText.text = holder.itemView.context.getString(R.string.skip_mco_not_connected)
                    rewardsRowViewHolder.rewardsNumber.setTextColor(holder.itemView.context.getColorCompat(R.color.skip_mco_clickable_blue))
                } else {
                    rewardsRowViewHolder.rewardsNumber.text = connectedLoyalty?.memberId ?: connectedLoyalty?.phoneNumber
                    rewardsRowViewHolder.rewardsStatusText.text = holder.itemView.context.getString(R.string.skip_mco_connected)
                    rewardsRowViewHolder.rewardsNumber.setTextColor(holder.itemView.context.getColorCompat(R.color.skip_mco_color_on_primary_light))
                }

                // Passes the card connected at click time, or null when none is connected.
                rewardsRowViewHolder.rewardsNumber.setOnClickListener {
                    cartListener.attachLoyalty(connectedLoyalty)
                }

                // A positive wallet balance swaps the tappable number for the apply switch and
                // replaces the status text set above with the balance, so this block must stay
                // after the loyalty block.
                if ((cart?.walletBalance?.totalBalance ?: 0.0) > 0.0) {
                    rewardsRowViewHolder.applySwitch.show()
                    rewardsRowViewHolder.rewardsNumber.hide()
                    // Only a change away from the cart's own state is passed on, so setting the state
                    // from the cart below does not call the listener.
                    rewardsRowViewHolder.applySwitch.setOnCheckedChangeListener { _, isChecked ->
                        if (isChecked != (cart?.walletBalance?.applied ?: false)) cartListener.toggleWalletSpend(isChecked)
                    }

                    rewardsRowViewHolder.rewardsStatusText.text =
                            holder.itemView.context.getString(R.string.skip_mco_amount_balance, cart?.walletBalance?.totalBalance?.makeValidCurrency())
                } else {
                    rewardsRowViewHolder.applySwitch.hide()
                    rewardsRowViewHolder.rewardsNumber.show()
                }

                // Example: appliedBalance 0.0 or null gives the tap-to-apply label; 3.5 gives the
                // applied-amount label with 3.5 formatted as currency.
                if ((cart?.walletBalance?.appliedBalance ?: 0.0) > 0.0) {
                    rewardsRowViewHolder.applySwitch.text =
                            holder.itemView.context.getString(R.string.skip_mco_amount_applied, cart?.walletBalance?.appliedBalance?.makeValidCurrency())
                } else {
                    rewardsRowViewHolder.applySwitch.text = holder.itemView.context.getString(R.string.skip_mco_tap_to_apply)
                }

                // Runs whether or not the switch is visible, so a recycled switch always takes the
                // cart's applied state and never keeps a stale one.
                rewardsRowViewHolder.applySwitch.isChecked = cart?.walletBalance?.applied ?: false
            }
            holder.itemViewType == CART_ITEM -> {
                // The position includes the rewards row, so when that row is present the first
                // cart entry (position 1) gets the primary color, not the alternate one.
                if (position % 2 == 0) {
                    holder.itemView.setBackgroundColor(holder.itemView.context.getColorCompat(R.color.skip_mco_list_alternate_color))
                } else {
                    holder.itemView.setBackgroundColor(holder.itemView.context.getColorCompat(R.color.skip_mco_primary_color))
                }
                val viewHolder = holder as CartItemRowViewHolder
                // Turns the adapter position into a cart row index; with the rewards row present,
                // position 3 asks for cart row 2.
                val cartItemToDisplay = cart?.getItemToDisplayAtPosition(position - if (loyaltyCanBeAttached) 1 else 0)
                if (cartItemToDisplay is SkipCartItem) {
                    val cartItem: SkipCartItem = cartItemToDisplay
                    viewHolder.itemCountText.text = cartItem.quantity
                    // The quantity is a string, parsed here as a number; "2" shows the unit price
                    // and "1" removes it.
                    if (cartItem.quantity.toDouble() > 1.0) {
                        viewHolder.itemIndividualPriceText.show()
                    } else {
                        viewHolder.itemIndividualPriceText.remove()
                    }
                    // The row and its texts are hidden first and shown again only if an ID
                    // requirement or a modifier applies. This stops a recycled view from keeping
                    // them visible for an item that needs neither.
                    viewHolder.IDAndModifierRow.remove()
                    viewHolder.idRequiredText.remove()
                    viewHolder.modifierDescriptionText.remove()
                    if (cartItem.idRequired) {
                        viewHolder.IDAndModifierRow.show()
                        viewHolder.idRequiredText.show()
                    }
                    // A positive modifier shows the variety label followed by a space and the
                    // modifier description in bold.
                    if (cartItem.modifier > 0) {
                        viewHolder.IDAndModifierRow.show()
                        viewHolder.modifierDescriptionText.show()

                        viewHolder.modifierDescriptionText.text =
                                TextUtils.concat(holder.itemView.context.getString(R.string.skip_mco_variety_colon),
                                        " ", cartItem.modifierDescription.getCustomTextSpannableStringBuilder(Typeface.BOLD))

                    }

                    viewHolder.itemNameText.text = cartItem.description.capitalizeWords()
                    if (cartItem.weighable) {
                        // Weighable items show their price per pound as currency; other items pass
                        // the raw price into the price-each string.
                        viewHolder.itemIndividualPriceText.text = holder.itemView.context.getString(R.string.skip_mco_price_per_pound, cartItem.price.makeValidCurrency())
                    } else {
                        viewHolder.itemIndividualPriceText.text = holder.itemView.context.getString(R.string.skip_mco_price_each, cartItem.price)
                    }

                    // The notes section is shown only when a note exists and its text is not
                    // blank; otherwise it is removed, so recycled rows lose earlier notes.
                    if (cartItem.note != null) {
                        if (!cartItem.note?.notes.isNullOrBlank()) {
                            viewHolder.productNotesLayout.show()
                            viewHolder.notesText.text = cartItem.note?.notes
                        } else {
                            viewHolder.productNotesLayout.remove()
                        }
                    } else {
                        viewHolder.productNotesLayout.remove()
                    }
                    // The listener captures the item from this bind, so a click reports the entry
                    // the row currently shows.
                    viewHolder.itemView.setOnClickListener {
                        cartListener.itemSelected(cartItem)
                    }

                    viewHolder.itemNameText.setTextColor(holder.itemView.context.getColorCompat(R.color.skip_mco_color_on_primary))
                    viewHolder.itemCountText.setTextColor(holder.itemView.context.getColorCompat(R.color.skip_mco_color_on_primary))
                    // When the cart holds a price check request for this item, its suggested price
                    // is shown in orange with the review label; otherwise the item's total is
                    // shown in the normal color.
                    val priceCheckItem = cartItem.maybeGetPriceCheckRequest(cart)
                    if (priceCheckItem != null) {
                        viewHolder.priceReviewText.show()
                        viewHolder.itemPriceText.text = priceCheckItem.suggestedPrice?.makeValidCurrency()
                        viewHolder.itemPriceText.setTextColor(holder.itemView.context.getColorCompat(R.color.skip_mco_price_check_orange))
                    } else {
                        viewHolder.priceReviewText.remove()
                        viewHolder.itemPriceText.text = cartItem.total.makeValidCurrency()
                        viewHolder.itemPriceText.setTextColor(holder.itemView.context.getColorCompat(R.color.skip_mco_color_on_primary))
                    }
                } else 
                // Display a coupon instead of SkipCartItem
                    if (cartItemToDisplay is SkipCoupon) {
                        viewHolder.itemIndividualPriceText.remove()
                        viewHolder.itemIndividualPriceText.remove()
                        viewHolder.IDAndModifierRow.remove()
                        viewHolder.productNotesLayout.remove()
                        viewHolder.priceReviewText.remove()
                        viewHolder.itemNameText.text = cartItemToDisplay.description
                        viewHolder.itemCountText.text = cartItemToDisplay.quantity.toString()
                        viewHolder.itemPriceText.text = "-" + cartItemToDisplay.amount.makeValidCurrency()
                        viewHolder.itemNameText.setTextColor(holder.itemView.context.getColorCompat(R.color.skip_mco_clickable_blue))
                        viewHolder.itemCountText.setTextColor(holder.itemView.context.getColorCompat(R.color.skip_mco_clickable_blue))
                        viewHolder.itemPriceText.setTextColor(holder.itemView.context.getColorCompat(R.color.skip_mco_clickable_blue))

                        // Replaces any item listener left from an earlier bind, so tapping a
                        // coupon row reports no item.
                        viewHolder.itemView.setOnClickListener {

                        }
                    }
            }
            holder.itemViewType == CART_OVERVIEW -> {
                val overviewViewHolder = holder as CartOverviewRowViewHolder
                // With no cart the count shows 0, while tax and total are set to null text.
                overviewViewHolder.itemsCountText.text = (cart?.itemCount?.total ?: 0).toString()
                overviewViewHolder.taxText.text = cart?.tax?.makeValidCurrency()
                overviewViewHolder.totalText.text = cart?.total?.makeValidCurrency()
                if (connectedLoyalty == null) {
                    overviewViewHolder.loyaltyText.text = holder.itemView.context.getString(R.string.skip_mco_not_connected)
                } else {
                    overviewViewHolder.loyaltyText.text = connectedLoyalty?.memberId ?: connectedLoyalty?.phoneNumber
                }
                // Payment text is written only for a PaymentMethodSkip; for example, type VISA,
                // last four 1234 and description Work give VISA 1234 - "Work".
                if (connectedPaymentMethod != null) {
                    if (connectedPaymentMethod is PaymentMethodSkip) {
                        val paymentMethod = connectedPaymentMethod as PaymentMethodSkip
                        overviewViewHolder.paymentText.text = paymentMethod.type + " " + paymentMethod.lastFour + " - \"" + connectedPaymentMethod?.description + "\""
                    }
                } else {
                    overviewViewHolder.paymentText.text = holder.itemView.context.getString(R.string.skip_mco_not_connected)
                }

                overviewViewHolder.loyaltyLayout.setOnClickListener {

                }

                overviewViewHolder.paymentLayout.setOnClickListener {

                }
            }
        }
    }

    /**
     * Each setter stores its value and calls notifyDataSetChanged, so every visible row is bound
     * again with the new state.
     */
    fun setConnectedPaymentMethod(paymentMethod: PaymentMethodParentSkip?) {
        this.connectedPaymentMethod = paymentMethod
        notifyDataSetChanged()
    }

    fun setConnectedLoyaltyCard(loyaltyCard: LoyaltyCardSkip?) {
        this.connectedLoyalty = loyaltyCard
        notifyDataSetChanged()
    }

    /**
     * Changing this flag also changes the item count and moves every cart row by one position,
     * which is why the whole set is refreshed.
     */
    fun setLoyaltyCanBeAttached(loyaltyCanBeAttached: Boolean) {
        this.loyaltyCanBeAttached = loyaltyCanBeAttached
        notifyDataSetChanged()
    }

    fun updateCart(cart: SkipCart?) {
        this.cart = cart
        notifyDataSetChanged()
    }
    
    /**
     * One row per cart row plus the optional rewards row; with no cart and no rewards row the list
     * is empty.
     */
    override fun getItemCount(): Int {
        return (cart?.getCartRowCount() ?: 0) + if (loyaltyCanBeAttached) 1 else 0
    }

    /**
     * The rewards check comes first, so with the rewards row present and a count of 1, position 0
     * is the rewards row, not the overview. Example with the flag on and 4 cart rows: 5 positions,
     * where 0 is rewards, 1 to 3 are items and 4 is the overview, since the last position always
     * gets CART_OVERVIEW.
     */
    override fun getItemViewType(position: Int): Int {
        return when {
            (position == 0 && loyaltyCanBeAttached) -> REWARDS_ROW
            (position == itemCount - 1) -> CART_OVERVIEW
            else -> CART_ITEM
        }
    }

    /**
     * Each view is looked up once when the holder is created, and onBindViewHolder reuses these
     * references for every bind.
     */
    class CartItemRowViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val itemCountText: TextView = itemView.findViewById(R.id.itemCountText)
        val itemNameText: TextView = itemView.findViewById(R.id.itemNameText)
        val itemIndividualPriceText: TextView = itemView.findViewById(R.id.itemIndividualPriceText)
        val itemPriceText: TextView = itemView.findViewById(R.id.itemPriceText)
        val idRequiredText: TextView = itemView.findViewById(R.id.idRequiredText)
        val modifierDescriptionText: TextView = itemView.findViewById(R.id.modifierDescriptionText)
        val IDAndModifierRow: LinearLayout = itemView.findViewById(R.id.IDAndModifierRow)
        val productNotesLayout: LinearLayout = itemView.findViewById(R.id.productNotesLayout)
        val notesText: TextView = itemView.findViewById(R.id.notesText)
        val priceReviewText: TextView = itemView.findViewById(R.id.priceReviewText)
    }

    /**
     * Holds the overview's totals, loyalty and payment views, along with the two layouts that
     * receive click listeners.
     */
    class CartOverviewRowViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val itemsCountText: TextView = itemView.findViewById(R.id.itemsCountText)
        val taxText: TextView = itemView.findViewById(R.id.taxText)
        val totalText: TextView = itemView.findViewById(R.id.totalText)
        val loyaltyText: TextView = itemView.findViewById(R.id.loyaltyText)
        val paymentText: TextView = itemView.findViewById(R.id.paymentText)
        val loyaltyLayout: ConstraintLayout = itemView.findViewById(R.id.loyaltyLayout)
        val paymentLayout: ConstraintLayout = itemView.findViewById(R.id.paymentLayout)
    }

    /**
     * Holds the loyalty status text, the tappable member number and the wallet apply switch.
     */
    class RewardsRowViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val rewardsStatusText: TextView = itemView.findViewById(R.id.rewardsStatusText)
        val rewardsNumber: TextView = itemView.findViewById(R.id.rewardsNumber)
        val applySwitch: SwitchMaterial = itemView.findViewById(R.id.applySwitch)
    }

    /**
     * Callbacks from the rows; toggleWalletSpend is called only when the user changes the switch
     * away from the cart's applied state.
     */
    interface CartAdapterListener {
        fun attachLoyalty(existingLoyalty: LoyaltyCardSkip? = null)
        fun toggleWalletSpend(apply: Boolean)
        fun itemSelected(cartItem: SkipCartItem)
    }
}
