package com.privetro.cronosurf.android;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Looper;

import app.clock.ClockApp;

import com.badlogic.gdx.backends.android.AndroidGraphics;
import com.privetro.cronosurf.R;
import com.privetro.cronosurf.testing.GdxTestSupport;
import com.privetro.cronosurf.testing.StandInServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import settings.SettingsFragment;

/** The game's news fetch (ClockApp.fetchNews) against the stand-in in stubs/server, shown through the bridge's showDialog. */
@RunWith(RobolectricTestRunner.class)
public class NewsTest {
	ActivityController<AndroidLauncher> controller;
	AndroidGraphics graphics;

	void start() throws Exception {
		// a fresh process's state: no alarm rings or was stopped this minute (another test may leave one)
		ReflectionHelpers.setStaticField(ClockApp.class, "alarmState", 0);
		controller = Robolectric.buildActivity(AndroidLauncher.class).setup();
		graphics = (AndroidGraphics) controller.get().getGraphics();
		GdxTestSupport.startSurface(graphics, 480, 800);
	}

	/** The launcher back in front (a later onResume): its next frame runs the game's resume(); true once the fetch's dialog shows message. */
	boolean resumeShows(String message) throws Exception {
		controller.resume();
		GdxTestSupport.drawFrames(graphics, 1);
		for (int i = 0; i < 100; i++, Thread.sleep(50)) {
			shadowOf(Looper.getMainLooper()).idle();
			for (Dialog dialog : ShadowDialog.getShownDialogs())
				if (dialog instanceof AlertDialog && message.equals(String.valueOf(shadowOf((AlertDialog) dialog).getMessage()))) return true;
		}
		return false;
	}

	@Test
	public void resumeShowsTheServedNewsLineAndTheLiteBuildAsksForNoWeather() throws Exception {
		try (StandInServer server = new StandInServer()) {
			ClockApp.weatherHost = ClockApp.newsHost = server.url;
			start();
			assertTrue(resumeShows("Clock news: the world time bezel now shows both cities."));
			assertTrue(server.requests.toString().contains("GET /fns/csw "));
			// the game's weather fetches are PRO only (wx_ShowData is read only then)
			assertFalse(server.requests.toString().contains("/data/2.5/weather"));
		}
	}

	@Test
	public void theTeamMessageWithTheStandInStoppedShowsTheNotFoundText() throws Exception {
		StandInServer stopped = new StandInServer();
		stopped.close();
		ClockApp.newsHost = stopped.url;
		start();
		// settings' "Message from the team" asks the next resume for the news whatever its date
		((ClockApp.PlatformBridge) ReflectionHelpers.getStaticField(ClockApp.class, "platform")).openSettings();
		SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, shadowOf(controller.get()).getNextStartedActivity()).setup().get();
		((SettingsFragment) settings.getSupportFragmentManager().findFragmentById(R.id.settings_container)).findPreference("TeamMSG").performClick();
		assertTrue(settings.isFinishing());
		// the JVM's connect failure ("Connection refused") doesn't start with "Unable", so fetchNews reports "404"
		assertTrue(resumeShows(settings.getString(R.string.str_FNS_404)));
	}
}
