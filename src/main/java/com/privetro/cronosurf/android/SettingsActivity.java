package com.privetro.cronosurf.android;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.privetro.cronosurf.R;

import settings.SettingsFragment;

/**
 * Hosts the phone's settings: the root SettingsFragment goes into settings_container, where the
 * fragment itself replaces it with the nested screens (Back pops them).
 */
public class SettingsActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings_activity);
        if (savedInstanceState == null)
            getSupportFragmentManager().beginTransaction().replace(R.id.settings_container, new SettingsFragment()).commit();
    }
}
