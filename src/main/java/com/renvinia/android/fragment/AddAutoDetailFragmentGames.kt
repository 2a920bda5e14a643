/*
 * Detail fragment for game search results that extends the base link handling. A URL is offered to
 * the superclass first. The front and back cover page links open the matching cover image full
 * screen. A link on the vendor redirect host is sent to an ACTION_VIEW intent, and an error dialog
 * is shown when no activity can take it.
 */
package com.renvinia.android.fragment

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import com.renvinia.android.CoreSearchResultGames

class AddAutoDetailFragmentGames : AddAutoDetailFragment<CoreSearchResultGames>() {
    override fun handleLinkUrl(url: String): Boolean {
        if (super.handleLinkUrl(url)) return true

        // The cover links are fixed page names. The image URL comes from the current search
        // result, not from the link.
        val imageUrl = if (url.contains("://front.html")) {
            getCoreSearchResult().getFrontCoverUrl()
        } else if (url.contains("://back.html")) {
            getCoreSearchResult().getBackCoverUrl()
        } else {
            if (url.contains("://redir.vendor.example")) {
                val browserIntent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
                try {
                    startActivity(browserIntent)
                } catch (e: ActivityNotFoundException) {
                    e.printStackTrace()
                    // The dialog is shown on childFragmentManager, so it belongs to this fragment.
                    ThreeButtonDialogFragment.newInstance("Error", "The pricecharting-url is invalid.").show(
                        childFragmentManager
                    )
                }
            }
            // Returns false for every other URL, including a redirect link after its intent has
            // been started.
            return false
        }

        showImageFullScreen(imageUrl)
        return true
    }

    // Intentionally a no-op.
    fun setToolBarHidden(hidden: Boolean) {}
}
