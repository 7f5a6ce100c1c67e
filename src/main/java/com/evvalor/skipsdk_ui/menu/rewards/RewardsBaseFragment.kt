/*
 * Rewards screen showing the shopper's loyalty cards followed by the programs not yet connected,
 * in one RecyclerView of MenuRow items. It collects the shared LoyaltyCardsViewModel's
 * loyaltyCards flow while the view lives and rebuilds every row on each emission. Once the
 * collector and the delete observer are in place, it asks for the cards to load. Editing a card
 * and adding a program both open the add-loyalty-card screen, with only one of its two arguments
 * set.
 */
package com.evvalor.skipsdk_ui.menu.rewards

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import com.evvalor.skipsdk_ui.MainNavGraphSkipSdkDirections
import com.evvalor.skipsdk_ui.R
import com.evvalor.skipsdk_ui.helpers.navigateSafe
import com.evvalor.skipsdk_ui.helpers.observeResult
import com.evvalor.skipsdk_ui.menu.custom.MenuRow
import com.evvalor.skipsdk_ui.menu.custom.MenuRowAdapter
import com.evvalor.skipshopper.SkipSDK.viewmodel.rewards.LoyaltyCardsViewModel
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach

/**
 * The shopper's loyalty cards, which can be changed or removed, then the programs of nearby
 * retailers that can be added.
 */
class RewardsBaseFragment : Fragment() {

    private val loyaltyCardsViewModel: LoyaltyCardsViewModel by activityViewModels()

    /**
     * Created once per fragment, so it outlives the view. Each new view re-attaches it, and the
     * next emission replaces its rows.
     */
    private val loyaltyCardsAdapter = MenuRowAdapter()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_rewards_base, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<RecyclerView>(R.id.loyaltyCardsRV)?.adapter = loyaltyCardsAdapter

        // Collected in the view lifecycle scope, so collection stops with the view. Card rows
        // always come first. A card without a member id shows its phone number instead.
        loyaltyCardsViewModel.loyaltyCards.onEach { cards ->
            loyaltyCardsAdapter.rows = cards.map { card ->
                MenuRow(
                    card.loyaltyProgram,
                    card.memberId ?: card.phoneNumber,
                    getString(R.string.skip_mco_menu_remove),
                    onAction = { loyaltyCardsViewModel.deleteLoyaltyCard(card) },
                    onClick = { navigateSafe(MainNavGraphSkipSdkDirections.globalShowAddLoyaltyCardFragment(null, card)) }
                )
            } + loyaltyCardsViewModel.notConnectedPrograms(cards).map { program ->
                MenuRow(
                    program.loyaltyProgram.name,
                    action = getString(R.string.skip_mco_menu_add),
                    onAction = { navigateSafe(MainNavGraphSkipSdkDirections.globalShowAddLoyaltyCardFragment(program, null)) }
                )
            }
        }.launchIn(viewLifecycleOwner.lifecycleScope)

        // The remove action only calls the view model. Its result is observed here with no loader
        // view and no callback.
        observeResult(loyaltyCardsViewModel.deletingLoyaltyCard, null)

        // Called last, after the collector and observer are set up. The cards are requested again
        // each time the view is created.
        loyaltyCardsViewModel.loadLoyaltyCards()
    }
}
