/*
 * Shows the user manual text resource in a padded TextView inside a ScrollView built in code, so
 * long text scrolls.
 */
package com.privetro.cronosurf.android;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ScrollView;
import android.widget.TextView;

import com.privetro.cronosurf.R;

/**
 * Shows the user manual, a text resource, in a scrolling view.
 */
public class UserManualActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView text = new TextView(this);
        // Padding is in pixels, not dp, so it looks thinner on denser screens.
        text.setPadding(32, 32, 32, 32);
        text.setText(R.string.usermanual_text);
        ScrollView scroll = new ScrollView(this);
        scroll.addView(text);
        setContentView(scroll);
    }
}
