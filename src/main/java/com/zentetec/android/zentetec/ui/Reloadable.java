package com.zentetec.android.zentetec.ui;

/** able to be reloaded (refreshed) on demand */
public interface Reloadable {
    /**
     * Refreshes the implementer's content whenever called.
     */
    public void reload();
}
