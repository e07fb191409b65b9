/*
 * Builds a SQLite CREATE TABLE statement through chained calls. The constructor seeds an
 * auto-increment _id key, each add*Column call appends a typed column in call order, and addUnique
 * collects columns for one composite unique constraint. build() assembles the text and can be
 * called more than once, since it changes no state.
 */
package com.zentetec.android.zentetec.provider.common;

public class CreateTableStatement {

    private String mTableName;
    private StringBuilder mColumns;
    private StringBuilder mUniqueColumns;

    public CreateTableStatement(String tableName) {
        mTableName = tableName;
        mColumns = new StringBuilder();
        // Every table starts with this key, which is why addColumn can always put a comma before
        // the next column.
        mColumns.append("_id INTEGER PRIMARY KEY AUTOINCREMENT");
        mUniqueColumns = new StringBuilder();
    }

    public String build() {
        StringBuilder statement = new StringBuilder();

        statement.append("CREATE TABLE ");
        statement.append(mTableName).append(" (");
        statement.append(mColumns);

        // For example, new CreateTableStatement("t").addStringColumn("a").addUnique("a").build()
        // gives CREATE TABLE t (_id INTEGER PRIMARY KEY AUTOINCREMENT, a TEXT, UNIQUE (a) ON
        // CONFLICT REPLACE);. An insert matching an existing row on the unique columns then
        // replaces that row instead of failing.
        if (mUniqueColumns.length() > 0) {
            statement.append(", UNIQUE (");
            statement.append(mUniqueColumns);
            statement.append(") ON CONFLICT REPLACE");
        }

        statement.append(");");
        return statement.toString();
    }

    /**
     * SQLite derives column affinity from the type name. LONG matches none of its keywords and
     * gets NUMERIC affinity, while DOUBLE below gets REAL.
     */
    public CreateTableStatement addLongColumn(String columnName) {
        return addColumn(columnName, "LONG");
    }

    public CreateTableStatement addStringColumn(String columnName) {
        return addColumn(columnName, "TEXT");
    }

    public CreateTableStatement addIntColumn(String columnName) {
        return addColumn(columnName, "INTEGER");
    }

    public CreateTableStatement addDoubleColumn(String columnName) {
        return addColumn(columnName, "DOUBLE");
    }

    private CreateTableStatement addColumn(String columnName, String columnType) {
        mColumns.append(", ").append(columnName).append(' ').append(columnType);
        return this;
    }

    public CreateTableStatement addUnique(String columnName) {
        // Commas go only between names, so addUnique("a").addUnique("b") yields UNIQUE (a, b), one
        // constraint over the pair rather than two separate ones.
        if (mUniqueColumns.length() > 0) {
            mUniqueColumns.append(", ");
        }
        mUniqueColumns.append(columnName);
        return this;
    }
}
