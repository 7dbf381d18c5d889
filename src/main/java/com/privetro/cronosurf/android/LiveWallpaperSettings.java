/*
 * A preference screen for the live wallpaper that writes each change straight into
 * ClockFaceScreen's static fields. onCreate loads the XML hierarchy and registers the activity as
 * a shared-preference listener. It wires click handlers for the invert, exit, reset and help
 * entries, and drops whichever background-type entry does not match hasColorPresets.
 * updateBackgroundPreferences then removes the colour entries that do not apply to the current
 * background mode and sets the reset entry from the face offset and scale. A change of background
 * type recreates the activity, so onCreate prunes a freshly loaded hierarchy.
 */
package com.privetro.cronosurf.android;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;

import app.clock.ClockFaceScreen;

import com.badlogic.gdx.graphics.Color;
import com.privetro.cronosurf.R;

import androidx.core.content.res.ResourcesCompat;

import yuku.ambilwarna.widget.AmbilWarnaPreference;

public class LiveWallpaperSettings extends PreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener
{
    /**
     * Chosen once, when the activity instance is created, from hasColorPresets at that moment.
     */
    String bgTypeKey= ClockFaceScreen.hasColorPresets?"bgrndType":"bgrndTypeLite";

    /**
     * Only removes entries and never adds them back; an entry removed for one mode stays gone
     * until the hierarchy is reloaded. Each removal is null-checked, so a second run does no harm.
     */
    void updateBackgroundPreferences(){
        PreferenceCategory category = (PreferenceCategory) findPreference("catbgnd");
        switch(ClockFaceScreen.backgroundMode) {
            // Mode 0 keeps only the single-colour entry.
            case 0: // bg = color selection
                Preference pref = findPreference("intcolGradientTop");
                if (pref != null)
                    category.removePreference(pref);
                pref = findPreference("intcolGradientBottom");
                if (pref != null)
                    category.removePreference(pref);
                pref = findPreference("invertgradient");
                if (pref != null)
                    category.removePreference(pref);

                pref = findPreference("bgimage");
                if (pref != null)
                    category.removePreference(pref);
                break;
            // Mode 1 keeps the two gradient colours and the invert entry.
            case 1: // bg = gradient
                pref = findPreference("intcolSingle");
                if (pref != null)
                    category.removePreference(pref);
                pref = findPreference("bgimage");
                if (pref != null)
                    category.removePreference(pref);
                break;
            // Mode 2 keeps only the image entry.
            case 2: // bg = image
                pref = findPreference("intcolSingle");
                if (pref != null)
                    category.removePreference(pref);
                pref = findPreference("intcolGradientTop");
                if (pref != null)
                    category.removePreference(pref);
                pref = findPreference("intcolGradientBottom");
                if (pref != null)
                    category.removePreference(pref);
                pref = findPreference("invertgradient");
                if (pref != null)
                    category.removePreference(pref);
                break;

        }
        // Reset is usable only when the face has been moved or rescaled. With offsets 0 and 0 and
        // the default scale, it is both disabled and unselectable.
        Preference resetPref = getPreferenceScreen().findPreference("resetsizepos");
        resetPref.setEnabled(ClockFaceScreen.offsetX != 0 || ClockFaceScreen.offsetY != 0 || ClockFaceScreen.faceScale != ClockFaceScreen.defaultFaceScale);
        resetPref.setSelectable(!(ClockFaceScreen.offsetX == 0 && ClockFaceScreen.offsetY == 0 && ClockFaceScreen.faceScale == ClockFaceScreen.defaultFaceScale));
    }
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Load the preferences from an XML resource
        addPreferencesFromResource(R.xml.livewallpaper_settings);

