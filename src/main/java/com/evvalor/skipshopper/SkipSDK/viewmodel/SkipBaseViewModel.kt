/*
 * Exposes viewModelScope to subclasses as clientScope.
 */
package com.evvalor.skipshopper.SkipSDK.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.CoroutineScope

/**
 * Base of the SDK view models. clientScope is cancelled when the view model is cleared.
 */
open class SkipBaseViewModel : ViewModel() {

    /**
     * Renames the property getter on the JVM so it does not clash with getClientScope below.
     */
    @get:JvmName("clientScopeProperty")
    val clientScope: CoroutineScope = viewModelScope

    fun getClientScope(): CoroutineScope = clientScope
}
