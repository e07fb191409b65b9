package com.zentetec.android.zentetec.util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Builds a SQL selection for a query: each clause is put in parentheses and ANDed with the
 * others, and its arguments are kept in the order they were given.
 */
public class SelectionBuilder {
    private final StringBuilder mSelection = new StringBuilder();
    private final List<String> mSelectionArgs = new ArrayList<>();

    /** Adds a clause; null or no args add no arguments. */
    public SelectionBuilder where(String selection, String... selectionArgs) {
        if (selection == null || selection.isEmpty()) {
            return this;
        }
        if (mSelection.length() > 0) {
            mSelection.append(" AND ");
        }
        mSelection.append('(').append(selection).append(')');
        if (selectionArgs != null) {
            mSelectionArgs.addAll(Arrays.asList(selectionArgs));
        }
        return this;
    }

    /** The ANDed clauses, or null when none was added. */
    public String getSelection() {
        return mSelection.length() > 0 ? mSelection.toString() : null;
    }

    public String[] getSelectionArgs() {
        return mSelectionArgs.toArray(new String[mSelectionArgs.size()]);
    }
}
