/*
 * Gives every implementer the SDK's own Koin container. getKoin goes through start, so the first
 * get or inject builds the container from commonModule and all later ones reuse it.
 */
package com.evvalor.skipshopper.SkipSDK.di

import org.koin.core.Koin
import org.koin.core.KoinApplication
import org.koin.core.component.KoinComponent
import org.koin.dsl.koinApplication

/**
 * Resolves from the SDK's own Koin container, kept apart from any Koin the host app runs.
 */
interface SkipKoinComponent : KoinComponent {

    override fun getKoin(): Koin = start()

    companion object {
        private var application: KoinApplication? = null

        /**
         * Starts the container with commonModule once; later calls return the running one.
         * Platform.applicationContext must be set first, because the database driver needs it.
         */
        @Synchronized
        fun start(): Koin {
            // koinApplication builds a standalone application, not the global one that startKoin
            // would register.
            val running = application ?: koinApplication { modules(commonModule) }
            application = running
            return running.koin
        }
    }
}
