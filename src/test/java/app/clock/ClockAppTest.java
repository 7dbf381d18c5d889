package app.clock;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.BatteryManager;
import android.os.Looper;
import android.view.MotionEvent;

import com.badlogic.gdx.backends.android.AndroidGraphics;
import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.utils.viewport.Viewport;
import com.privetro.cronosurf.android.AndroidLauncher;
import com.privetro.cronosurf.testing.GdxTestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSettings;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.ServerSocket;
import java.util.Calendar;
import java.util.List;

/** The phone app's face, started through AndroidLauncher and driven through the game view's input. */
@RunWith(RobolectricTestRunner.class)
public class ClockAppTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private final AlarmManager alarmManager = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
	private ActivityController<AndroidLauncher> controller;
	private ClockApp game;
	private AndroidGraphics graphics;

	@Before
	public void setUp() {
		// the user allows exact alarms, so the game hands its alarm and countdown on to the receiver
		ShadowAlarmManager.setCanScheduleExactAlarms(true);
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
	}

	private SharedPreferences savedConfig() {
		return app.getSharedPreferences("cronosurf-conf", Context.MODE_PRIVATE);
	}

	/**
	 * Starts the app on a 480 x 800 screen and taps the dial until the quick help of this fresh install
	 * is gone; an alarm or countdown that an earlier start left ringing takes a tap of its own first.
	 */
	private void start() throws Exception {
		controller = Robolectric.buildActivity(AndroidLauncher.class).setup();
		AndroidLauncher launcher = controller.get();
		shadowOf(Looper.getMainLooper()).idle();
		game = (ClockApp) launcher.getApplicationListener();
		graphics = (AndroidGraphics) launcher.getGraphics();
		GdxTestSupport.startSurface(graphics, 480, 800);
		GdxTestSupport.drawFrames(graphics, 1);
		for (int i = 0; i < 5 && ClockApp.quickHelpPage != -1; i++)
			GdxTestSupport.tap(graphics, 240, 400);
		assertEquals(-1, ClockApp.quickHelpPage);
	}

	private Object field(String name) throws Exception {
		Field field = ClockApp.class.getDeclaredField(name);
		field.setAccessible(true);
		return field.get(game);
	}

	/** The middle of one of the game's touch rectangles, through its camera, in screen pixels (y up). */
	private Vector3 middle(String rectangle) throws Exception {
		Rectangle bounds = (Rectangle) field(rectangle);
		return ((Camera) field("camera")).project(new Vector3(bounds.x + bounds.width / 2, bounds.y + bounds.height / 2, 0));
	}

	/** A tap on the middle of one of the game's touch rectangles. */
	private void tap(String rectangle) throws Exception {
		Vector3 at = middle(rectangle);
		GdxTestSupport.tap(graphics, at.x, graphics.getHeight() - at.y);
	}

	/** The touch-down alone on the middle of one of the game's touch rectangles: the button is held. */
	private void hold(String rectangle) throws Exception {
		Vector3 at = middle(rectangle);
		GdxTestSupport.touch(graphics, MotionEvent.ACTION_DOWN, at.x, graphics.getHeight() - at.y);
	}

	/** Frames for the given time, as the GL thread draws them. */
	private void run(long millis) {
		long end = System.currentTimeMillis() + millis;
		while (System.currentTimeMillis() < end)
			GdxTestSupport.drawFrames(graphics, 1);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Taps A until the game shows the given mode (0 time, 1 stopwatch, 2 countdown, 3 alarm, 4 world time). */
	private void mode(int mode) throws Exception {
		for (int i = 0; i < 5 && ClockApp.buttonMode != mode; i++) {
			tap("firstButtonBounds");
			run(300); // the mode shown follows 250 ms after the last tap
		}
		assertEquals(mode, ClockApp.buttonMode);
	}

	private static void assertAngle(float expected, float actual, float tolerance) {
		float difference = Math.abs(expected - actual) % 360;
		assertTrue(expected + " vs " + actual, Math.min(difference, 360 - difference) <= tolerance);
	}

	@Test
	public void framesFollowOneAnotherWithTheHandsOnTheClock() throws Exception {
		start();
		for (int i = 0; i < 2; i++) {
			run(1200);
			Calendar now = Calendar.getInstance();
			float seconds = now.get(Calendar.SECOND) + now.get(Calendar.MILLISECOND) / 1000f;
			float minutes = now.get(Calendar.MINUTE) + seconds / 60;
			assertAngle(seconds * 6, (Float) field("shownSeconds") * 6, 9);
			assertAngle(minutes * 6, (Float) field("shownMinutes") * 6, 6);
			assertAngle((now.get(Calendar.HOUR) + minutes / 60) * 30, (Float) field("shownHours") * 30, 1);
		}
	}

	@Test
	public void buttonsAAndBStepTheMode() throws Exception {
		start();
		for (int mode : new int[] {1, 2, 3, 4, 0}) {
			tap("firstButtonBounds");
			run(300);
			assertEquals(mode, ClockApp.buttonMode);
		}
		tap("secondButtonBounds");
		run(300);
		assertEquals(4, ClockApp.buttonMode);
	}

	@Test
	public void stopwatchStartsRunsAndStops() throws Exception {
		start();
		mode(1);
		tap("thirdButtonBounds");
		assertTrue(ClockApp.stopwatchRunning);
		run(1200);
		tap("thirdButtonBounds");
		assertFalse(ClockApp.stopwatchRunning);
		long elapsed = ClockApp.elapsedMillis;
		assertTrue(elapsed > 1000 && elapsed < 3000);
		run(500);
		assertEquals(elapsed, ClockApp.elapsedMillis);
	}

	@Test
	public void aStoppedStopwatchShowsItsTimeAfterARestart() throws Exception {
		// stopped at 5 s, its last start an hour ago
		savedConfig().edit().putLong("lastSWdate", System.currentTimeMillis() - 3600000L).putLong("SWaccum", 5000).commit();
		start();
		assertEquals("0m05", game.elapsedText);
	}

	@Test
	public void aDragThatStartsOnAButtonIsNoLongPress() throws Exception {
		start();
		mode(2);
		int seconds = ClockApp.countdownSeconds;
		hold("fourthButtonBounds"); // S held for a second switches the countdown between 5 and 10 min
		Vector3 at = middle("fourthButtonBounds");
		GdxTestSupport.touch(graphics, MotionEvent.ACTION_MOVE, at.x + 60, graphics.getHeight() - at.y);
		run(1500);
		assertEquals(seconds, ClockApp.countdownSeconds);
	}

	@Test
	public void shortCountdownEndsAndRingsThroughTheReceiverTheBridgeScheduled() throws Exception {
		// 5 s, the shortest the launcher allows
		savedConfig().edit().putInt("i_cdTime_s", 5).commit();
		start();
		mode(2);
		long started = System.currentTimeMillis();
		tap("thirdButtonBounds");
		assertTrue(ClockApp.countdownRunning);
		run(5500);
		assertEquals(1, field("countdownState")); // ringing
		ScheduledAlarm alarm = shadowOf(alarmManager).peekNextScheduledAlarm();
		assertEquals(2, shadowOf(alarm.operation).getSavedIntent().getIntExtra("requestId", 0));
		assertEquals(started + 5000, alarm.triggerAtTime, 1000);
		shadowOf(alarmManager).fireAlarm(alarm);
		shadowOf(Looper.getMainLooper()).idle();
		Intent ringing = shadowOf(app).getNextStartedActivity();
		assertEquals(2, ringing.getIntExtra("alarmInProgress", 0));
		// a tap on the dial stops it, in the game and in the receiver
		GdxTestSupport.tap(graphics, 240, 400);
		assertEquals(0, field("countdownState"));
		shadowOf(Looper.getMainLooper()).idle();
		List<Intent> broadcasts = shadowOf(app).getBroadcastIntents();
		assertEquals(101, broadcasts.get(broadcasts.size() - 1).getIntExtra("requestId", 0));
	}

	@Test
	public void alarmSetAMinuteAheadRingsAndIsDismissedByTheProximityWave() throws Exception {
		// The game rings an alarm from its minute's start until ringLimitMillis (50 s) into it, so the saved
		// alarm (on) is one minute before now and the user sets it one minute ahead, to this minute;
		// its last SET clears what an earlier ring of this process left.
		if (Calendar.getInstance().get(Calendar.SECOND) > 40)
			Thread.sleep((61 - Calendar.getInstance().get(Calendar.SECOND)) * 1000L);
		Calendar before = Calendar.getInstance();
		before.add(Calendar.MINUTE, -1);
		savedConfig().edit().putBoolean("b_alarm_on", true).putInt("alHour", before.get(Calendar.HOUR_OF_DAY))
				.putInt("alMinute", before.get(Calendar.MINUTE)).commit();
		start();
		mode(3);
		tap("fourthButtonBounds"); // SET: hour
		tap("fourthButtonBounds"); // minute
		tap("thirdButtonBounds"); // + 1
		tap("fourthButtonBounds"); // done
		run(500);
		Calendar now = Calendar.getInstance();
		assertEquals(now.get(Calendar.HOUR_OF_DAY) + ":" + now.get(Calendar.MINUTE), ClockApp.alarmHour + ":" + ClockApp.alarmMinute);
		assertEquals(1, field("alarmState")); // ringing
		ClockApp.pendingAction = 3;
		GdxTestSupport.drawFrames(graphics, 1);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(3, field("alarmState")); // stopped by hand
		assertTrue(ClockApp.alarmLogStop.endsWith("MAN [20]"));
		List<Intent> broadcasts = shadowOf(app).getBroadcastIntents();
		assertEquals(101, broadcasts.get(broadcasts.size() - 1).getIntExtra("requestId", 0));
	}

	@Test
	public void presetsPageOpensLoadsACountdownPresetAndCloses() throws Exception {
		start();
		tap("presetsHubBounds");
		assertEquals(9, field("activePage"));
		Actor preset = ((Actor[]) field("durationButtons"))[0];
		Vector2 at = preset.getStage().stageToScreenCoordinates(preset.localToStageCoordinates(
				new Vector2(preset.getWidth() / 2, preset.getHeight() / 2)));
		GdxTestSupport.tap(graphics, at.x, at.y);
		assertEquals(0, field("activePage"));
		run(300);
		assertEquals(2, ClockApp.buttonMode);
		assertEquals(180, ClockApp.countdownSeconds);
		assertTrue(ClockApp.countdownRunning);
	}

	@Test
	public void heldDShowsTheBatteryLevelOnTheSecondHand() throws Exception {
		// 100 % is 50 s; the level is put where the seconds hand is not: 90 % (45 s) or 20 % (10 s)
		int level = Calendar.getInstance().get(Calendar.SECOND) < 30 ? 90 : 20;
		app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, level)
				.putExtra(BatteryManager.EXTRA_SCALE, 100));
		start();
		run(500); // the buttons' release animation ends
		hold("fifthButtonBounds");
		run(3000); // the hand eases over and stops there
		assertEquals(level / 2f, (Float) field("shownSeconds"), 0.01f);
	}

	@Test
	public void aTapOnTheGridCentreClosesTheGraphMenu() throws Exception {
		start();
		GdxTestSupport.tap(graphics, 240, 400); // the dial centre opens the menu
		assertEquals(1, field("activePage"));
		tap("gridRectCenter");
		assertEquals(0, field("activePage"));
	}

	@Test
	public void theLayoutPassAfterATurnWaitsForTheRenderThread() throws Exception {
		start();
		// the phone turns to landscape: the surface reports its new size, once more as it settles
		graphics.onSurfaceChanged(GdxTestSupport.gl10, 800, 480);
		graphics.onSurfaceChanged(GdxTestSupport.gl10, 800, 480);
		Stage stage = (Stage) field("stage");
		Viewport viewport = stage.getViewport();
		Thread.sleep(300); // the second layout pass is due, but no frame is drawn
		assertSame(viewport, stage.getViewport());
		GdxTestSupport.drawFrames(graphics, 1);
		assertNotSame(viewport, stage.getViewport());
		assertEquals(455, stage.getViewport().getWorldHeight(), 0);
	}

	@Test
	public void presetsPageFollowsTheTwelveHourSetting() throws Exception {
		ShadowSettings.set24HourTimeFormat(false);
		start();
		tap("presetsHubBounds");
		assertEquals(9, field("activePage"));
		String slot = ((TextButton[]) field("alarmButtons"))[0].getText().toString();
		assertTrue(slot, slot.matches("[ 1]\\d:\\d\\d [AP]M"));
	}

	@Test
	public void aDayWithASunriseAndNoSunsetHasNoSunTimes() throws Exception {
		start();
		// at 69.86 N the sun rises on 17 May 2026 and no longer sets that evening
		Calendar day = Calendar.getInstance();
		day.set(2026, Calendar.MAY, 17, 12, 0);
		Field calendar = ClockApp.class.getDeclaredField("calendar");
		calendar.setAccessible(true);
		calendar.set(game, day);
		ClockApp.cityLats[ClockApp.cityIndex] = 69.86f;
		ClockApp.cityLons[ClockApp.cityIndex] = 18.95f;
		try {
			Method sunTimes = ClockApp.class.getDeclaredMethod("computeSunTimes");
			sunTimes.setAccessible(true);
			sunTimes.invoke(game);
			assertEquals(0L, field("sunriseSeconds")); // no sun time found
		} finally {
			ClockApp.cityLats[ClockApp.cityIndex] = 0;
			ClockApp.cityLons[ClockApp.cityIndex] = 0;
		}
	}

	@Test
	public void proWeatherDrawsDashesWhileTheGamesAnswerIsOnItsWay() throws Exception {
		String host = ClockApp.weatherHost;
		try (ServerSocket silent = new ServerSocket(0)) { // takes the game's request and never answers
			ClockApp.weatherHost = "http://127.0.0.1:" + silent.getLocalPort();
			start();
			ClockApp.accelEnabled = true;
			// what the settings leave: the weather on, a city chosen, their own weather check answered just now
			ClockApp.weatherDataMode = 1;
			ClockApp.cityNames[0] = "Berlin";
			ClockApp.lastCityUpdate = System.currentTimeMillis();
			controller.resume(); // back to the clock: the next frame runs resume(), which asks for the city's weather, and render()
			GdxTestSupport.drawFrames(graphics, 1);
			assertEquals("--C", field("celsiusText"));
		} finally {
			ClockApp.accelEnabled = false;
			ClockApp.weatherDataMode = 0;
			ClockApp.cityNames[0] = "";
			ClockApp.lastCityUpdate = 0;
			ClockApp.weatherHost = host;
		}
	}
}
