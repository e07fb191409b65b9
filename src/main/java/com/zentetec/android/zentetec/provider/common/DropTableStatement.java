/*
 * Builds a DROP TABLE IF EXISTS statement for one table name, so dropping an absent table is not
 * an error.
 */
package com.zentetec.android.zentetec.provider.common;

public class DropTableStatement {

    private String mTableName;

    public DropTableStatement(String tableName) {
        mTableName = tableName;
    }

    public String build() {
        return "DROP TABLE IF EXISTS " + mTableName;
    }

}
