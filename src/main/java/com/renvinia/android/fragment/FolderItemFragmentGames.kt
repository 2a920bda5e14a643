/*
 * Supplies the list rows for a folder-browsing fragment. Inside the platform folder, each entry
 * becomes a platform row with its own layout, a platform icon and a collectible count; every other
 * folder uses the shared row type. Binding stores the folder item on the holder, shows either the
 * sort title or the display name, and then resolves an icon from the display name. It shows either
 * that untinted image or the default icon. A click on a holder passes the bound item to the
 * fragment's listener.
 */
package com.renvinia.android.fragment

import android.content.res.Resources
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.renvinia.CLZUtils
import com.renvinia.android.FolderProviderGames
import com.renvinia.android.enums.PlatformIcon
import com.renvinia.android.folder.FolderItem
import com.renvinia.javamobile.android.games.R
import eu.davidea.flexibleadapter.FlexibleAdapter
import eu.davidea.flexibleadapter.items.IFlexible
import eu.davidea.viewholders.ExpandableViewHolder

class FolderItemFragmentGames : FolderItemFragment() {

    override fun getFolderItemListItemFor(
        folderItem: FolderItem,
        item: SectionHeaderItem?
    ): FolderItemListItemBase<*> {
        // Only rows shown in the platform folder get the platform-specific row; every other folder
        // falls back to the shared row type.
        return if (folder == FolderProviderGames.platformFolder) {
            GameFolderItem(folderItem, item)
        } else {
            FolderItemListItem(folderItem, item)
        }
    }

    private inner class GameFolderItem(folderItem: FolderItem, item: SectionHeaderItem?) :
        FolderItemListItemBase<GameItemViewHolder>(folderItem, item) {

        override fun getLayoutRes(): Int {
            return R.layout.folderitemgroupview_platform
        }

        override fun createViewHolder(
            view: View,
            adapter: FlexibleAdapter<IFlexible<*>>
        ): GameItemViewHolder {
            return GameItemViewHolder(view, adapter)
        }

        override fun bindViewHolder(
            adapter: FlexibleAdapter<IFlexible<*>>,
            holder: GameItemViewHolder,
            position: Int,
            payloads: List<Any?>
        ) {
            // The holder keeps the item so onClick can report it, and it is set again on every
            // bind because holders are reused for other positions.
            holder.folderItem = folderItem

            // A null folder counts as having no sort names, so the display name is shown.
            val hasSortNames = folder?.folderItemsHaveSortNames() ?: false

            // The sort title is shown only when the toggle is on, sortTitle is non-empty and the
            // folder reports sort names; with the toggle on but an empty sortTitle, the display
            // name is used.
            if (_showSortNames && !TextUtils.isEmpty(folderItem.sortTitle) && hasSortNames) {
                holder.folderTextView.text = folderItem.sortTitle
            } else {
                holder.folderTextView.text = folderItem.displayName
            }

            // String concatenation turns the count into text, so 12 is shown as "12".
            holder.collectibleCountTextView.text = "" + folderItem.numberOfCollectibles()

            // This is the default state; the drawable check below decides the final visibility.
            holder.icon.visibility = View.VISIBLE

            // The icon is looked up by display name, not by sort title, so the sort-name toggle
            // does not change the icon.
            val icon: PlatformIcon? = PlatformIcon.iconForFormatName(folderItem.displayName)
            var drawable: Drawable? = null
            // A detached fragment with a null context or a missing resource leaves drawable null,
            // and the row falls back to the default icon.
            try {
                if (icon != null && context != null) {
                    drawable = ContextCompat.getDrawable(context!!, icon.resourceID)
                }
            } catch (ignored: Resources.NotFoundException) {
            }

            if (drawable != null) {
                // The bounds form a square of 24 dp converted to pixels.
                val size: Int = CLZUtils.convertDpToPixel(24)
                drawable.setBounds(Rect(0, 0, size, size))
                // Exactly one of the two icon views stays visible in each branch.
                holder.iconUntinted.setImageDrawable(drawable)
                holder.iconUntinted.visibility = View.VISIBLE
                holder.icon.visibility = View.GONE
            } else {
                holder.iconUntinted.visibility = View.GONE
                holder.icon.visibility = View.VISIBLE
            }
        }

        /**
         * Two rows are equal only when they are the same object, even if they wrap the same folder
         * item.
         */
        override fun equals(obj: Any?): Boolean {
            return this === obj
        }
    }

    private inner class GameItemViewHolder(itemView: View, flexibleAdapter: FlexibleAdapter<*>) :
        ExpandableViewHolder(itemView, flexibleAdapter) {
        /**
         * This is null until the first bind, and clicks before then report nothing.
         */
        var folderItem: FolderItem? = null
        var icon: ImageView = itemView.findViewById(R.id.folderitemview_icon)
        /**
         * This view's id comes from a different R class than the holder's other views.
         */
        var iconUntinted: ImageView =
            itemView.findViewById(com.renvinia.R.id.folderitemview_icon_untinted)
        var folderTextView: TextView = itemView.findViewById(android.R.id.text1)
        var collectibleCountTextView: TextView = itemView.findViewById(android.R.id.text2)

        override fun onClick(view: View) {
            // The base class handles the click first, and the item is reported afterwards.
            super.onClick(view)

            // Copying the var to a local val lets the null check hold for the listener call.
            val item: FolderItem? = folderItem
            if (item != null) {
                folderItemFragmentListener?.onFolderItemPicked(this@FolderItemFragmentGames, item)
            }
        }
    }
}
