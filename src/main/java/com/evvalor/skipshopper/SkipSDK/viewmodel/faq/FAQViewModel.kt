/*
 * Keeps the latest FAQ list in a StateFlow. loadFaqs runs a NetworkBoundResource that reads the
 * database, always fetches from the API and saves the result, and each resource carrying data
 * replaces the list.
 */
package com.evvalor.skipshopper.SkipSDK.viewmodel.faq

import com.evvalor.skipshopper.SkipSDK.SkipSDK
import com.evvalor.skipshopper.SkipSDK.helpers.network.NetworkBoundResource
import com.evvalor.skipshopper.SkipSDK.viewmodel.CFlow
import com.evvalor.skipshopper.SkipSDK.viewmodel.SkipBaseViewModel
import com.evvalor.skipshopper.SkipSDK.viewmodel.asCommonFlow
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.launch
import model.FAQWithCategoriesResponse
import model.FAQWithCategory

/**
 * The FAQs by category: the stored ones at once, then the fetched ones.
 */
class FAQViewModel : SkipBaseViewModel() {
    /**
     * Starts empty, so watchers see an empty list before the first load.
     */
    private val _faqs = MutableStateFlow<List<FAQWithCategory>>(emptyList())
    val faqs: CFlow<List<FAQWithCategory>>
        get() = _faqs.asCommonFlow()

    fun loadFaqs() {
        clientScope.launch {
            object : NetworkBoundResource<List<FAQWithCategory>, FAQWithCategoriesResponse>() {
                /**
                 * Always true, so the stored FAQs never stand in for a fetch.
                 */
                override fun shouldFetch(data: List<FAQWithCategory>?) = true
                override suspend fun fetchFromNetwork() = SkipSDK.api.getFaqs()
                override suspend fun saveNetworkResult(item: FAQWithCategoriesResponse) =
                    SkipSDK.database.upsertFaqs(item.faqs)
                /**
                 * Resources without data leave the last list in place, and every loadFaqs call
                 * starts another collection.
                 */
                override fun loadFromDb(): Flow<List<FAQWithCategory>> =
                    flow { emit(SkipSDK.database.getAllFaqs()) }
            }.asFlow().collect { resource ->
                resource.data?.let { _faqs.value = it }
            }
        }
    }
}
