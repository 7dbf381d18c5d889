/*
 * Robolectric tests that start AndroidLauncher and check its view tree, ad banner and consent
 * handling, options menu, the bridge the game calls through, proximity handling during an alarm,
 * and the snapshot it broadcasts to the wallpaper. launch runs setup and then idles the main
 * looper, so the consent answer delivered there is applied before any assert. find walks the view
 * tree to reach the GL surface, the logo ImageView and the AdView. Menu entries go through select,
 * which also idles the looper. ClockApp statics are set directly as inputs and read back as
 * results.
 */
package com.privetro.cronosurf.android;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorManager;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import app.clock.ClockApp;

import com.badlogic.gdx.backends.android.AndroidGraphics;
import com.badlogic.gdx.backends.android.surfaceview.GLSurfaceView20;
import com.google.android.gms.ads.AdView;
import com.privetro.cronosurf.R;
import com.privetro.cronosurf.testing.GdxTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.util.ReflectionHelpers;

import java.util.Collections;

import settings.SettingsFragment;

@RunWith(RobolectricTestRunner.class)
public class AndroidLauncherTest {
	private final Application app = RuntimeEnvironment.getApplication();

	private static AndroidLauncher launch(ActivityController<AndroidLauncher> controller) {
		// setup runs create, start, post-create, resume and visible in order.
		controller.setup();
		// the consent answer arrives on the main thread, as the SDK's does
		shadowOf(Looper.getMainLooper()).idle();
		return controller.get();
	}

	private static AndroidLauncher launch() {
		return launch(Robolectric.buildActivity(AndroidLauncher.class));
	}

