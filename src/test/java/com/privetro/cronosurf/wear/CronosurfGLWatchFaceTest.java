/*
 * Drives the watch-face service through the paths a user and the system take: stored preferences
 * read at start, broadcasts and flag fields consumed by the face's periodic work on the main
 * looper, and taps sent as WallpaperManager.COMMAND_TAP that open the screens they target. State
 * passes between the face, its screens and the tests mostly through static fields of
 * CronosurfGLWatchFace. Each test therefore sets those fields before the step that reads them,
 * then idles the main looper long enough for the face to act. The helpers need showFace() to have
 * created the service and engine before any tap or flag is acted on.
 */
package com.privetro.cronosurf.wear;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.service.wallpaper.WallpaperService;

import com.privetro.cronosurf.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSensor;

import java.time.Duration;
import java.util.HashSet;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class CronosurfGLWatchFaceTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Set by showFace() and read by showsCountdown(), so showsCountdown() only works after
     * showFace() has run.
     */
    private CronosurfGLWatchFace face;

    /** Starts the face service and shows it on a 400 x 400 watch, as WearStart does; the about screen of a fresh install is left aside. */
    private WallpaperService.Engine showFace() {
        face = Robolectric.setupService(CronosurfGLWatchFace.class);
        WallpaperService.Engine engine = face.onCreateEngine();
        // Sizing the surface to 400 x 400 makes tap coordinates land on the dial: (200, 200) is
        // its centre and (200, 20) lies 20 px below its top edge.
        engine.getSurfaceHolder().getSurfaceFrame().set(0, 0, 400, 400); // the surface the system lays out
        engine.onVisibilityChanged(true);
        // With the queue emptied, the next getNextStartedActivity() returns only what a later tap
        // starts.
        shadowOf(app).clearNextStartedActivities();
        return engine;
    }

    /** A tap at (x, y) opens the given screen, which covers the face until it closes. */
    private <T extends Activity> T open(WallpaperService.Engine engine, int x, int y, Class<T> screen) {
        engine.onCommand(WallpaperManager.COMMAND_TAP, x, y, 0, null, false);
        Intent started = shadowOf(app).getNextStartedActivity();
        // Fails if the tap started any screen other than the expected one, compared by class name.
        assertEquals(screen.getName(), started.getComponent().getClassName());
        // Hiding the face matches the screen covering it; the caller shows the face again to let
        // it pick up what the screen changed.
        engine.onVisibilityChanged(false);
        // Building the screen from the started intent hands it whatever extras the face put on
        // that intent.
        return Robolectric.buildActivity(screen, started).setup().get();
    }

    private boolean showsCountdown() {
        // A countdown is on the face when any line the face reports starts with "CD ".
        return face.faceLines().stream().anyMatch(line -> line.startsWith("CD "));
    }

    @Test
    public void startsWithTheSavedStateAndSchedulesAlarmAndChime() {
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_AUDIO_OUTPUT, true);
        // All values are committed synchronously before the service is created, so its start-up
        // read sees them; keys not written here come out at their defaults.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("W_moonPh", false).putString("W_chime", "1")
                .putInt("P_cd_0", 42).putString("wx_city_1", "Paris, FR").putBoolean("b_alarm_on", true).putInt("alHour", 6).commit();
        // Only the service is created, with no engine, so everything asserted below comes from its
        // start-up alone.
        Robolectric.setupService(CronosurfGLWatchFace.class);

        assertFalse(CronosurfGLWatchFace.moonPhase);
        assertTrue(CronosurfGLWatchFace.showBatteryDigital); // the settings' default
        assertEquals(1, CronosurfGLWatchFace.chimeMode);
        assertEquals(42, CronosurfGLWatchFace.cdSlots[0]);
        assertEquals("Paris, FR", CronosurfGLWatchFace.cityNames[1]);
        assertEquals(6, CronosurfGLWatchFace.alarmHour);
        Set<Integer> requests = new HashSet<>();
        // Collects the requestId extra of each PendingIntent that AlarmManager holds; an alarm
        // without that extra would show up as 0.
        for (ScheduledAlarm alarm : shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms())
            requests.add(shadowOf(alarm.operation).getSavedIntent().getIntExtra("requestId", 0));
        // The set must be exactly {1, 3}, matching the enabled alarm and the chime stored as "1";
        // any other pending request fails the test.
        assertEquals(Set.of(1, 3), requests);
    }

    @Test
    public void consumesThePowerStepCounterAndAboutRequests() {
        CronosurfGLWatchFace face = Robolectric.setupService(CronosurfGLWatchFace.class);
        face.onCreateEngine().onVisibilityChanged(true);
        SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        // The step-counter sensor is added after the face starts but before the looper runs, so
        // the listener request set below can find it.
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_STEP_COUNTER));

        app.sendBroadcast(new Intent(Intent.ACTION_POWER_CONNECTED));
        // Running the looper delivers ACTION_POWER_CONNECTED, which only raises powerStateChanged;
        // the face's later pass clears it.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(CronosurfGLWatchFace.powerStateChanged);
        CronosurfGLWatchFace.pendingListenerOp = 1;
        CronosurfGLWatchFace.aboutConfirmed = true;
        // One second of looper time lets the face's periodic work handle all three requests: it
        // clears the power flag, registers the single listener that pendingListenerOp 1 asks for,
        // and stores b_freshInstall as false once the about screen is confirmed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        assertFalse(CronosurfGLWatchFace.powerStateChanged);
        assertEquals(1, shadowOf(sensors).getListeners().size());
        assertFalse(CronosurfGLWatchFace.aboutPending);
        assertFalse(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("b_freshInstall", true));
    }

    @Test
    public void aTapOpensThePresetsAndATapOnTheBezelRingTheBezelScreen() {
        WallpaperService.Engine engine = showFace();
        open(engine, 200, 200, WearPresetsActivity.class).findViewById(R.id.bn_CD1).performClick();
        // The face is shown again before the check, as it would be once the screen closes; bn_CD1
        // leaves a 180 s countdown on it.
        engine.onVisibilityChanged(true);
        assertEquals(180, CronosurfGLWatchFace.cdTimeSeconds);
        assertTrue(showsCountdown());

        int angle = CronosurfGLWatchFace.bezelAngle;
        open(engine, 200, 20, Bezel60Setting.class).findViewById(R.id.bnIncr).performClick(); // 12 o'clock on the mark's ring
        engine.onVisibilityChanged(true);
        // The increment moves the stored angle by one bezelStepDeg, wrapping at 360: with an angle
        // of 350 and a step of 15 it would store 5. A stored -1 would mean nothing was written.
        assertEquals((angle + CronosurfGLWatchFace.bezelStepDeg) % 360, PreferenceManager.getDefaultSharedPreferences(app).getInt("bezelAngle", -1));
    }

    @Test
    public void aRunningCountdownShowsRingsAndStopsAfterTheFaceProcessRestarts() throws Exception {
        // Every sound reports a 1000 ms length and no preparation delay, so the players the
        // receiver creates can be prepared and started.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        WallpaperService.Engine engine = showFace();
        CronosurfGLWatchFace.cdSlots[0] = 3;
        CronosurfGLWatchFace.pendingPreset = 8; // the presets screen's first countdown slot, set to 3 s
        // While the looper runs, the face starts the 3 s countdown, keeping its end and scheduling
        // its alarm.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        engine.onDestroy();
        face.onDestroy();
        CronosurfGLWatchFace.cdEndMillis = 0; // the new process starts without it in memory

        // cdEndMillis was cleared, so the countdown shown here must be rebuilt from what the face
        // stored.
        engine = showFace();
        assertTrue(showsCountdown());
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        ScheduledAlarm end = alarms.peekNextScheduledAlarm();
        // Sleeping until the alarm's trigger time makes the countdown really due when the alarm
        // fires.
        Thread.sleep(Math.max(0, end.triggerAtTime - System.currentTimeMillis())); // the face keeps the wall clock's time
        alarms.fireAlarm(end);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // After the end alarm fires, the face shows the ring prompt and WearAlarmReceiver.cdPlayer
        // plays until a tap.
        assertTrue(face.faceLines().contains("Tap to stop"));
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(WearAlarmReceiver.cdPlayer).getState());
        // A tap on the face while it rings stops the sound and leaves the player released, which
        // is the END state.
        engine.onCommand(WallpaperManager.COMMAND_TAP, 200, 200, 0, null, false);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(WearAlarmReceiver.cdPlayer).getState());
    }

    @Test
    public void aPresetPickedIsInTheStoredStateAtOnce() {
        WallpaperService.Engine engine = showFace();
        open(engine, 200, 200, WearPresetsActivity.class).findViewById(R.id.bn_AL1).performClick();
        engine.onVisibilityChanged(true);
        // No looper run follows showing the face again, so the pick is already persisted without
        // waiting for the face's periodic pass.
        assertEquals(6, PreferenceManager.getDefaultSharedPreferences(app).getInt("alHour", -1));
        assertEquals(30, PreferenceManager.getDefaultSharedPreferences(app).getInt("alMinute", -1));
    }
}
