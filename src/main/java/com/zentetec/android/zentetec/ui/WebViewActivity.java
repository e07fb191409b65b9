package com.zentetec.android.zentetec.ui;

import android.os.Bundle;

import com.zentetec.android.zentetec.R;

/**
 * Shows web pages in a WebViewFragment inside activity_container. The extras are the fragment's
 * arguments: "url_array" (the pages) and "title", which also titles the action bar.
 */
public class WebViewActivity extends ContainerActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        String title = getIntent().getStringExtra(WebViewFragment.ARG_TITLE);
        setTitle(title);

        // After recreation the fragment manager restores the fragment itself.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container, WebViewFragment.newInstance(title,
                            getIntent().getStringArrayExtra(WebViewFragment.ARG_URL_ARRAY), null, false))
                    .commit();
        }
    }
}
