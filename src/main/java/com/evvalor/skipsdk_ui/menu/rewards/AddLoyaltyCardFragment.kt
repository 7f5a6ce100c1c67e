/*
 * Screen that saves a loyalty member id for one retailer's program, either to connect a new card
 * or to replace the id on an existing card. The program name and retailer id come from the
 * navigation arguments. The save button sends a request to the activity-scoped
 * LoyaltyCardsViewModel. The screen pops itself through the callback given to observeResult for
 * savingLoyaltyCard.
 */
package com.evvalor.skipsdk_ui.menu.rewards

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.navigation.fragment.findNavController
import com.evvalor.skipsdk_ui.R
import com.evvalor.skipsdk_ui.helpers.observeResult
import com.evvalor.skipshopper.SkipSDK.viewmodel.rewards.LoyaltyCardsViewModel
import model.AddLoyaltyLoyaltyIdRequestBody
import model.AddLoyaltyLoyaltyIdType

/**
 * Adds a loyalty card by member id to a program, or changes the member id of a card.
 */
class AddLoyaltyCardFragment : Fragment() {

    /**
     * Scoped to the activity, so RewardsBaseFragment gets this same instance and the cards it
     * holds.
     */
    private val loyaltyCardsViewModel: LoyaltyCardsViewModel by activityViewModels()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_add_loyalty_card, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val args = AddLoyaltyCardFragmentArgs.fromBundle(requireArguments())
        // The program to connect wins over the existing card. With neither argument set, the
        // method returns before any text, listener or observer is set up, so nothing can be saved.
        val programName = args.programToConnect?.loyaltyProgram?.name ?: args.existingCard?.loyaltyProgram ?: return
        val retailerId = args.programToConnect?.retailerId ?: args.existingCard?.retailerId ?: return
        val memberIdTextField = view.findViewById<EditText>(R.id.memberIdTextField)

        view.findViewById<TextView>(R.id.loyaltyProgramNameText)?.text = programName
        memberIdTextField?.setText(args.existingCard?.memberId)
        view.findViewById<Button>(R.id.saveLoyaltyCardButton)?.setOnClickListener {
            // Surrounding spaces are trimmed, so a field holding only spaces counts as empty and
            // the tap does nothing.
            val memberId = memberIdTextField?.text.toString().trim()
            if (memberId.isNotEmpty()) {
                // The type is always member_id, even when an existing card is edited. Only the
                // member id, program name and retailer id are sent.
                loyaltyCardsViewModel.addLoyaltyCard(
                    AddLoyaltyLoyaltyIdRequestBody(memberId, programName, retailerId, AddLoyaltyLoyaltyIdType.member_id)
                )
            }
        }

        // No loader view is given here, unlike the onboarding screens that pass R.id.loader. The
        // callback returns to the previous screen.
        observeResult(loyaltyCardsViewModel.savingLoyaltyCard, null) { findNavController().popBackStack() }
    }
}
