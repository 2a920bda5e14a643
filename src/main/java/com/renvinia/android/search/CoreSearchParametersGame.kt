/*
 * Shared base for the game requests. It supplies a default endpoint, which some subclasses
 * override, the application name game, and the fixed language en that most data sections write
 * first.
 */
package com.renvinia.android.search

abstract class CoreSearchParametersGame(baseParameters: CoreSearchParameters) : CoreSearchParameters(baseParameters) {
    override val searchUrlString: String
        get() = "https://gamexml.vendor.example/core.php"
    override val applicationName: String
        get() = "game"

    val language: String
        get() = "en"

}
