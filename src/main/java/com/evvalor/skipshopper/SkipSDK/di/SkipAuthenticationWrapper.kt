package com.evvalor.skipshopper.SkipSDK.di

import com.evvalor.skipshopper.SkipSDK.cache.SkipDatabase
import com.evvalor.skipshopper.SkipSDK.viewmodel.asCommonFlow
import com.squareup.sqldelight.runtime.coroutines.asFlow
import com.squareup.sqldelight.runtime.coroutines.mapToOneOrNull
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import model.SkipAuthentication
import org.koin.core.component.inject

class SkipAuthenticationWrapper : SkipKoinComponent {
    private val database: SkipDatabase by inject()
    /**
     * Reading database here resolves it at construction, so Koin must already be started.
     */
    private val _shopperAuth: Flow<SkipAuthentication?> =
        database.skipAuthenticationQuery.asFlow()
            .mapToOneOrNull()
    /**
     * Starts from the stored row, so a request right after sign-in carries the token; null
     * whenever no row is stored.
     */
    val authentication: MutableStateFlow<SkipAuthentication?> = MutableStateFlow(getAuthentication())

    init {
        // Mirror the stored authentication into the state flow
        _shopperAuth
            .asCommonFlow()
            .watch {
                authentication.value = it
            }
    }

    /**
     * Reads the table directly, so it may return a value before authentication catches up.
     */
    fun getAuthentication(): SkipAuthentication? {
        return database.skipAuthenticationQuery.executeAsOneOrNull()
    }
}
