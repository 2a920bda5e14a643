/*
 * Lists hardware search results, each row showing a thumbnail, title, platform name and platform
 * icon. getFlexibleItemsForCoreItems builds one item per result and ends the list with a row for
 * adding hardware manually. Each item's factory creates the matching view holder, which binds the
 * row and highlights the title and platform text through updateExists. Tapping a thumbnail asks
 * the base class's listener to show the large cover, but only when the result has a large cover
 * URL.
 */
package com.renvinia.android.add

import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.renvinia.android.CoreSearchResultGames
import com.renvinia.android.enums.PlatformIcon
import com.renvinia.javamobile.android.games.R
import com.squareup.picasso.Picasso

import eu.davidea.flexibleadapter.FlexibleAdapter
import eu.davidea.flexibleadapter.items.AbstractFlexibleItem

class CoreSearchResultsHardware : CoreSearchResultsFragment<CoreSearchResultGames>() {

    /**
     * Every item this fragment builds reuses the same factory instance of each kind.
     */
    private val cantFindViewHolderFactoryHardware = CantFindViewHolderFactoryHardware()
    private val singleViewHolderFactoryHardware = SingleViewHolderFactoryHardware()

    override fun getNewCantFindItem(): CoreSearchResultsFragment<CoreSearchResultGames>.CantFindItem<*> {
        return CantFindItemHardware(cantFindViewHolderFactoryHardware)
    }

    /**
     * Produces one SingleItemHardware per result in input order and then one cant-find item last;
     * three results give four items, and an empty input gives only the cant-find row.
     */
    override fun getFlexibleItemsForCoreItems(coreItems: List<CoreSearchResultGames>): List<AbstractFlexibleItem<*>> {
        val items: MutableList<AbstractFlexibleItem<*>> = mutableListOf()
        for (coreItem in coreItems) {
            items.add(SingleItemHardware(singleViewHolderFactoryHardware, coreItem))
        }

        items.add(CantFindItemHardware(cantFindViewHolderFactoryHardware))
        return items
    }

    inner class CantFindItemHardware(cantFindViewHolderFactoryHardware: CantFindViewHolderFactoryHardware) :
            CoreSearchResultsFragment<CoreSearchResultGames>.CantFindItem<CantFindViewHolderHardware>(cantFindViewHolderFactoryHardware)

    /**
     * Supplies only the row layout; the holder created by the passed factory does the binding.
     */
    inner class SingleItemHardware(singleViewHolderFactoryGames: SingleViewHolderFactoryHardware, coreItem: CoreSearchResultGames) :
            CoreSearchResultsFragment<CoreSearchResultGames>.SingleItem<CoreSearchResultGames, SingleViewHolderHardware>(singleViewHolderFactoryGames, coreItem) {

        override fun getLayoutRes(): Int {
            return R.layout.searchresult_hardware
        }
    }

    inner class SingleViewHolderFactoryHardware : CoreFragment.ViewHolderFactory<SingleViewHolderHardware>() {

        override fun getNewViewHolder(view: View, adapter: FlexibleAdapter<*>): SingleViewHolderHardware {
            return SingleViewHolderHardware(view, adapter)
        }
    }

    inner class CantFindViewHolderFactoryHardware : CoreFragment.ViewHolderFactory<CantFindViewHolderHardware>() {

        override fun getNewViewHolder(view: View, adapter: FlexibleAdapter<*>): CantFindViewHolderHardware {
            return CantFindViewHolderHardware(view, adapter)
        }
    }

    inner class SingleViewHolderHardware(view: View, adapter: FlexibleAdapter<*>) :
            CoreSearchResultsFragment<CoreSearchResultGames>.SingleViewHolder<CoreSearchResultGames>(view, adapter) {

        /**
         * Views are looked up once per holder and reused across binds.
         */
        val thumbImageView: ImageView = itemView.findViewById(R.id.thumb)

        val titleTextView: TextView = itemView.findViewById(R.id.topTextView)
        val platformImageView: ImageView = itemView.findViewById(R.id.platformIcon)
        val platformTextView: TextView = itemView.findViewById(R.id.bottomTextView)

        /**
         * Applies the primary highlight to the title and the secondary highlight to the platform
         * line, both for the same coreItem.
         */
        override fun updateExists(coreItem: CoreSearchResultGames) {
            setHighLightedIfExists(true, coreItem, false, titleTextView)
            setHighLightedIfExistsSecondary(true, coreItem, false, platformTextView)
        }

        override fun bind(coreItem: CoreSearchResultGames) {
            super.bind(coreItem)

            // Placeholder drawable resource
            Picasso.get()
                    .load(coreItem.getThumbURLString())
                    .placeholder(com.renvinia.R.drawable.thumb_placeholder)
                    .into(thumbImageView)
            titleTextView.text = coreItem.title

            platformTextView.text = coreItem.platform

            // A null icon means no icon is known for this platform name.
            val icon = PlatformIcon.iconForFormatName(coreItem.platform)
            if (icon != null) {
                platformImageView.setImageResource(icon.resourceID)
                platformImageView.visibility = View.VISIBLE
            } else {
                // Resource 0 clears an image left over from a previous result in a recycled
                // holder, and GONE removes the icon's space from the row.
                platformImageView.setImageResource(0)
                platformImageView.visibility = View.GONE
            }

            // A click handler is attached only when a large cover URL exists; it passes the
            // fragment, that URL and the thumbnail view to the base class's listener, which may be
            // null.
            if (!TextUtils.isEmpty(coreItem.getCoverLargeUrl())) {
                thumbImageView.setOnClickListener { view ->
                    listener?.shouldShowFullCover(this@CoreSearchResultsHardware,
                                                  coreItem.getCoverLargeUrl()!!,
                                                  thumbImageView)
                }
            } else {
                // The listener is cleared so a recycled holder does not open the previous result's
                // cover. setOnClickListener marks the view clickable even when given null, so
                // clickability is turned off after it.
                thumbImageView.setOnClickListener(null)
                thumbImageView.isClickable = false
            }
        }
    }

    /**
     * Sets its text in code on every bind instead of taking it from the layout.
     */
    inner class CantFindViewHolderHardware(view: View, adapter: FlexibleAdapter<*>) :
            CoreSearchResultsFragment<CoreSearchResultGames>.CantFindViewHolder(view, adapter) {

        private val textView: TextView

        init {
            textView = itemView.findViewById(R.id.topTextView)
        }

        override fun bind() {
            super.bind()
            textView.text = "Not found? Add this hardware manually"
        }
    }


}