        // Paired with the unregister call in onDestroy.
        getPreferenceManager().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
        //gradient invert pref
        Preference invertPref = findPreference("invertgradient");
        invertPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference pref)
            {
                // Swaps start and end through a temporary, then pushes the swapped values into the
                // two colour entries so they show the new order.
                int tmp=ClockFaceScreen.gradientStartArgb;
                ClockFaceScreen.gradientStartArgb=ClockFaceScreen.gradientEndArgb;ClockFaceScreen.gradientEndArgb=tmp;
                AmbilWarnaPreference prefTop = (AmbilWarnaPreference) getPreferenceScreen().findPreference("intcolGradientTop");
                prefTop.forceSetValue(ClockFaceScreen.gradientStartArgb);
                AmbilWarnaPreference prefBottom = (AmbilWarnaPreference) getPreferenceScreen().findPreference("intcolGradientBottom");
                prefBottom.forceSetValue(ClockFaceScreen.gradientEndArgb);
                return true;
            }
        });
        //exit pref
        Preference exitPref = findPreference("LWP_SETTINGS_EXIT");
        // Returning true marks the click as handled.
        exitPref.setOnPreferenceClickListener(preference -> {
            finish();
            return true;
        });
        // The spacer entry is kept only on SDK 35 and above.
        if(Build.VERSION.SDK_INT<35)
            getPreferenceScreen().removePreference(findPreference("LWP_settings_spacer_1"));
        //reset pref
        Preference resetPref = findPreference("resetsizepos");
        resetPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference pref)
            {
                new AlertDialog.Builder(LiveWallpaperSettings.this)
                    .setMessage(R.string.lwp_confirm_reset)
                    .setPositiveButton(R.string.dlg_reset,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which)
                            {


                                // After the pan is reset, the entry is disabled straight away
                                // instead of waiting for updateBackgroundPreferences.
                                ClockFaceScreen.resetPan();
                                Preference resetPref = getPreferenceScreen().findPreference("resetsizepos");
                                resetPref.setEnabled(false);
                                resetPref.setSelectable(false);
                            }
                        })
                    .setNegativeButton(android.R.string.cancel,
                        new DialogInterface.OnClickListener() {
                            @Override public void onClick(DialogInterface dialog, int whichButton){}
                        })
                    .show();
                return true;
            }
        });
        //help pref
        Preference helpPref = findPreference("WPHelp");
        helpPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference pref)
            {
                // The only button just closes the help dialog.
                new AlertDialog.Builder(LiveWallpaperSettings.this)
                    .setTitle(R.string.lwphelptitle)
                    .setMessage(R.string.lwphelp)
                    .setIcon(ResourcesCompat.getDrawable(getResources(), R.mipmap.ic_launcher, null))
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override public void onClick(DialogInterface dialog, int whichButton){}
                    })
                    .show();
                return true;
            }
        });

        // Exactly one background-type entry remains: the one whose key matches bgTypeKey.
        PreferenceCategory category = (PreferenceCategory) findPreference("catbgnd");
        if(ClockFaceScreen.hasColorPresets){
            Preference pref = findPreference("bgrndTypeLite");
            if(pref!= null)category.removePreference(pref);
        } else {
            Preference pref = findPreference("bgrndType");
            if(pref!= null)category.removePreference(pref);
        }

        // Runs after the type entry is pruned, on the full XML hierarchy.
        updateBackgroundPreferences();
    }

    @Override
    protected void onDestroy()
    {
        // Stops change callbacks once the activity is gone.
        getPreferenceManager().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
        super.onDestroy();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
                                          String key) {
        switch(key){
            case "interactivity":      ClockFaceScreen.interactive = sharedPreferences.getBoolean(key, true);break;
            case "bgrndType":
            // Either key leads here; the mode is read from bgTypeKey, so a stored "1" becomes
            // gradient mode 1.
            case "bgrndTypeLite":        recreate();
                    ClockFaceScreen.backgroundMode= Integer.valueOf(sharedPreferences.getString(bgTypeKey, "0"));
                                                      updateBackgroundPreferences();break;
            // Missing values fall back to the defaults held in LiveWallpaperAndroid.
            case "intcolGradientTop":    ClockFaceScreen.gradientStartArgb = sharedPreferences.getInt(key, LiveWallpaperAndroid.defaultGradientTop);break;
            case "intcolGradientBottom": ClockFaceScreen.gradientEndArgb = sharedPreferences.getInt(key, LiveWallpaperAndroid.defaultGradientBottom);break;
            // The single colour falls back to defaultGradientTop and is also converted into the
            // libGDX Color object, as at startup.
            case "intcolSingle":         ClockFaceScreen.backgroundArgb = sharedPreferences.getInt(key, LiveWallpaperAndroid.defaultGradientTop);
                                         Color.argb8888ToColor(ClockFaceScreen.backgroundColor,ClockFaceScreen.backgroundArgb);break;
            case "decorationBtns": ClockFaceScreen.showDecorationButtons = sharedPreferences.getBoolean(key, true);break;

        }
    }
}
