/*
 * Sets the shared container layout and installs its toolbar as the action bar, so any subclass has
 * both after super.onCreate.
 */
package com.zentetec.android.zentetec.ui;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.zentetec.android.zentetec.R;

public class ContainerActivity extends AppCompatActivity {
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_container);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
    }
}
