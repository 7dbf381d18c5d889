/*
 * Robolectric tests that start the live wallpaper in a 480 by 800 WallpaperHost and check what
 * ClockFaceScreen's static fields hold after saved preferences, a LiveWallpaperReceiver broadcast,
 * settings edits, taps, a battery broadcast or a surface resize. Every test builds its own host
 * through startWallpaper, so any preference a test wants read at start must be committed before
 * that call. The face keeps its state in static fields, so the asserts read ClockFaceScreen
 * directly. Background values live in the default shared preferences, while clock mode, stopwatch
 * and countdown values live in the private file that facePrefs opens.
 */
package app.clock;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.BatteryManager;
import android.preference.ListPreference;
import android.preference.PreferenceManager;

import com.badlogic.gdx.Game;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.privetro.cronosurf.android.AndroidLauncher;
import com.privetro.cronosurf.android.LiveWallpaperAndroid;
import com.privetro.cronosurf.android.LiveWallpaperReceiver;
import com.privetro.cronosurf.android.LiveWallpaperSettings;
import com.privetro.cronosurf.testing.GdxTestSupport;
import com.privetro.cronosurf.testing.WallpaperHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import yuku.ambilwarna.widget.AmbilWarnaPreference;

@RunWith(RobolectricTestRunner.class)
public class WallpaperTest {
    /**
     * Robolectric's application, used for preferences, broadcasts and the shadow that records
     * started activities.
     */
    final Application app = RuntimeEnvironment.getApplication();
    /**
     * Set only by startWallpaper, so a test that touches it must call that first.
     */
    WallpaperHost<LiveWallpaperAndroid> wallpaper;

    void startWallpaper() throws Exception {
        // The surface is 480 by 800, the space the tap coordinates use: 240,400 is its centre.
        wallpaper = new WallpaperHost<>(LiveWallpaperAndroid.class, 480, 800);
    }

    SharedPreferences facePrefs() {
        // The wallpaper's own private preference file, separate from the default preferences
        // written at the start of the first test.
        return app.getSharedPreferences("cronosurf-conf-lwp", Context.MODE_PRIVATE);
    }

    @Test
    public void startsWithSavedSettingsAndRenders() throws Exception {
        // Committed before startWallpaper because the values are read when the wallpaper starts;
        // the background type is a string because a ListPreference stores it that way.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("bgrndTypeLite", "1").putInt("intcolGradientTop", 0xFF102030).commit();
        // A run that began 65 s ago, so the stopwatch should stand at 65000 % 60000 = 5000 ms, 5 s
        // past the minute.
        long runStart = System.currentTimeMillis() - 65000;
        facePrefs().edit().putInt("LWPclockmode", 1).putBoolean("b_SW_is_running", true).putLong("lastSWdate", runStart)
                .putInt("cdTime_s", 90).commit();
        startWallpaper();
        assertEquals(1, ClockFaceScreen.backgroundMode);
        assertEquals(0xFF102030, ClockFaceScreen.gradientStartArgb);
        assertEquals(1, ClockFaceScreen.clockMode);
        assertEquals(90, ClockFaceScreen.countdownTotalSeconds);   // read under the key it is saved under
        // the first frame's render put the stopwatch hands at the saved run's time; a second later the next frame moved them on
        float seconds = ClockFaceScreen.stopwatchSeconds;
        // The expected position is rebuilt from the current time: 65 s elapsed gives (65000 %
        // 60000) / 1000 = 5 s, allowed to differ by half a second.
        assertEquals((System.currentTimeMillis() - runStart) % 60000 / 1000f, seconds, 0.5f);
        // Sleeping one second and drawing one frame should move the hands on by about one second,
        // within 0.3 s.
        Thread.sleep(1000);
        GdxTestSupport.drawFrames(wallpaper.graphics, 1);
        assertEquals(seconds + 1, ClockFaceScreen.stopwatchSeconds, 0.3f);
    }

