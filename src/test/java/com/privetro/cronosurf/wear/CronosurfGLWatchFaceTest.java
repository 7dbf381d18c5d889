package com.privetro.cronosurf.wear;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowSensor;

import java.time.Duration;
import java.util.HashSet;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class CronosurfGLWatchFaceTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void startsWithTheSavedStateAndSchedulesAlarmAndChime() {
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_AUDIO_OUTPUT, true);
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("W_moonPh", false).putString("W_chime", "1")
                .putInt("P_cd_0", 42).putString("wx_city_1", "Paris, FR").putBoolean("b_alarm_on", true).putInt("alHour", 6).commit();
        Robolectric.setupService(CronosurfGLWatchFace.class);

        assertFalse(CronosurfGLWatchFace.moonPhase);
        assertTrue(CronosurfGLWatchFace.hasCustomText); // the settings' default
        assertEquals(1, CronosurfGLWatchFace.chimeMode);
        assertEquals(42, CronosurfGLWatchFace.cdSlots[0]);
        assertEquals("Paris, FR", CronosurfGLWatchFace.cityNames[1]);
        assertEquals(6, CronosurfGLWatchFace.alarmHour);
        Set<Integer> requests = new HashSet<>();
        for (ScheduledAlarm alarm : shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms())
            requests.add(shadowOf(alarm.operation).getSavedIntent().getIntExtra("requestId", 0));
        assertEquals(Set.of(1, 3), requests);
    }

    @Test
    public void consumesThePowerStepCounterAndAboutRequests() {
        CronosurfGLWatchFace face = Robolectric.setupService(CronosurfGLWatchFace.class);
        face.onCreateEngine().onVisibilityChanged(true);
        SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_STEP_COUNTER));

        app.sendBroadcast(new Intent(Intent.ACTION_POWER_CONNECTED));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(CronosurfGLWatchFace.powerStateChanged);
        CronosurfGLWatchFace.pendingListenerOp = 1;
        CronosurfGLWatchFace.aboutConfirmed = true;
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        assertFalse(CronosurfGLWatchFace.powerStateChanged);
        assertEquals(1, shadowOf(sensors).getListeners().size());
        assertFalse(CronosurfGLWatchFace.aboutPending);
        assertFalse(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("b_freshInstall", true));
    }
}
