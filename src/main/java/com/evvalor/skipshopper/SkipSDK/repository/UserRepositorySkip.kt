/*
 * Exposes the current shopper as a common flow that re-emits whenever the shopper query's result
 * changes, yielding null when no row matches.
 */
package com.evvalor.skipshopper.SkipSDK.repository

import com.evvalor.skipshopper.SkipSDK.cache.SkipDatabase
import com.evvalor.skipshopper.SkipSDK.di.SkipKoinComponent
import com.evvalor.skipshopper.SkipSDK.viewmodel.CFlow
import com.evvalor.skipshopper.SkipSDK.viewmodel.asCommonFlow
import com.squareup.sqldelight.runtime.coroutines.mapToOneOrNull
import com.squareup.sqldelight.runtime.coroutines.asFlow
import kotlinx.coroutines.flow.Flow
import model.SkipShopper
import org.koin.core.component.inject

class UserRepositorySkip : SkipKoinComponent {

    private val database: SkipDatabase by inject()

    /**
     * Built once per repository instance; each read of the public property wraps it again with
     * asCommonFlow.
     */
    private val _shopper: Flow<SkipShopper?> =
        database.skipShopperQuery.asFlow().mapToOneOrNull()

    private val shopper: CFlow<SkipShopper?>
        get() = _shopper.asCommonFlow()

    val skipShopperFlow: CFlow<SkipShopper?>
        get() = shopper
}