    @Test
    public void receiverChangesTheFaceAndSavesIt() throws Exception {
        startWallpaper();
        // Written before the broadcast, so the value is in place when the receiver runs.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("modeslave", true).commit();
        app.sendBroadcast(new Intent(app, LiveWallpaperReceiver.class).putExtra("clockmode", 3).putExtra("currPresetColorIdx", 2)
                .putExtra("colorP2", 0xFF00FF00).putExtra("b_SW_is_running", true).putExtra("cdTime_s", 90));
        // Runs the queued broadcast; without idling, the receiver would not have run before the
        // asserts.
        ShadowLooper.idleMainLooper();
        assertEquals(3, ClockFaceScreen.clockMode);
        assertEquals(2, ClockFaceScreen.colorIndex);
        assertEquals(0xFF00FF00, ClockFaceScreen.colorPresets[2]);
        assertTrue(ClockFaceScreen.stopwatchRunning);
        // The receiver also saved the values under the same keys the first test reads at start, so
        // a restarted wallpaper would pick them up.
        assertEquals(3, facePrefs().getInt("LWPclockmode", 0));
        assertTrue(facePrefs().getBoolean("b_SW_is_running", false));
        assertEquals(90, facePrefs().getInt("cdTime_s", 0));
    }

    @Test
    public void faceButtonsOpenSettingsAndApp() throws Exception {
        startWallpaper();
        wallpaper.tap(240, 400);   // the dial centre shows the buttons
        wallpaper.tap(339, 574);   // settings button
        // getNextStartedActivity removes the intent it returns, so the next check sees only the
        // app button's start.
        assertEquals(LiveWallpaperSettings.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        wallpaper.tap(240, 574);   // app button
        assertEquals(AndroidLauncher.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void settingsChangeTheBackground() throws Exception {
        startWallpaper();
        LiveWallpaperSettings settings = Robolectric.buildActivity(LiveWallpaperSettings.class).setup().get();
        ((ListPreference) settings.findPreference("bgrndTypeLite")).setValue("1");
        // Idles the main looper so work posted by the preference change has run before the check.
        ShadowLooper.idleMainLooper();
        assertEquals(1, ClockFaceScreen.backgroundMode);
        // A new settings activity is built so its screen reflects the gradient background just
        // chosen, which has no single-colour entry.
        settings = Robolectric.buildActivity(LiveWallpaperSettings.class).setup().get();
        assertNull(settings.findPreference("intcolSingle"));
        ((AmbilWarnaPreference) settings.findPreference("intcolGradientTop")).forceSetValue(0xFF405060);
        // forceSetValue takes effect with no looper idle, as this immediate check shows.
        assertEquals(0xFF405060, ClockFaceScreen.gradientStartArgb);
        // Draws a frame with the new gradient colour, which must complete without throwing.
        GdxTestSupport.drawFrames(wallpaper.graphics, 1);
    }

    @Test
    public void batteryBroadcastSetsTheLevel() throws Exception {
        startWallpaper();
        // Level 21 on a scale of 50 gives 21 / 50 * 100 = 42 percent; plugged into USB counts as
        // charging.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 21)
                .putExtra(BatteryManager.EXTRA_SCALE, 50).putExtra(BatteryManager.EXTRA_PLUGGED, BatteryManager.BATTERY_PLUGGED_USB));
        ShadowLooper.idleMainLooper();
        assertEquals(42f, ClockFaceScreen.batteryPercent, 0.01f);
        assertTrue(ClockFaceScreen.batteryCharging);
    }

    @Test
    public void gradientCoversTheScreenAfterARotation() throws Exception {
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("bgrndTypeLite", "1").commit();
        startWallpaper();
        wallpaper.graphics.onSurfaceChanged(GdxTestSupport.gl10, 758, 455);   // turned to landscape: resize()
        GdxTestSupport.drawFrames(wallpaper.graphics, 1);
        // gradientSprite is a private field of the Game's current screen, so it is read through
        // reflection.
        Sprite gradient = ReflectionHelpers.getField(((Game) wallpaper.service.getLiveWallpaper().getApplicationListener()).getScreen(), "gradientSprite");
        // 455 units high, so 758 wide; the gradient is 1.2 times as high
        assertEquals(758f, gradient.getWidth(), 0.01f);
        // 455 * 1.2 = 546.
        assertEquals(546f, gradient.getHeight(), 0.01f);
    }

    @Test
    public void rotationReleasesTheStageItReplaces() throws Exception {
        startWallpaper();
        // Counted before the resize; an equal count afterwards means the replaced Stage's shader
        // was released while the new Stage made its own.
        int shaders = ShaderProgram.getNumManagedShaderPrograms();
        wallpaper.graphics.onSurfaceChanged(GdxTestSupport.gl10, 758, 455);   // resize(): a new Stage, with its own batch and shader
        assertEquals(shaders, ShaderProgram.getNumManagedShaderPrograms());
    }
}
