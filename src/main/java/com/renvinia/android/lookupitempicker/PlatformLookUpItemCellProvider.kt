/*
 * Supplies the list rows for a look-up item picker that shows a platform icon beside each item.
 * getNewViewHolder inflates the platform row layout and wraps it in a private view holder. The
 * picker then calls bind for each position, and bind looks up a PlatformIcon from the item's
 * display name, showing or hiding the image to match.
 */
package com.renvinia.android.lookupitempicker

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.renvinia.android.entity.LookUpItem
import com.renvinia.android.enums.PlatformIcon
import com.renvinia.javamobile.android.games.R

class PlatformLookUpItemCellProvider : LookUpItemPickerFragment.LookUpItemCellProvider {

    override fun getNewViewHolder(parent: ViewGroup): LookUpItemPickerFragment.LookUpItemViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        // Passing false for attachToRoot lets the list add the row itself, while the parent still
        // supplies the layout params.
        val itemView = inflater.inflate(R.layout.lookupitempicker_listitem_platform, parent, false)

        return LookUpItemViewHolderSortName(itemView)
    }

    private class LookUpItemViewHolderSortName(itemView: View) : LookUpItemPickerFragment.LookUpItemViewHolder(itemView) {

        val platformImageView: ImageView

        init {
            platformImageView = itemView.findViewById(R.id.platformImageView)
        }

        override fun bind(position: Int, lookupItemPickerFragment: LookUpItemPickerFragment) {
            super.bind(position, lookupItemPickerFragment)

            // The cast expects the filteredValues entry at this position to be a LookUpItem, and
            // any other type throws ClassCastException.
            val lookUpItem = lookupItemPickerFragment.filteredValues[position] as LookUpItem

            val icon = PlatformIcon.iconForFormatName(lookUpItem.displayName)
            if (icon != null) {
                platformImageView.setImageResource(icon.resourceID)
                platformImageView.visibility = View.VISIBLE
            } else {
                // INVISIBLE keeps the image's space, so rows with and without an icon stay
                // aligned; it also hides an icon left over when a recycled row is rebound.
                platformImageView.visibility = View.INVISIBLE
            }
        }

    }

}