	private static View find(View view, Class<?> type) {
		// A depth-first, pre-order walk: it returns the first view of the type in child order,
		// checking the root itself first, or null when there is none.
		if (type.isInstance(view)) return view;
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = find(((ViewGroup) view).getChildAt(i), type);
				if (found != null) return found;
			}
		return null;
	}

	private void select(AndroidLauncher launcher, int itemId) {
		// Clicks the item through the shadow, then idles the main looper so work the handler
		// posted there runs.
		shadowOf(launcher).clickMenuItem(itemId);
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void startCreatesTheGameAndItsBridgeUnderTheLogoWithTheBannerAfterConsent() throws Exception {
		AndroidLauncher launcher = launch();
		assertTrue(launcher.getApplicationListener() instanceof ClockApp);
		assertTrue(find(launcher.rootLayout, GLSurfaceView20.class) != null);
		assertTrue(find(launcher.rootLayout, ImageView.class) != null);
		// consent answered, so loadAds ran and the fallback load in onResume is off
		assertEquals(View.VISIBLE, find(launcher.rootLayout, AdView.class).getVisibility());
		assertEquals(0, launcher.adDelayCounter);
		// the game's calls reach this launcher's bridge
		ClockApp.hideStatusBar = true;
		ClockApp.dispatchCommand(3);
		shadowOf(Looper.getMainLooper()).idle();
		// The full-screen flag on the window shows the game's command reached this launcher's
		// bridge.
		assertTrue((launcher.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
		// the logo covers the game until the game has started
		GdxTestSupport.startSurface((AndroidGraphics) launcher.getGraphics(), 320, 470);
		shadowOf(Looper.getMainLooper()).idle();
		// Once the surface has started, the logo ImageView is gone from the tree.
		assertNull(find(launcher.rootLayout, ImageView.class));
	}

	@Test
	public void optionsMenuOffersUpgradeAndHidesAlarmLogInTheLiteBuild() {
		AndroidLauncher launcher = launch();
		Menu menu = new RoboMenu(launcher);
		launcher.onCreateOptionsMenu(menu);
		// The lite build's menu has nine items, with Upgrade shown and the alarm log hidden.
		assertEquals(9, menu.size());
		assertTrue(menu.findItem(R.id.Upgrade).isVisible());
		assertFalse(menu.findItem(R.id.AlarmLog).isVisible());
	}

	@Test
	public void privacyEntryShowsTheFormAndTheBannerShownTakesItsAnswer() {
		ActivityController<AndroidLauncher> controller = Robolectric.buildActivity(AndroidLauncher.class);
		AndroidLauncher launcher = launch(controller);
		((ClockApp.PlatformBridge) ReflectionHelpers.getStaticField(ClockApp.class, "platform")).openSettings();
		// Built from the intent that openSettings started, so it is the settings screen the bridge
		// opened.
		SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, shadowOf(launcher).getNextStartedActivity()).setup().get();
		((SettingsFragment) settings.getSupportFragmentManager().findFragmentById(R.id.settings_container)).findPreference("privacy").performClick();
		// Clicking the privacy entry finishes the settings activity to return to the clock.
		assertTrue(settings.isFinishing());
		// back on the clock the form shows and closes with no choice made (the stand-in's), which loads non-personalized ads
		controller.resume();
		shadowOf(Looper.getMainLooper()).idle();
		View banner = find(launcher.rootLayout, AdView.class);
		// The banner's label ends with "(non-personalized)" for ads loaded without
		// personalization.
		assertTrue(((TextView) find(banner, TextView.class)).getText().toString().endsWith("(non-personalized)"));
		assertEquals(View.VISIBLE, banner.getVisibility());
	}

	@Test
	public void alarmLogOfTheProBuildOpensTheDialogWithTheLog() {
		AndroidLauncher launcher = launch();
		ClockApp.accelEnabled = true;   // test-only: the PRO build, which offers the Alarm log
		Menu menu = new RoboMenu(launcher);
		launcher.onCreateOptionsMenu(menu);
		assertTrue(menu.findItem(R.id.AlarmLog).isVisible());
		select(launcher, R.id.AlarmLog);
		// The dialog is built from the intent the menu item started, so it shows what the launcher
		// passed.
		Robolectric.buildActivity(CSDialog.class, shadowOf(app).getNextStartedActivity()).setup();
		String shown = String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		// Checks the exact layout of the log text: a heading, the activation time, then the stop
		// time, each indented three spaces.
		assertTrue(shown.contains("ALARM LOG:\n\nLast activation time:\n   " + ClockApp.alarmLogSet + "\n\nStopped at:\n   " + ClockApp.alarmLogStop));
	}

	@Test
	public void aboutOpensTheAboutDialog() {
		AndroidLauncher launcher = launch();
		select(launcher, R.id.About);
		assertEquals(CSDialog.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void userManualOpensTheManual() {
		AndroidLauncher launcher = launch();
		select(launcher, R.id.UserManual);
		assertEquals(UserManualActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void quickHelpSetsTheHelpPageAndHidesTheBanner() {
		AndroidLauncher launcher = launch();
		// Reset to -1 so the test sees the menu item set page 0.
		ClockApp.quickHelpPage = -1;
		select(launcher, R.id.QuickHelp);
		assertEquals(0, ClockApp.quickHelpPage);
		// The banner is made INVISIBLE rather than GONE while quick help shows.
		assertEquals(View.INVISIBLE, find(launcher.rootLayout, AdView.class).getVisibility());
	}

	@Test
	public void exitStopsTheSignalsAndPausesTheGame() {
		AndroidLauncher launcher = launch();
		// Reset so the test sees Exit set pause state 2.
		ClockApp.pauseState = 0;
		select(launcher, R.id.Exit);
		// The last broadcast sent is the stop request, 101, addressed to the alarm receiver.
		Intent stop = shadowOf(app).getBroadcastIntents().get(shadowOf(app).getBroadcastIntents().size() - 1);
		assertEquals(AlarmManagerBroadcastReceiver.class.getName(), stop.getComponent().getClassName());
		assertEquals(101, stop.getIntExtra("requestId", 0));
		assertEquals(2, ClockApp.pauseState);
	}

	@Test
	public void forceTerminateFinishesAfterConfirmation() {
		AndroidLauncher launcher = launch();
		select(launcher, R.id.ForceTerminate);
		// The menu item only asks; the launcher finishes once the positive button is clicked.
		assertFalse(launcher.isFinishing());
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(launcher.isFinishing());
	}

	@Test
	public void pauseSendsTheWallpaperSnapshotWhileTheWallpaperIsActive() {
		ActivityManager.RunningAppProcessInfo wallpaper = new ActivityManager.RunningAppProcessInfo();
		// A running process named after the package plus ":cslwp" makes the launcher treat the
		// wallpaper as active.
		wallpaper.processName = app.getPackageName() + ":cslwp";
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(wallpaper));
		ActivityController<AndroidLauncher> controller = Robolectric.buildActivity(AndroidLauncher.class);
		launch(controller);
		// Set after launch so the value in the snapshot must come from the pause.
		ClockApp.alarmHour = 6;
		controller.pause();
		Intent snapshot = shadowOf(app).getBroadcastIntents().get(shadowOf(app).getBroadcastIntents().size() - 1);
		assertEquals(LiveWallpaperReceiver.class.getName(), snapshot.getComponent().getClassName());
		assertEquals(6, snapshot.getIntExtra("alHour", 0));
	}

	@Test
	public void proximityDuringAnAlarmActsOnlyAfter800ms() throws InterruptedException {
		SensorManager sensorManager = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
		Sensor proximity = ShadowSensor.newInstance(Sensor.TYPE_PROXIMITY);
		// Maximum range 5 with a reading of 0 gives a near event.
		shadowOf(proximity).setMaximumRange(5f);
		shadowOf(sensorManager).addSensor(proximity);
		SensorEvent near = SensorEventBuilder.newBuilder(proximity, new float[] {0f}).build();
		ActivityController<AndroidLauncher> controller = Robolectric.buildActivity(AndroidLauncher.class,
				new Intent(app, AndroidLauncher.class).putExtra("alarmInProgress", 1)).create().start();
		shadowOf(Looper.getMainLooper()).idle();
		ClockApp.pendingAction = 0;
		// the launcher times the sensor by the wall clock
		controller.resume();
		// The first near event, sent right after resume, is ignored.
		shadowOf(sensorManager).sendSensorEventToListeners(near);
		assertEquals(0, ClockApp.pendingAction);
		// 900 ms is past the 800 ms threshold, so this second event sets pendingAction to 3.
		Thread.sleep(900);
		shadowOf(sensorManager).sendSensorEventToListeners(near);
		assertEquals(3, ClockApp.pendingAction);
	}

	@Test
	public void proximityListenerIsOffWhilePausedDuringAnAlarmAndBackOnResume() {
		SensorManager sensorManager = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
		shadowOf(sensorManager).addSensor(ShadowSensor.newInstance(Sensor.TYPE_PROXIMITY));
		ActivityController<AndroidLauncher> controller = Robolectric.buildActivity(AndroidLauncher.class,
				new Intent(app, AndroidLauncher.class).putExtra("alarmInProgress", 1)).setup();
		// During an alarm the launcher registers as the listener on resume and unregisters on
		// pause.
		assertTrue(shadowOf(sensorManager).hasListener(controller.get()));
		controller.pause();
		assertFalse(shadowOf(sensorManager).hasListener(controller.get()));
		controller.resume();
		assertTrue(shadowOf(sensorManager).hasListener(controller.get()));
	}
}
