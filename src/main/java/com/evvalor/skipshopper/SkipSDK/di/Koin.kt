/*
 * Registers the SDK's shared singletons with Koin, each created once on first lookup; the API
 * definition pulls the HTTP client through get().
 */
package com.evvalor.skipshopper.SkipSDK.di

import com.evvalor.skipshopper.SkipSDK.SkipSDK
import com.evvalor.skipshopper.SkipSDK.cache.SkipDatabase
import com.evvalor.skipshopper.SkipSDK.cache.SkipDatabaseDriverFactory
import com.evvalor.skipshopper.SkipSDK.network.SkipApi
import com.evvalor.skipshopper.SkipSDK.network.SkipApiInterface
import com.evvalor.skipshopper.SkipSDK.repository.StoresRepositorySkip
import com.evvalor.skipshopper.SkipSDK.repository.UserRepositorySkip
import com.evvalor.skipshopper.SkipSDK.repository.shopping.IShoppingRepository
import com.evvalor.skipshopper.SkipSDK.repository.shopping.ShoppingRepository
import org.koin.dsl.module

//Koin module for common code
val commonModule = module {
    single { SkipSDK }
    single { SkipAuthenticationWrapper() }
    single { SkipHttpClient() }
    // Bound as SkipApiInterface, so callers must inject the interface type to get it.
    single <SkipApiInterface>{ SkipApi(httpClient = get())
    }
    single { SkipDatabase(SkipDatabaseDriverFactory.createDriver()) }
    single { StoresRepositorySkip() }
    single { UserRepositorySkip() }
    // Registered only as IShoppingRepository, so lookups by ShoppingRepository itself find no
    // definition.
    single <IShoppingRepository>{ ShoppingRepository()}
}
