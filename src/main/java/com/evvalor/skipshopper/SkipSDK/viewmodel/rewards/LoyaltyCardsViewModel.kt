/*
 * Backs the rewards screens with a replayed list of the shopper's loyalty cards. loadLoyaltyCards
 * publishes the stored cards and then replaces them with the fetched ones. addLoyaltyCard and
 * deleteLoyaltyCard send the change, update the database in their save step and republish the
 * whole stored list, while their request statuses go to savingLoyaltyCard and deletingLoyaltyCard.
 * notConnectedPrograms combines a card list with the stored retailers to offer programs that still
 * lack a card.
 */
package com.evvalor.skipshopper.SkipSDK.viewmodel.rewards

import com.evvalor.skipshopper.SkipSDK.SkipSDK
import com.evvalor.skipshopper.SkipSDK.helpers.network.NetworkBoundResource
import com.evvalor.skipshopper.SkipSDK.helpers.network.ResourceSkip
import com.evvalor.skipshopper.SkipSDK.helpers.network.networkRequest
import com.evvalor.skipshopper.SkipSDK.viewmodel.CFlow
import com.evvalor.skipshopper.SkipSDK.viewmodel.SkipBaseViewModel
import com.evvalor.skipshopper.SkipSDK.viewmodel.asCommonFlow
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.launch
import model.AddLoyaltyRequestBody
import model.DeleteLoyaltyCardRequestBody
import model.LoyaltyCardResponseSkip
import model.LoyaltyCardSkip
import model.MessageResponseSkip
import model.NotConnectedLoyaltyProgramSkip
import model.SkipRetailer

/**
 * The rewards screens: the shopper's loyalty cards, the stored retailers' programs without a card,
 * adding and removing cards.
 */
class LoyaltyCardsViewModel : SkipBaseViewModel() {
    /**
     * Replays the latest list; every list is published, so the programs to add follow the
     * retailers learnt meanwhile.
     */
    private val _loyaltyCards = MutableSharedFlow<List<LoyaltyCardSkip>>(replay = 1)
    val loyaltyCards: CFlow<List<LoyaltyCardSkip>>
        get() = _loyaltyCards.asCommonFlow()

    /**
     * No replay: a status emitted while nothing collects is lost.
     */
    private val _savingLoyaltyCard = MutableSharedFlow<ResourceSkip<LoyaltyCardResponseSkip>>()
    val savingLoyaltyCard: CFlow<ResourceSkip<LoyaltyCardResponseSkip>>
        get() = _savingLoyaltyCard.asCommonFlow()

    private val _deletingLoyaltyCard = MutableSharedFlow<ResourceSkip<MessageResponseSkip>>()
    val deletingLoyaltyCard: CFlow<ResourceSkip<MessageResponseSkip>>
        get() = _deletingLoyaltyCard.asCommonFlow()

    /**
     * Read from the database on every access, so it reflects retailers stored since the last call.
     */
    private val retailers: List<SkipRetailer>
        get() = SkipSDK.database.allRetailers

    /**
     * The loyalty programs of the stored retailers that the shopper has no card for.
     */
    fun notConnectedPrograms(cards: List<LoyaltyCardSkip>): List<NotConnectedLoyaltyProgramSkip> =
        retailers.flatMap { retailer ->
            retailer.loyaltyPrograms
                .filter { program -> cards.none { it.retailerId == retailer.id && it.loyaltyProgram == program.name } }
                .map { NotConnectedLoyaltyProgramSkip(retailer.id, it) }
        }

    /**
     * Publishes the stored cards, then the fetched ones, which replace the stored ones.
     */
    fun loadLoyaltyCards() {
        clientScope.launch {
            object : NetworkBoundResource<List<LoyaltyCardSkip>, List<LoyaltyCardSkip>>() {
                /**
                 * Always fetches, so the stored cards are shown only until the network answers.
                 */
                override fun shouldFetch(data: List<LoyaltyCardSkip>?) = true
                override suspend fun fetchFromNetwork() = SkipSDK.api.getLoyaltyCards().loyaltyCards
                override suspend fun saveNetworkResult(item: List<LoyaltyCardSkip>) {
                    // Each stored card is deleted by program and retailer before the fetched cards
                    // are inserted, so cards removed on the server also go locally.
                    SkipSDK.database.getAllLoyaltyCards().forEach {
                        SkipSDK.database.deleteLoyaltyProgram(DeleteLoyaltyCardRequestBody(it.loyaltyProgram, it.retailerId))
                    }
                    SkipSDK.database.createLoyaltyPrograms(item)
                }
                /**
                 * Emits a single snapshot; later database changes are not observed, which is why
                 * add and delete republish the list themselves.
                 */
                override fun loadFromDb(): Flow<List<LoyaltyCardSkip>> =
                    flow { emit(SkipSDK.database.getAllLoyaltyCards()) }
            }.asFlow().collect { resource ->
                resource.data?.let { _loyaltyCards.emit(it) }
            }
        }
    }

    /**
     * Adds the card, in place of any stored card of that program.
     */
    fun addLoyaltyCard(body: AddLoyaltyRequestBody) {
        clientScope.launch {
            // Deleting by program name and retailer id first keeps one card per program; e.g.
            // adding a card for a program retailer 5 already has replaces the old one.
            networkRequest(save = { item ->
                val card = item.loyaltyCard
                SkipSDK.database.deleteLoyaltyProgram(DeleteLoyaltyCardRequestBody(card.loyaltyProgram, card.retailerId))
                SkipSDK.database.createLoyaltyPrograms(listOf(card))
                _loyaltyCards.emit(SkipSDK.database.getAllLoyaltyCards())
            }) { SkipSDK.api.addLoyaltyProgram(body) }.collect { _savingLoyaltyCard.emit(it) }
        }
    }

    fun deleteLoyaltyCard(card: LoyaltyCardSkip) {
        val body = DeleteLoyaltyCardRequestBody(card.loyaltyProgram, card.retailerId)
        clientScope.launch {
            // The local card is removed only in the save step, after the server request, and the
            // list is republished from the database.
            networkRequest(save = { _ ->
                SkipSDK.database.deleteLoyaltyProgram(body)
                _loyaltyCards.emit(SkipSDK.database.getAllLoyaltyCards())
            }) { SkipSDK.api.deleteLoyaltyProgram(body) }.collect { _deletingLoyaltyCard.emit(it) }
        }
    }
}
