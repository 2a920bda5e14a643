/*
 * Configures lookup item list rows that show each item's sort name. The list fragment takes the
 * layout ID and creates a SortCellViewHolder for each row. Each bind lets the base class bind
 * first, then reads the filtered item at that position.
 */
package com.renvinia.android.lookupitemlist;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.renvinia.R;
import com.renvinia.android.entity.LookUpItem;
import com.renvinia.android.fragment.LookUpItemListFragment;

public class SortNameLookupItemListCellConfig implements LookupItemListCellConfig
{
    @Override
    public int getViewHolderLayoutID() {
        return R.layout.multipevaluepicker_sort_listitem;
    }

    @Override
    public LookUpItemListFragment.CellViewHolder newViewHolder(LookUpItemListFragment lookUpItemListFragment, View v, boolean allowsNone, boolean allowsMultipleSelections)
    {
        return new SortCellViewHolder(lookUpItemListFragment, v, allowsNone, allowsMultipleSelections);
    }

    private class SortCellViewHolder extends LookUpItemListFragment.CellViewHolder
    {
        TextView  mSortNameView;

        SortCellViewHolder(LookUpItemListFragment fragment, View v, boolean allowsNone, boolean allowsMultipleSelections)
        {
            super(fragment, v, allowsNone, allowsMultipleSelections);

            mSortNameView = v.findViewById(R.id.sortname);
        }

        @Override
        public void bind(int position)
        {
            super.bind(position);

            LookUpItem item = getMSourceFragment().getFilteredValues().get(position);
            // TextUtils.isEmpty treats null and "" alike, so either one falls back to the display
            // name. A non-empty sort name such as "Legend, The" is shown as is.
            mSortNameView.setText((!TextUtils.isEmpty(item.getRawSortName())) ? item.getRawSortName() : item.getDisplayName());
        }
    }
}
