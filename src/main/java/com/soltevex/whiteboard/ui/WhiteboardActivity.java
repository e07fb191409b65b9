/*
 * Shows the whiteboard screen by placing a single WhiteboardFragment over the window's whole
 * content area.
 */
package com.soltevex.whiteboard.ui;

import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

public class WhiteboardActivity extends FragmentActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The fragment is added only on a fresh start, because after recreation the fragment
        // manager restores the existing fragment and adding another would stack a duplicate.
        if (savedInstanceState == null) {
            WhiteboardFragment fragment = WhiteboardFragment.newInstance(false);
            getSupportFragmentManager().beginTransaction()
                    .replace(android.R.id.content, fragment)
                    .commit();
        }
    }
}
