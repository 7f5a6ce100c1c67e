/*
 * Shows a customer's saved payment methods as RecyclerView rows with one extra "add a new card"
 * row at the end. Each bind picks a row layout by the item's runtime type: SDK payment method,
 * store card or credit card. It styles the shared row view to match and routes a tap to the
 * matching PaymentMethodListener callback. Card artwork comes from a brand-name lookup, a URL or
 * image on the item, or a retailer's image found by id in the retailers list.
 */
package com.evvalor.skipsdk_ui.menu.payments

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.evvalor.skipsdk_ui.R
import com.evvalor.skipsdk_ui.common.PaymentMethodViewHolder
import com.evvalor.skipsdk_ui.helpers.getColorCompat
import com.evvalor.skipsdk_ui.helpers.hide
import com.evvalor.skipsdk_ui.helpers.remove
import com.evvalor.skipsdk_ui.helpers.show
import com.evvalor.skipshopper.SkipSDK.helpers.SkipSDKPaymentMethod
import java.util.Locale
import model.PaymentMethodParentSkip
import model.PaymentMethodSkip
import model.SkipRetailer
import model.SkipSDKPaymentType
import model.ZiplinePaymentMethodSkip

class PaymentMethodsListAdapter(private val listener: PaymentMethodListener, paymentMethods: List<PaymentMethodParentSkip>, retailers: List<SkipRetailer>) : RecyclerView.Adapter<PaymentMethodViewHolder>() {

    /**
     * Receives row taps; which callback fires depends on the bound item's runtime type, and the
     * last row calls addNewCard.
     */
    interface PaymentMethodListener {
        fun creditCardSelected(paymentMethod: PaymentMethodSkip)
        fun storeCardSelected(paymentMethod: ZiplinePaymentMethodSkip)
        fun addNewCard()
        fun sdkCardSelected(paymentMethod: SkipSDKPaymentMethod)
    }

    /**
     * Read on every bind and by getItemCount; the adapter calls no notify method itself, so a
     * caller that reassigns this or retailers must refresh the adapter for the rows to change.
     */
    internal var paymentMethods: List<PaymentMethodParentSkip> = paymentMethods
    internal var retailers: List<SkipRetailer> = retailers

    class ZiplinePaymentMethodViewHolder(itemView: View) :
            RecyclerView.ViewHolder(itemView)

