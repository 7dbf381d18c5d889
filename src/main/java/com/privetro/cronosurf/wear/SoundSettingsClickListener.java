/*
 * Opens the system sound settings when the positive button of the main page's volume dialog is
 * pressed, starting it through the stored fragment with request code 0.
 */
package com.privetro.cronosurf.wear;

import android.content.DialogInterface;
import android.content.Intent;

class SoundSettingsClickListener implements DialogInterface.OnClickListener {
    private final SettingsActivity.MainSettingsFragment fragment;

    SoundSettingsClickListener(SettingsActivity.MainSettingsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        fragment.startActivityForResult(new Intent(android.provider.Settings.ACTION_SOUND_SETTINGS), 0);
    }
}
