/*
 * Lets code without coroutines collect a Flow by callback. asCommonFlow wraps any Flow, and watch
 * starts a collection on the main thread that runs until its Closeable is closed.
 */
package com.evvalor.skipshopper.SkipSDK.viewmodel

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import java.io.Closeable

/**
 * A Flow that can also be observed with a plain callback through watch.
 */
class CFlow<T>(private val origin: Flow<T>) : Flow<T> by origin {

    /**
     * Delivers every value to block on the main thread until the returned Closeable is closed.
     */
    fun watch(block: (T) -> Unit): Closeable {
        // Each watch gets its own Job, so closing one watcher leaves the others running.
        val job = Job()

        onEach { block(it) }.launchIn(CoroutineScope(Dispatchers.Main + job))

        return Closeable { job.cancel() }
    }
}

fun <T> Flow<T>.asCommonFlow(): CFlow<T> = CFlow(this)