    /**
     * Every row, including the add-card row, uses the same layout, so onBindViewHolder alone
     * decides how a row looks.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PaymentMethodViewHolder {
        return PaymentMethodViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.object_payment_method_row, parent, false))
    }

    override fun onBindViewHolder(holder: PaymentMethodViewHolder, position: Int) {

        // Rows alternate colours by position: position 0 gets the alternate colour, position 1 the
        // primary colour, position 2 the alternate again.
        if (position %2 == 0) {
            holder.itemView.setBackgroundColor(holder.itemView.context.getColorCompat(R.color.skip_mco_list_alternate_color))
        } else {
            holder.itemView.setBackgroundColor(holder.itemView.context.getColorCompat(R.color.skip_mco_primary_color))
        }
        // The last row is the "add a new card" entry
        if (position == itemCount - 1) {
            holder.preferredCardTopLayout.remove()
            // A resource id of 0 clears any preferred border left on a recycled view.
            holder.paymentMethodDetailsLayout.setBackgroundResource(0)
            holder.lastFour.show()
            holder.lastFour.text = holder.itemView.context.getString(R.string.skip_mco_add_a_new_card)
            holder.lastFour.setTextColor(holder.itemView.context.getColorCompat(R.color.skip_mco_clickable_blue))

            holder.description.hide()

            // The placeholder add icon replaces whatever card image the recycled view last showed.
            Glide.with(holder.itemView.context).load(R.drawable.add_a_card_list_icon).into(holder.paymentMethodImage)
            holder.itemView.setOnClickListener {
                listener.addNewCard()
            }
        } else {
            // Holders are recycled, so the preferred banner and border, text colour and description
            // are reset here before the row type is checked; branches that need them turn them back on.
            holder.preferredCardTopLayout.remove()
            holder.paymentMethodDetailsLayout.setBackgroundResource(0)
            holder.lastFour.setTextColor(holder.itemView.context.getColorCompat(R.color.skip_mco_color_on_primary))
            holder.description.show()

            // Safe to index because the add-card position (itemCount - 1, equal to
            // paymentMethods.size) is handled above, so position here is always below the list
            // size.
            val paymentMethod = paymentMethods[position]

            // The type checks run in this order, so an item matching more than one check takes the
            // first branch that fits.
            if (paymentMethod is SkipSDKPaymentMethod) {
                holder.lastFour.show()
                holder.lastFour.text = paymentMethod.lastFour
                holder.description.text = paymentMethod.description

                when (paymentMethod.paymentType) {
                    SkipSDKPaymentType.googlepay -> {
                        setCardImage(paymentMethod.paymentType.toString(), holder.paymentMethodImage)

                        // Google Pay replaces the description set just above with a fixed label
                        // and hides the last-four text.
                        holder.description.text = holder.itemView.context.getString(R.string.skip_mco_google_pay)
                        holder.lastFour.hide()

                    }
                    SkipSDKPaymentType.other -> {
                        // A non-empty cardURL wins; otherwise cardImage is used if present, and
                        // with neither the image view is not reloaded.
                        if (paymentMethod.cardURL.isNullOrEmpty()) {
                            if (paymentMethod.cardImage != null) {
                                Glide.with(holder.itemView.context).load(paymentMethod.cardImage).into(holder.paymentMethodImage)
                            }
                        } else {
                            Glide.with(holder.itemView.context).load(paymentMethod.cardURL).into(holder.paymentMethodImage)
                        }
                    }
                    else -> {
                        setCardImage(paymentMethod.paymentType.toString(), holder.paymentMethodImage)
                    }
                }

                // The preferred banner and border are set explicitly in both branches, so the
                // result does not rely on the reset above.
                if (paymentMethod.preferred) {
                    holder.preferredCardTopLayout.show()
                    holder.paymentMethodDetailsLayout.setBackgroundResource(R.drawable.preferred_border_background)
                } else {
                    holder.preferredCardTopLayout.remove()
                    holder.paymentMethodDetailsLayout.setBackgroundResource(0)
                }
                holder.itemView.setOnClickListener {
                    listener.sdkCardSelected(paymentMethod)
                }

            } else if (paymentMethod is ZiplinePaymentMethodSkip) {

                holder.description.text = paymentMethod.description
                holder.lastFour.hide()
                holder.itemView.setOnClickListener {
                    listener.storeCardSelected(paymentMethod)
                }
                // Matches the card's retailerId against the retailers list; an unmatched id or an
                // empty list falls back to the blank placeholder image.
                val matchedRetailer = retailers.firstOrNull { it.id == paymentMethod.retailerId }

                if (matchedRetailer != null) {
                    Glide.with(holder.itemView.context).load(matchedRetailer.ziplineImageUrl).into(holder.paymentMethodImage)
                } else {
                    Glide.with(holder.itemView.context).load(R.drawable.blank_pic_icon).into(holder.paymentMethodImage)

                }
            } else if (paymentMethod is PaymentMethodSkip) {
                if (paymentMethod.preferred) {
                    holder.preferredCardTopLayout.show()
                    holder.paymentMethodDetailsLayout.setBackgroundResource(R.drawable.preferred_border_background)
                } else {
                    holder.preferredCardTopLayout.remove()
                    holder.paymentMethodDetailsLayout.setBackgroundResource(0)
                }

                holder.lastFour.show()
                holder.lastFour.text = paymentMethod.lastFour
                holder.description.text = paymentMethod.description

                setCardImage(paymentMethod.type, holder.paymentMethodImage)

                holder.itemView.setOnClickListener {
                    listener.creditCardSelected(paymentMethod)
                }
            }
        }
    }
    /**
     * Loads a bundled brand icon chosen by a case-insensitive name, for example "VISA" or "Visa"
     * both give the visa icon. type must be non-null or the !! throws NullPointerException. A name
     * that matches no case loads nothing and leaves the view's current image in place.
     */
    private fun setCardImage(type: String?, imageView: ImageView) {

        when (type!!.lowercase(Locale.ROOT)) {
            "googlepay" -> Glide.with(imageView).load(R.drawable.google_pay_icon).into(imageView)
            "visa" -> Glide.with(imageView).load(R.drawable.visa_list_icon).into(imageView)
            "mastercard" -> Glide.with(imageView).load(R.drawable.mastercard_list_icon).into(imageView)
            "americanexpress", "amex", "american_express" -> Glide.with(imageView).load(R.drawable.amex_list_icon).into(imageView)
            "disc", "discover" -> Glide.with(imageView).load(R.drawable.discover_list_icon).into(imageView)
        }
    }

    /**
     * One more than the list size for the trailing add-card row: three methods give four rows, and
     * an empty list still shows the add-card row at position 0.
     */
    override fun getItemCount(): Int {
        return paymentMethods.size + 1
    }
}
