/*
 * Starts the live wallpaper at 480x800 through WallpaperHost and feeds it a battery reading. It
 * draws until the hands stop easing, then prints the face twice. Next it taps the dial centre and
 * the settings button, builds whatever activity that second tap started, and prints its preference
 * tree. Face state is read from private fields by reflection and from public statics of
 * ClockFaceScreen; nothing is asserted.
 */
package com.privetro.cronosurf.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.BatteryManager;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceGroup;

import com.badlogic.gdx.Game;
import com.privetro.cronosurf.android.LiveWallpaperAndroid;
import com.privetro.cronosurf.testing.GdxTestSupport;
import com.privetro.cronosurf.testing.WallpaperHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.util.Locale;

import app.clock.ClockFaceScreen;

/**
 * Starts the live wallpaper in its host: the system creates LiveWallpaperAndroid, an engine and its
 * surface, and the libGDX loop draws frames; then the user taps the dial centre and the settings
 * button. Prints what the face and the settings show.
 * Run: mvn -B test -Dtest=WallpaperStart
 */
@RunWith(RobolectricTestRunner.class)
public class WallpaperStart {
    /**
     * print indexes this array with ClockFaceScreen.clockMode, so a mode outside 0..4 throws
     * ArrayIndexOutOfBoundsException.
     */
    static final String[] MODES = {"time", "stopwatch", "countdown", "alarm", "world time"};

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        WallpaperHost<LiveWallpaperAndroid> wallpaper = new WallpaperHost<>(LiveWallpaperAndroid.class, 480, 800);
        // Level 80 over scale 100 with EXTRA_PLUGGED 0, meaning running on battery; being sticky,
        // it is also returned to any receiver registered later.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 80)
                .putExtra(BatteryManager.EXTRA_SCALE, 100).putExtra(BatteryManager.EXTRA_PLUGGED, 0));
        // Delivers the broadcast to receivers already registered.
        ShadowLooper.idleMainLooper();
        // The cast fails unless the game's current screen is a ClockFaceScreen.
        ClockFaceScreen face = (ClockFaceScreen) ((Game) wallpaper.service.getLiveWallpaper().getApplicationListener()).getScreen();
        // the hands ease from 12 o'clock to the time, then the face runs at 5 frames a second
        for (int frame = 0; frame < 400 && (boolean) ReflectionHelpers.getField(face, "dialMoving"); frame++)
            GdxTestSupport.drawFrames(wallpaper.graphics, 1);
        // Two readings five frames apart, which at the 5 frames a second noted above puts them
        // about one second apart.
        for (int second = 0; second < 2; second++) {
            print(face);
            GdxTestSupport.drawFrames(wallpaper.graphics, 5);
        }

        System.out.println("== tap on the dial centre, then on the settings button");
        // The centre of the 480x800 surface.
        wallpaper.tap(240, 400);
        System.out.println("  buttons shown: " + ReflectionHelpers.getField(face, "settingsVisible"));
        // A fixed pixel; if nothing at it starts an activity, getNextStartedActivity returns null
        // and the next line throws NullPointerException.
        wallpaper.tap(339, 574);
        Intent started = shadowOf(app).getNextStartedActivity();
        System.out.println("== " + started.getComponent().getShortClassName());
        // Builds the activity class named in the intent, passing the intent itself; it must be a
        // PreferenceActivity or the cast throws.
        PreferenceActivity settings = (PreferenceActivity) Robolectric.buildActivity(
                Class.forName(started.getComponent().getClassName()).asSubclass(Activity.class), started).setup().get();
        print(settings.getPreferenceScreen(), "  ");
    }

    static void print(ClockFaceScreen face) {
        // getField's generic result is inferred as Float here and unboxed to float.
        float hour = ReflectionHelpers.getField(face, "hourAngle"), minute = ReflectionHelpers.getField(face, "minAngle"),
                second = ReflectionHelpers.getField(face, "secAngle");
        // Angles print as a reading: hour 0.4, minute 42.3, second 7.25 give "12:42:07.3", since
        // (int) 0.4 is 0 and shows as 12. backgroundMode 1 selects the gradient text, any other
        // value the single colour.
        System.out.println(String.format(Locale.US, "== face: mode %s, hands %d:%02d:%04.1f, background %s, colour #%08X, battery %.0f%%%s",
                MODES[ClockFaceScreen.clockMode], (int) hour == 0 ? 12 : (int) hour, (int) minute, second,
                ClockFaceScreen.backgroundMode == 1 ? String.format("gradient #%08X to #%08X", ClockFaceScreen.gradientStartArgb, ClockFaceScreen.gradientEndArgb)
                        : String.format("colour #%08X", ClockFaceScreen.backgroundArgb),
                ClockFaceScreen.colorPresets[ClockFaceScreen.colorIndex], ClockFaceScreen.batteryPercent, ClockFaceScreen.batteryCharging ? " charging" : ""));
    }

    /**
     * Untitled entries are skipped along with all their children.
     */
    static void print(PreferenceGroup group, String indent) {
        for (int i = 0; i < group.getPreferenceCount(); i++) {
            Preference p = group.getPreference(i);
            if (p.getTitle() == null) continue;
            System.out.println(indent + p.getTitle() + (p.getSummary() != null ? ": " + p.getSummary() : ""));
            if (p instanceof PreferenceGroup) print((PreferenceGroup) p, indent + "  ");
        }
    }
}
