package com.renvinia.android;

import com.renvinia.CLZStringUtils;
import com.renvinia.CLZUtils;
import com.renvinia.android.database.Database;
import com.renvinia.android.entity.Collectible;
import com.renvinia.android.entity.LookUpItem;
import com.renvinia.android.entity.SearchFields;
import com.renvinia.android.util.VTDHelp;
import com.j256.ormlite.dao.Dao;
import com.ximpleware.BookMark;
import com.ximpleware.VTDNav;

import java.math.BigDecimal;
import java.util.Date;
import java.util.List;

/**
 * Reads shared parts of the sync XML, and the XML of a desktop import.
 */
public class XMLImport {

    /**
     * Null when the element is missing or empty.
     */
    public static BigDecimal parseDecimalFromConnectXml(VTDNav vn, String tag) {
        return VTDHelp.decimalValueForTag(vn, tag);
    }

    /**
     * True when the element's boolvalue attribute is 1.
     */
    public static boolean parseBooleanFromConnectXml(VTDNav vn, String tag) {
        return VTDHelp.boolvalueForTag(vn, tag);
    }

    /**
     * Fills an empty database from the desktop program's XML: the lookup lists under the root keep
     * the ids the items refer to, then each item of the list becomes a new collectible to sync.
     * Returns the number of items.
     */
    @SuppressWarnings({"rawtypes", "unchecked"})
    public static int importDesktopXml(Database database, VTDNav vn, List<LookUpItemParserConfig> lookUpItemConfigs, CollectibleParserConfig collectibleConfig, String listTag, String itemTag) throws Exception {
        for (LookUpItemParserConfig config : lookUpItemConfigs) {
            VTDHelp.toRoot(vn);
            if (VTDHelp.toFC(vn, config.getListTag()) && VTDHelp.toFC(vn, config.getItemTag())) {
                Dao dao = database.getDaoForClass(config.getLookUpItemClass());
                do {
                    LookUpItem item = config.getLookUpItemClass().newInstance();
                    item.setDisplayName(VTDHelp.textForTag(vn, "displayname"));
                    item.setSortName(VTDHelp.textForTag(vn, "sortname"));
                    dao.create(item);
                    dao.updateId(item, VTDHelp.intForTag(vn, "id"));
                } while (VTDHelp.toNextSibling(vn));
            }
        }

        int count = 0;
        VTDHelp.toRoot(vn);
        if (VTDHelp.toFC(vn, listTag) && VTDHelp.toFC(vn, itemTag)) {
            do {
                BookMark bookMark = new BookMark(vn);
                Collectible collectible = (Collectible) collectibleConfig.getCollectibleClass().newInstance();
                collectible.setDatabase(database);
                collectible.setConnectHash(CLZStringUtils.getNewConnectHash());
                collectible.setSearchFields(new SearchFields());
                Date now = new Date();
                collectible.setDateAdded(now, CLZUtils.todayYear(), CLZUtils.todayMonth(), CLZUtils.todayDayOfMonth());
                collectible.setDateModified(now, CLZUtils.todayYear(), CLZUtils.todayMonth(), CLZUtils.todayDayOfMonth());
                collectible.setDirty(true);
                collectible.prepareDelayedInsertsBuffers();
                collectible.loadFromXML(bookMark);
                collectibleConfig.getDao().create(collectible);
                collectible.performDelayedInserts();
                database.saveCollectibleChanges(collectible, true, false);
                count++;
                bookMark.setCursorPosition();
            } while (VTDHelp.toNextSibling(vn));
        }
        return count;
    }
}
