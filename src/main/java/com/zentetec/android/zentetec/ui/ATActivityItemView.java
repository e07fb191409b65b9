/*
 * Contract for an item view that exposes its root view and its activity item.
 */
package com.zentetec.android.zentetec.ui;

import android.view.View;

import com.zentetec.android.zentetec.model.ActivityItem;

interface ATActivityItemView {

    View getView();
    ActivityItem getItem();
}
