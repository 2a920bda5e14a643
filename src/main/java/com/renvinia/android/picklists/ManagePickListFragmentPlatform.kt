/*
 * Shows platform rows in the pick-list manager with an icon beside each one. getNewViewHolder
 * inflates the platform row layout and wraps it in PlatformCellViewHolder. That holder's bind lets
 * the base holder fill the row, then picks an icon from the item's display name.
 */
package com.renvinia.android.picklists

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.renvinia.android.entity.LookUpItem
import com.renvinia.android.enums.PlatformIcon
import com.renvinia.android.fragment.ManagePickListFragment
import com.renvinia.javamobile.android.games.R

class ManagePickListFragmentPlatform : ManagePickListFragment() {

    private inner class PlatformCellViewHolder(view: View) : ManagePickListCellViewHolder(view) {

        var mPlatformIconImageView: ImageView = itemView.findViewById(android.R.id.icon2)

        override fun bind(i: Int) {
            super.bind(i)
            // The cast assumes every entry in filteredValues is a LookUpItem; any other element
            // throws ClassCastException.
            val lookUpItem = filteredValues[i] as LookUpItem
            val platformIcon = PlatformIcon.iconForFormatName(lookUpItem.displayName)
            if (platformIcon != null) {
                mPlatformIconImageView.setImageResource(platformIcon.resourceID)
                mPlatformIconImageView.visibility = View.VISIBLE
            } else {
                mPlatformIconImageView.visibility = View.INVISIBLE
            }
        }
    }

    override fun getNewViewHolder(parent: ViewGroup): ManagePickListCellViewHolder {
        val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.managepicklists_listitem_platform, parent, false)
        return PlatformCellViewHolder(view)
    }
}
