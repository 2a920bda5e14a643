/*
 * Binds the fields inherited from LookUpItem to the ORMLite table named TABLE_NAME.
 */
package com.renvinia.android.entity

import com.j256.ormlite.table.DatabaseTable

@DatabaseTable(tableName = TtlSubType.TABLE_NAME)
class TtlSubType : LookUpItem() {
    companion object {
        const val TABLE_NAME = "ttlsubtype"
    }
}
