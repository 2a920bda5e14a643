package com.renvinia.android;

import com.renvinia.android.entity.LookUpItem;

/**
 * One lookup list of a desktop import: the list tag, the tag of each item and the class it fills.
 */
public class LookUpItemParserConfig {

    private final String mListTag;
    private final String mItemTag;
    private final Class<? extends LookUpItem> mLookUpItemClass;

    public LookUpItemParserConfig(String listTag, String itemTag, Class<? extends LookUpItem> lookUpItemClass) {
        mListTag = listTag;
        mItemTag = itemTag;
        mLookUpItemClass = lookUpItemClass;
    }

    public String getListTag() {
        return mListTag;
    }

    public String getItemTag() {
        return mItemTag;
    }

    public Class<? extends LookUpItem> getLookUpItemClass() {
        return mLookUpItemClass;
    }
}
