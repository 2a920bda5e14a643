/*
 * Supplies the row layout and view holder for a lookup item list whose rows add a platform icon to
 * the base cell. The list fragment reads getViewHolderLayoutID, then calls newViewHolder for each
 * row view. Each bind fetches the filtered item at that position and chooses an icon from its
 * display name.
 */
package com.renvinia.android.lookupitemlist;

import android.view.View;
import android.widget.ImageView;

import com.renvinia.android.entity.LookUpItem;
import com.renvinia.android.enums.FormatIcon;
import com.renvinia.android.fragment.LookUpItemListFragment;
import com.renvinia.javamobile.android.games.R;

public class PlatformLookupItemListCellConfig implements LookupItemListCellConfig
{
    @Override
    public int getViewHolderLayoutID() {
        return R.layout.multiplevaluepicker_platform_listitem;
    }

    @Override
    public LookUpItemListFragment.CellViewHolder newViewHolder(LookUpItemListFragment lookUpItemListFragment, View v, boolean allowsNone, boolean allowsMultipleSelections) {
        return new PlatformCellViewHolder(lookUpItemListFragment, v, allowsNone, allowsMultipleSelections);
    }

    private class PlatformCellViewHolder extends LookUpItemListFragment.CellViewHolder
    {
        ImageView mPlatformIconImageView;

        public PlatformCellViewHolder(LookUpItemListFragment fragment, View v, boolean allowsNone, boolean allowsMultipleSelections) {
            super(fragment, v, allowsNone, allowsMultipleSelections);

            // The row layout must contain a view with the framework ID android.R.id.icon2 to hold
            // the icon.
            mPlatformIconImageView = v.findViewById(android.R.id.icon2);
        }

        @Override
        public void bind(int position) {
            super.bind(position);

            // Position indexes the fragment's filtered values, not the full list, so it matches
            // the rows the list is drawing.
            LookUpItem item = getMSourceFragment().getFilteredValues().get(position);
            FormatIcon iconFormat = FormatIcon.iconForFormatName(item.getDisplayName());
            if(iconFormat != null){
                mPlatformIconImageView.setImageResource(iconFormat.getResourceID());
                mPlatformIconImageView.setVisibility(View.VISIBLE);
            }else{
                // INVISIBLE keeps the icon's space so row text stays aligned, and it hides any
                // icon left by an earlier bind of this holder.
                mPlatformIconImageView.setVisibility(View.INVISIBLE);
            }
        }
    }
}
