package com.privetro.cronosurf.android;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;

import androidx.preference.PreferenceManager;

import app.clock.ClockApp;

import com.badlogic.gdx.backends.android.AndroidGraphics;
import com.privetro.cronosurf.R;
import com.privetro.cronosurf.testing.GdxTestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class AlarmsTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private final AlarmManager alarmManager = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
	private final NotificationManager notificationManager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

	@Before
	public void setUp() {
		// the device's decoder: every raw sound opens as a 3 s clip
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
	}

	private void broadcast(Intent intent) {
		app.sendBroadcast(intent);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void signal(int requestId) {
		broadcast(new Intent(app, AlarmManagerBroadcastReceiver.class).putExtra("requestId", requestId));
	}

	/** The signal itself runs on the receiver's timer thread. */
	private static void waitFor(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) Thread.sleep(50);
		assertTrue(condition.getAsBoolean());
	}

	private Notification notification(int id) {
		return shadowOf(notificationManager).getNotification(id);
	}

	private List<Integer> scheduledRequestCodes() {
		List<Integer> codes = new ArrayList<>();
		for (ScheduledAlarm alarm : shadowOf(alarmManager).getScheduledAlarms())
			codes.add(shadowOf(alarm.operation).getRequestCode());
		return codes;
	}

	@Test
	public void firingAlarmRingsAndStartsTheLauncherWithAlarmInProgress() throws Exception {
		signal(1);
		Intent started = shadowOf(app).getNextStartedActivity();
		assertEquals(AndroidLauncher.class.getName(), started.getComponent().getClassName());
		assertEquals(1, started.getIntExtra("alarmInProgress", 0));
		waitFor(() -> notification(9919) != null);
		assertEquals("ALARM!!", shadowOf(notification(9919)).getContentText());
		assertTrue(AlarmManagerBroadcastReceiver.alarmPlayer.isPlaying());
		assertTrue(AlarmManagerBroadcastReceiver.wakeLock.isHeld());
	}

	@Test
	public void settingTheAlarmInTheGameSchedulesAnExactAlarmAtThatTime() throws Exception {
		// the user allows exact alarms and sets the alarm with a Fire TV remote: three modes on to the
		// alarm, SET, hour down, SET, SET
		ShadowAlarmManager.setCanScheduleExactAlarms(true);
		ShadowBuild.setModel("AFTMM");
		AndroidLauncher launcher = Robolectric.buildActivity(AndroidLauncher.class).setup().get();
		AndroidGraphics graphics = (AndroidGraphics) launcher.getGraphics();
		GdxTestSupport.startSurface(graphics, 320, 470);
		// the game's statics outlive a start: an alarm that an earlier start left ringing is silenced
		// first, with BACK, which otherwise only closes the quick help
		GdxTestSupport.drawFrames(graphics, 1);
		GdxTestSupport.key(graphics, KeyEvent.KEYCODE_BACK);
		for (int key : new int[] {KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.KEYCODE_DPAD_RIGHT,
				KeyEvent.KEYCODE_DPAD_CENTER, KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.KEYCODE_DPAD_CENTER, KeyEvent.KEYCODE_DPAD_CENTER})
			GdxTestSupport.key(graphics, key);
		shadowOf(Looper.getMainLooper()).idle();
		ScheduledAlarm alarm = shadowOf(alarmManager).getNextScheduledAlarm();
		assertNotNull(alarm.getAlarmClockInfo());
		assertEquals(1, shadowOf(alarm.operation).getSavedIntent().getIntExtra("requestId", 0));
		Calendar at = Calendar.getInstance();
		at.setTimeInMillis(alarm.triggerAtTime);
		assertEquals(ClockApp.alarmHour + ":" + ClockApp.alarmMinute, at.get(Calendar.HOUR_OF_DAY) + ":" + at.get(Calendar.MINUTE));
		assertEquals("AL: " + ClockApp.alarmDisplay, shadowOf(notification(0)).getContentText());
	}

	@Test
	public void launcherStartedByTheAlarmMarksItRinging() throws Exception {
		app.getSharedPreferences("cronosurf-conf", Context.MODE_PRIVATE).edit().putBoolean("b_alarm_on", true).commit();
		signal(1);
		AndroidLauncher launcher = Robolectric.buildActivity(AndroidLauncher.class, shadowOf(app).getNextStartedActivity()).setup().get();
		AndroidGraphics graphics = (AndroidGraphics) launcher.getGraphics();
		GdxTestSupport.startSurface(graphics, 320, 470);
		GdxTestSupport.drawFrames(graphics, 1);
		Field alarmState = ClockApp.class.getDeclaredField("alarmState");
		alarmState.setAccessible(true);
		assertEquals(1, alarmState.get(null)); // ringing
		signal(101);
	}

	@Test
	public void request101StopsTheSignalAndClearsTheOngoingNotification() throws Exception {
		signal(1);
		waitFor(() -> notification(9919) != null);
		signal(101);
		assertNull(notification(9919));
		assertFalse(AlarmManagerBroadcastReceiver.wakeLock.isHeld());
	}

	@Test
	public void vibrationStoppedWithinTwoSecondsOfTheAlarmStaysOff() throws Exception {
		PreferenceManager.getDefaultSharedPreferences(app).edit().putString("vibration", "1").commit();
		AlarmManagerBroadcastReceiver.vibrator = null;
		signal(1);
		waitFor(() -> AlarmManagerBroadcastReceiver.vibrator != null);
		signal(101);
		Thread.sleep(2500);   // past the 2030 ms the alarm's looping vibration waits for
		assertFalse(shadowOf(AlarmManagerBroadcastReceiver.vibrator).isVibrating());
	}

	@Test
	public void silentTestPlaysTheSoundWithoutTheLauncherOrTheOngoingNotification() throws Exception {
		AlarmManagerBroadcastReceiver.countdownPlayer = null;
		signal(AlarmManagerBroadcastReceiver.silentRequestId);
		waitFor(() -> AlarmManagerBroadcastReceiver.countdownPlayer != null && AlarmManagerBroadcastReceiver.countdownPlayer.isPlaying());
		Thread.sleep(200);
		assertFalse(AlarmManagerBroadcastReceiver.countdownPlayer.isLooping());
		assertNull(shadowOf(app).getNextStartedActivity());
		assertNull(notification(9919));
	}

	@Test
	public void unknownRequestIdDoesNothing() {
		signal(77);
		assertNull(shadowOf(app).getNextStartedActivity());
		assertTrue(shadowOf(notificationManager).getAllNotifications().isEmpty());
		assertTrue(shadowOf(alarmManager).getScheduledAlarms().isEmpty());
	}

	@Test
	public void countdownAlarmsAlternateRequestCodes2AndMinus2() {
		AlarmManagerBroadcastReceiver.scheduleAlarm(app, 2, 60000, 2, false);
		AlarmManagerBroadcastReceiver.scheduleAlarm(app, 2, 60000, 2, false);
		List<Integer> codes = scheduledRequestCodes();
		assertTrue(codes.contains(2) && codes.contains(-2));
	}

	@Test
	public void repeatingCountdownSchedulesItselfAgainWhenItFires() throws Exception {
		app.getSharedPreferences("cronosurf-conf", Context.MODE_PRIVATE).edit()
				.putBoolean("b_CD_repeat", true).putInt("i_cdTime_s", 300).commit();
		long now = System.currentTimeMillis();
		signal(2);
		waitFor(() -> !shadowOf(alarmManager).getScheduledAlarms().isEmpty());
		ScheduledAlarm alarm = shadowOf(alarmManager).getNextScheduledAlarm();
		assertEquals(2, shadowOf(alarm.operation).getSavedIntent().getIntExtra("requestId", 0));
		assertEquals(now + 300000, alarm.triggerAtTime, 5000);
	}

	@Test
	public void delayMinusOneOnlyRefreshesTheNotification() {
		ClockApp.alarmDisplay = "07:30";
		AlarmManagerBroadcastReceiver.scheduleAlarm(app, 1, -1, 1, false);
		assertTrue(shadowOf(alarmManager).getScheduledAlarms().isEmpty());
		assertEquals("AL: 07:30", shadowOf(notification(0)).getContentText());
	}

	@Test
	public void bootReschedulesTheSavedAlarmAndCountdown() {
		app.getSharedPreferences("cronosurf-conf", Context.MODE_PRIVATE).edit()
				.putBoolean("b_alarm_on", true).putInt("alHour", 7).putInt("alMinute", 30)
				.putBoolean("b_CD_is_running", true).putLong("lastCDdate", System.currentTimeMillis())
				.putInt("i_cdTime_s", 300).commit();
		broadcast(new Intent(Intent.ACTION_BOOT_COMPLETED).setPackage(app.getPackageName()));
		List<Integer> codes = scheduledRequestCodes();
		assertTrue(codes.contains(1) && (codes.contains(2) || codes.contains(-2)));
		assertTrue(shadowOf(notification(0)).getContentText().toString().contains("CD: "));
	}

	@Test
	public void powerPlugBroadcastReachesTheReceiverTheLauncherRegisters() {
		Robolectric.buildActivity(AndroidLauncher.class).setup();
		ClockApp.powerChanged = false;
		broadcast(new Intent(Intent.ACTION_POWER_CONNECTED));
		assertTrue(ClockApp.powerChanged);
	}

	@Test
	public void aboutDialogShowsTheAboutTextAndTheAlarmLogWhenAlarmPending() {
		ClockApp.alarmPending = false;
		Robolectric.buildActivity(CSDialog.class).setup();
		String about = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
		assertTrue(about.contains(app.getString(R.string.about_text)));
		assertTrue(about.contains(app.getString(R.string.about_text_lite)));
		assertFalse(about.contains("ALARM LOG"));

		ClockApp.alarmPending = true;
		ClockApp.alarmLogSet = "2026-01-01   07:30:00";
		Robolectric.buildActivity(CSDialog.class).setup();
		about = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
		assertTrue(about.contains("ALARM LOG") && about.contains(ClockApp.alarmLogSet));
		ClockApp.alarmPending = false;
	}
}
