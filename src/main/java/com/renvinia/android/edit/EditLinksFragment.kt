/*
 * Converts a Game's cloud links to and from the LinkProxy rows that the base links editor edits,
 * and supplies the URL-metadata search parameters and the tab title. For any collectible that is
 * not a Game, there are no rows to edit and saving leaves it unchanged.
 */
package com.renvinia.android.edit

import com.renvinia.android.entity.CloudLink
import com.renvinia.android.entity.Collectible
import com.renvinia.android.entity.Game
import com.renvinia.android.search.CoreSearchParameters
import com.renvinia.android.search.CoreSearchParametersBase
import com.renvinia.android.search.CoreSearchParametersUrlMetaData

class EditLinksFragment : EditLinksBaseFragment() {

    private val tabTitle = "Links"

    override fun getLinkProxiesFor(collectible: Collectible): List<LinkProxy> {
        val game = collectible as? Game ?: return emptyList()
        val result = mutableListOf<LinkProxy>()
        game.cloudLinks.forEach {
            // A null url or description becomes an empty string, so every proxy holds non-null
            // text.
            result.add(LinkProxy(it.url ?: "", it.description ?: ""))
        }
        return result
    }

    override fun saveTo(collectible: Collectible, linkProxies: List<LinkProxy>) {
        val game = collectible as? Game ?: return

        // Each link's order comes from its list position, so the third row gets order 2 and the
        // on-screen order is kept.
        val cloudLinks = linkProxies.mapIndexed { index, linkProxy ->
            CloudLink().apply {
                url = linkProxy.url
                description = linkProxy.description
                setOrder(index)
            }
        }

        // The whole list is replaced, so a row the user removed drops out of the game's links.
        game.cloudLinks = cloudLinks
    }

    override fun getUrlMetadataSearchParameters(
        baseParameters: CoreSearchParametersBase,
        urlString: String
    ): CoreSearchParameters {
        return CoreSearchParametersUrlMetaData(baseParameters, urlString)
    }

    override fun getTabTitle(): String {
        return tabTitle
    }
}
