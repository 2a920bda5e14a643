package com.renvinia.android

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob

/**
 * Coroutine scopes that live as long as the application.
 */
object AppContainer {

    /**
     * Work on the IO dispatcher that must outlive any screen; one failing job does not cancel the
     * others.
     */
    val applicationIoScope: CoroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
}
