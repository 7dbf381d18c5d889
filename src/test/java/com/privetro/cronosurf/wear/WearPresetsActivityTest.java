/*
 * Checks WearPresetsActivity against the running face. A tap on a preset closes the screen and
 * leaves the face to apply it and schedule its alarm. A long press stores the face's current
 * values into a slot, and the title offers to restore the alarm presets. Each scheduling check
 * idles the main looper for a second before reading the next alarm from AlarmManager.
 */
package com.privetro.cronosurf.wear;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Looper;
import android.widget.Button;

import com.privetro.cronosurf.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class WearPresetsActivityTest {
    private CronosurfGLWatchFace face;

    @Before
    public void showFace() {
        face = Robolectric.setupService(CronosurfGLWatchFace.class);
        face.onCreateEngine().onVisibilityChanged(true);
    }

    private static WearPresetsActivity open() {
        return Robolectric.buildActivity(WearPresetsActivity.class).setup().get();
    }

    /**
     * Gives the face a second of looper time to act on the pending pick, then returns the earliest
     * alarm scheduled.
     */
    private ShadowAlarmManager.ScheduledAlarm scheduled() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return shadowOf((AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE)).peekNextScheduledAlarm();
    }

    @Test
    public void aTappedPresetIsAppliedByTheFace() {
        WearPresetsActivity presets = open();
        presets.findViewById(R.id.bn_AL1).performClick();
        assertTrue(presets.isFinishing());
        ShadowAlarmManager.ScheduledAlarm alarm = scheduled();
        assertEquals(6, CronosurfGLWatchFace.alarmHour);
        assertEquals(30, CronosurfGLWatchFace.alarmMinute);
        // The alarm preset is scheduled as request 1.
        assertEquals(1, shadowOf(alarm.operation).getSavedIntent().getIntExtra("requestId", 0));

        open().findViewById(R.id.bn_CD1).performClick();
        // before is read after the click but ahead of the looper run; the 1000 ms tolerance covers
        // the gap until the face computes the end.
        long before = System.currentTimeMillis();
        alarm = scheduled();
        assertEquals(180, CronosurfGLWatchFace.cdTimeSeconds);
        // The countdown is scheduled as request 2, 180 000 ms after it starts.
        assertEquals(2, shadowOf(alarm.operation).getSavedIntent().getIntExtra("requestId", 0));
        assertEquals(before + 180_000, alarm.triggerAtTime, 1000);
    }

    @Test
    public void aLongPressStoresAndTheTitleRestoresTheDefaults() {
        CronosurfGLWatchFace.alarmHour = 5;
        CronosurfGLWatchFace.alarmMinute = 45;
        CronosurfGLWatchFace.cdTimeSeconds = 42;
        WearPresetsActivity presets = open();
        Button slot = presets.findViewById(R.id.bn_AL0);
        // The long press copies the face's current alarm time into slot 0 and relabels the button
        // in 12-hour form, with the hour padded to two characters.
        slot.performLongClick();
        presets.findViewById(R.id.bn_CD0).performLongClick();
        assertEquals(5, CronosurfGLWatchFace.alarmHours[0]);
        assertEquals(45, CronosurfGLWatchFace.alarmMinutes[0]);
        assertEquals(" 5:45 AM", slot.getText().toString());
        assertEquals(42, CronosurfGLWatchFace.cdSlots[0]);

        presets.findViewById(R.id.tv_ALtitle).performClick();
        // Confirming the dialog resets only the alarm slots: slot 0 goes back to 6:00 while the
        // countdown slot keeps 42 s.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(6, CronosurfGLWatchFace.alarmHours[0]);
        assertEquals(0, CronosurfGLWatchFace.alarmMinutes[0]);
        assertEquals(42, CronosurfGLWatchFace.cdSlots[0]);
    }
}
