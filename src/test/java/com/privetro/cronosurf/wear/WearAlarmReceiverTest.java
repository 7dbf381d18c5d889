/*
 * Exercises WearAlarmReceiver while the face runs: broadcasts carrying a requestId drive the alarm
 * sound, the countdown ring and the hourly chime. The tests then read the receiver's static
 * players, vibration patterns and wake lock back through Robolectric shadows. The mode fields of
 * CronosurfGLWatchFace are set before each broadcast because the outcome depends on them.
 */
package com.privetro.cronosurf.wear;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.Vibrator;
import android.service.wallpaper.WallpaperService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.time.Duration;
import java.util.Calendar;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class WearAlarmReceiverTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private CronosurfGLWatchFace face;
    private WallpaperService.Engine engine;

    @Before
    public void showFace() {
        // every sound file plays for a second
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        face = Robolectric.setupService(CronosurfGLWatchFace.class);
        engine = face.onCreateEngine();
        // The face is shown before each test so that a tap on its engine can stop a ring.
        engine.onVisibilityChanged(true);
    }

    private void send(int requestId) {
        // Sends an explicit intent to WearAlarmReceiver with b_signalFeedback set, and idles the
        // looper so the broadcast has been handled when send() returns.
        app.sendBroadcast(new Intent(app, WearAlarmReceiver.class).putExtra("requestId", requestId).putExtra("b_signalFeedback", true));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Vibrator vibrator() {
        return (Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE);
    }

    @Test
    public void aCountdownFromTheFaceRingsUntilTheFaceIsTapped() {
        CronosurfGLWatchFace.alarmMode = 2;
        // The first countdown slot holds 0 s, so the countdown started from it is already due when
        // its alarm is fired.
        CronosurfGLWatchFace.cdSlots[0] = 0;
        CronosurfGLWatchFace.pendingPreset = 8;
        // During this looper run the face takes up pendingPreset and schedules the countdown's end
        // alarm, which is the next one fired.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        alarms.fireAlarm(alarms.peekNextScheduledAlarm());
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(WearAlarmReceiver.cdPlayer).getState());
        assertArrayEquals(WearAlarmReceiver.cdVibrationPattern, shadowOf(vibrator()).getPattern());
        // The wake lock stays held for as long as the ring lasts.
        assertTrue(WearAlarmReceiver.wakeLock.isHeld());
        assertTrue(face.faceLines().contains("Tap to stop"));

        // A tap at (0, 0), far from the centre, still stops the ring: the sound is released,
        // vibration stops and the wake lock is let go.
        engine.onCommand(WallpaperManager.COMMAND_TAP, 0, 0, 0, null, false);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(WearAlarmReceiver.cdPlayer).getState());
        assertFalse(shadowOf(vibrator()).isVibrating());
        assertFalse(WearAlarmReceiver.wakeLock.isHeld());
    }

    @Test
    public void theAlarmPlaysItsSoundOnly() {
        // With alarmMode 0 the alarm plays alarmPlayer and does not vibrate.
        CronosurfGLWatchFace.alarmMode = 0;
        send(1);
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(WearAlarmReceiver.alarmPlayer).getState());
        assertFalse(shadowOf(vibrator()).isVibrating());
        // Request 101 ends the alarm that request 1 started, releasing its player.
        send(101);
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(WearAlarmReceiver.alarmPlayer).getState());
    }

    @Test
    public void theVibratingHourlyChimeCountsTheHours() {
        CronosurfGLWatchFace.chimeMode = 2;
        CronosurfGLWatchFace.countHours = true;
        send(3);
        // Calendar.HOUR runs from 0 to 11, so 0 counts as 12. The pattern holds two entries per
        // counted hour: 3 o'clock gives 6 entries, noon or midnight 24.
        int hour = Calendar.getInstance().get(Calendar.HOUR);
        assertEquals(2 * (hour == 0 ? 12 : hour), shadowOf(vibrator()).getPattern().length);
    }

    @Test
    public void theHourlyChimeAlsoSoundsBeforeTenInTheMorning() {
        TimeZone zone = TimeZone.getDefault();
        // a zone in which it is now 3:00:02 a.m.
        long offset = Math.floorMod(3 * 3600000L + 2000 - System.currentTimeMillis(), 86400000L);
        // Offsets over 12 h are moved back one day, so the example becomes -6:59:58. This keeps
        // the zone within ±12 h and inside the int that SimpleTimeZone takes.
        TimeZone.setDefault(new SimpleTimeZone((int) (offset > 43200000L ? offset - 86400000L : offset), "test"));
        try {
            CronosurfGLWatchFace.chimeMode = 2;
            CronosurfGLWatchFace.countHours = false;
            // Sent without b_signalFeedback, unlike send().
            app.sendBroadcast(new Intent(app, WearAlarmReceiver.class).putExtra("requestId", 3));
            shadowOf(Looper.getMainLooper()).idle();
            // Without hour counting, the chime vibrates the fixed chimeVibrationPattern, even at 3
            // a.m.
            assertArrayEquals(WearAlarmReceiver.chimeVibrationPattern, shadowOf(vibrator()).getPattern());
        } finally {
            // The default zone is restored even when an assertion fails, so later tests keep the
            // real zone.
            TimeZone.setDefault(zone);
        }
    }
}
