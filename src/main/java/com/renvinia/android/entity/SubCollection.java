/*
 * Game sub-collection that adds a CollectionType column to SubCollectionBase and maps it to and
 * from the connect id used in the sync XML. The default collection gets the GAME type. A null type
 * falls back to the base class for the icon and the type id, and is exported as 0.
 */
package com.renvinia.android.entity;

import com.renvinia.XMLStringBuilder;
import com.renvinia.android.enums.CollectionType;
import com.renvinia.android.util.VTDHelp;
import com.j256.ormlite.field.DatabaseField;
import com.ximpleware.VTDNav;

public class SubCollection extends SubCollectionBase {

    public static final String COLUMN_NAME_COLLECTION_TYPE = "collectionType";

    @DatabaseField(columnName = COLUMN_NAME_COLLECTION_TYPE)
    public CollectionType collectionType;

    @Override
    public void setValuesForDefaultCollection() {
        super.setValuesForDefaultCollection();
        collectionType = CollectionType.GAME;
    }

    @Override
    public void exportToConnectXml(XMLStringBuilder xml) {
        super.exportToConnectXml(xml);

        // A null type is written as 0 under gameitemtype.
        xml.appendWithTagName("" + (collectionType != null ? collectionType.getConnectCollectionId() : 0), "gameitemtype");
    }

    @Override
    public void parseAdditionalSyncFields(VTDNav vn) {
        super.parseAdditionalSyncFields(vn);
        // The base fields are parsed first; then the gameitemtype int is mapped back to a
        // CollectionType through fromConnectId.
        int collectionTypeId = VTDHelp.intForTag(vn, "gameitemtype");
        collectionType = CollectionType.Companion.fromConnectId(collectionTypeId);
    }

    @Override
    public int getCollectionPickerIconResId() {
        // A null type uses the base class's icon.
        if (collectionType != null) {
            return collectionType.getResourceId();
        } else {
            return super.getCollectionPickerIconResId();
        }
    }

    @Override
    public int getCollectionTypeId() {
        // A null type reports the base class's type id, not 0 as the export does.
        if (collectionType != null) {
            return collectionType.getConnectCollectionId();
        } else {
            return super.getCollectionTypeId();
        }
    }
}
