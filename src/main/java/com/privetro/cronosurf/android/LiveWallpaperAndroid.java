/*
 * Runs the clock face as a libGDX live wallpaper. At creation it loads saved display settings into
 * ClockFaceScreen's static fields, then starts the renderer with a listener for preview changes.
 * It also installs callbacks that let the face open the settings screen or the app, and registers
 * for battery broadcasts. Battery and preview state are written into the same static fields the
 * face reads. On destroy, the battery receiver is removed and ClockFaceScreen.savePreferences runs
 * before the service shuts down.
 */
package com.privetro.cronosurf.android;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.BatteryManager;
import android.os.Handler;
import android.preference.PreferenceManager;

import com.badlogic.gdx.backends.android.AndroidApplicationConfiguration;
import com.badlogic.gdx.backends.android.AndroidLiveWallpaperService;
import com.badlogic.gdx.backends.android.AndroidWallpaperListener;
import com.privetro.cronosurf.R;

import app.clock.ClockFaceScreen;
import app.clock.WallpaperBase;

public class LiveWallpaperAndroid extends AndroidLiveWallpaperService {
    @Override
    public void onCreateApplication() {
        super.onCreateApplication();
        // Compass, wakelock and accelerometer are switched off; touch events are passed to the
        // wallpaper so the face can react to taps.
        final AndroidApplicationConfiguration config = new AndroidApplicationConfiguration();
        config.useCompass = false;
        config.useWakelock = false;
        config.useAccelerometer = false;
        config.getTouchEventsForLiveWallpaper = true;

        // Set startup values from the saved settings
        ClockFaceScreen.hasColorPresets =  false;
        ClockFaceScreen.interactive = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("interactivity", true);
        // hasColorPresets was just set to false, so the mode is read from "bgrndTypeLite". It is
        // stored as a string, so "0" parses to 0, and a non-numeric value would throw
        // NumberFormatException.
        ClockFaceScreen.backgroundMode= Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(this).getString(ClockFaceScreen.hasColorPresets?"bgrndType":"bgrndTypeLite", "0"));
        ClockFaceScreen.backgroundArgb = PreferenceManager.getDefaultSharedPreferences(this).getInt("intcolSingle", getResources().getInteger(R.integer.defSingle));
        // Writes the packed ARGB int into the libGDX Color object, so the face holds the
        // background in both forms.
        com.badlogic.gdx.graphics.Color.argb8888ToColor(ClockFaceScreen.backgroundColor,ClockFaceScreen.backgroundArgb);
        ClockFaceScreen.gradientStartArgb = PreferenceManager.getDefaultSharedPreferences(this).getInt("intcolGradientTop", getResources().getInteger(R.integer.defGradientTop));
        ClockFaceScreen.gradientEndArgb = PreferenceManager.getDefaultSharedPreferences(this).getInt("intcolGradientBottom", getResources().getInteger(R.integer.defGradientBottom));
        ClockFaceScreen.showDecorationButtons = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("decorationBtns", false);
        // Register LiveWallpaperListener for actons on Lifecycle events
        initialize(new LiveWallpaperListener(), config);
        // Register WallpaperCallbacks for actions on phone UI
        ClockFaceScreen.setActionListener(new WallpaperCallbacks(getApplicationContext()));
        // Register battery status listener
        registerReceiver(batteryReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
    }

    @Override
    public void onDestroy() {
        try {
            // Must be the same receiver instance that onCreateApplication registered.
            unregisterReceiver(batteryReceiver);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        // Settings are saved before super.onDestroy tears the service down.
        ClockFaceScreen.savePreferences();
        super.onDestroy();
    }

    /**
     * Fallbacks used by LiveWallpaperSettings when a gradient or single-colour key has no stored
     * value.
     */
    static int defaultGradientTop = Color.BLACK;
    static int defaultGradientBottom = Color.rgb(84, 52, 4);
    /**
     * Receiver for battery status information.
     */
    private BroadcastReceiver batteryReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, final Intent intent) {

            // Are we charging / charged?
            int chargePlug = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1);
            // True for USB, AC or wireless; a missing extra gives -1, which counts as not
            // charging.
            ClockFaceScreen.batteryCharging = (chargePlug == BatteryManager.BATTERY_PLUGGED_USB || chargePlug == BatteryManager.BATTERY_PLUGGED_AC || chargePlug == BatteryManager.BATTERY_PLUGGED_WIRELESS);

            // Get level of charge
            final int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
            final int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
            // Skips missing extras (-1) and a zero scale. For level 45 and scale 50, 4500 is cast
            // to float and divided by 50 to give 90.0.
            if (level >= 0 && scale > 0) {
                ClockFaceScreen.batteryPercent = (float) (level * 100) / scale;
            }
        }
    };

    /**
     * Responds to changes of the wallpaper preview state.
     */
    public static class LiveWallpaperListener extends WallpaperBase implements AndroidWallpaperListener {

        /**
         * Home-screen scrolling offsets are ignored; the face does not pan with them.
         */
        @Override
        public void offsetChange(
                float xOffset, float yOffset,
                float xOffsetStep, float yOffsetStep,
                int xPixelOffset, int yPixelOffset
        ) {
        }

        @Override
        public void previewStateChange(boolean isPreview) {
            // Stores the flag where the face reads it while drawing.
            ClockFaceScreen.isPreview = isPreview;
        }

        @Override
        public void iconDropped(int x, int y) {}

    }

    /**
     * An inner, non-static class, so it can call the service's startActivity and
     * getApplicationContext.
     */
    public class WallpaperCallbacks implements ClockFaceScreen.WallpaperListener
    {

        Handler handler = new Handler();
        Context context;
        public WallpaperCallbacks(Context _context){context=_context;}

        @Override
        public void openSettings()
        {
            // NEW_TASK is needed because the start comes from a service context; CLEAR_TASK also
            // clears any existing task before settings opens.
            Intent myIntent = new Intent(getApplicationContext(), LiveWallpaperSettings.class);
            myIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK|
                              Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(myIntent);
        }

        @Override
        public void openApp()
        {
            // Start AndroidLauncher directly from wallpaper preview screen

            final Intent myIntent = new Intent(context, AndroidLauncher.class);
            // NEW_TASK is needed for a start from a non-activity context, and the launcher
            // category matches a normal app launch.
            myIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            myIntent.addCategory(Intent.CATEGORY_LAUNCHER);
            startActivity(myIntent);
        }
    }


}
