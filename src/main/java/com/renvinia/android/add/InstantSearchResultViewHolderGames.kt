/*
 * Binds one game row of the instant-search list: the title with the typed query highlighted, the
 * platform name, a cover thumbnail and a platform icon. getNewViewHolder inflates the shared
 * instant_search_item layout and wraps it. bindResult is then called for each row, and it sets
 * every view it touches, so a recycled row keeps nothing from its last result.
 */
package com.renvinia.android.add

import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.renvinia.android.CLZStringUtilsKt
import com.renvinia.android.enums.PlatformIcon
import com.renvinia.android.search.InstantSearchResultGames
import com.renvinia.javamobile.android.games.R
import com.squareup.picasso.Picasso
import com.renvinia.R as customR

class InstantSearchResultViewHolderGames(itemView: View) : InstantSearchResultViewHolder(itemView) {

    private val imageView: ImageView = itemView.findViewById(android.R.id.icon)
    private val titleView: TextView = itemView.findViewById(android.R.id.text1)
    private val platformImageView: ImageView = itemView.findViewById(R.id.platformImageView)
    private val platformView: TextView = itemView.findViewById(android.R.id.text2)

    fun bindResult(result: InstantSearchResultGames, query: String) {
        // A null title becomes an empty string before highlighting against the query.
        titleView.text = CLZStringUtilsKt.getSearchAsYouTypeHighlight(result.title ?: "", query)
        platformView.text = result.platform

        if (!TextUtils.isEmpty(result.displayCoverURL)) {
            // Width and height both come from instantSearchHeight, so the cover fits a square box.
            // centerInside with onlyScaleDown shrinks larger images into it and leaves smaller
            // ones at their size.
            val coverWidth = imageView.resources.getDimensionPixelSize(customR.dimen.instantSearchHeight)
            val coverHeight = imageView.resources.getDimensionPixelSize(customR.dimen.instantSearchHeight)
            Picasso.get().load(result.displayCoverURL)
                    .resize(coverWidth, coverHeight)
                    .centerInside()
                    .onlyScaleDown()
                    .into(imageView)
        } else {
            // Loading the placeholder explicitly replaces any cover left in a recycled row.
            Picasso.get()
                .load(com.renvinia.R.drawable.thumb_placeholder)
                .into(imageView)
        }

        // The icon is hidden when the platform name matches no icon.
        val platform = PlatformIcon.iconForFormatName(result.platform)
        if (platform != null) {
            platformImageView.setImageResource(platform.resourceID)
            platformImageView.visibility = View.VISIBLE
        } else {
            platformImageView.visibility = View.GONE
        }
    }

    companion object {

        fun getNewViewHolder(parent: ViewGroup): InstantSearchResultViewHolderGames {
            // The parent is passed so its layout params apply, but the view is not attached to it.
            val v = LayoutInflater.from(parent.context).inflate(customR.layout.instant_search_item, parent, false)
            return InstantSearchResultViewHolderGames(v)
        }

    }
}
