/*
 * Shows the phone launcher as the user would meet it, printing what it finds and asserting
 * nothing. The launcher is built and idled first, then its platform bridge is swapped for a
 * logging proxy that forwards each call to a fresh AndroidPlatformBridge. Only after that does the
 * surface start, so the calls logged include those made from create() onward. Forty frames follow,
 * and the view tree, visible menu items and non-empty String fields of ClockApp are printed last.
 */
package com.privetro.cronosurf.start;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.clock.ClockApp;

import com.badlogic.gdx.backends.android.AndroidGraphics;
import com.privetro.cronosurf.android.AndroidLauncher;
import com.privetro.cronosurf.testing.GdxTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.Arrays;

/**
 * The phone app in its host (Robolectric): AndroidLauncher starts (onCreate, onResume), the libGDX loop
 * runs for two seconds, and what the user would see is printed: the views, the options menu's visible
 * items, the game's status texts, and each call the game makes on the launcher's bridge.
 * Run: mvn -B test -Dtest=PhoneStart
 */
@RunWith(RobolectricTestRunner.class)
public class PhoneStart {
	@Test
	public void start() throws Exception {
		AndroidLauncher launcher = Robolectric.buildActivity(AndroidLauncher.class).setup().get();
		// Runs the main-looper tasks that setup() queued, so they finish before the bridge is
		// replaced.
		shadowOf(Looper.getMainLooper()).idle();
		// The real bridge is an inner-class instance of this launcher; the proxy below forwards
		// every call to it.
		ClockApp.PlatformBridge bridge = launcher.new AndroidPlatformBridge(launcher.getApplicationContext());
		ClockApp.setPlatformBridge((ClockApp.PlatformBridge) Proxy.newProxyInstance(ClockApp.PlatformBridge.class.getClassLoader(),
				new Class<?>[] {ClockApp.PlatformBridge.class}, (proxy, method, args) -> {
					// A method with no parameters arrives with args null, printed as "()".
					System.out.println("bridge: " + method.getName() + (args == null ? "()" : Arrays.toString(args)));
					return method.invoke(bridge, args);
				}));

		AndroidGraphics graphics = (AndroidGraphics) launcher.getGraphics();
		// create() and resize() run here, after the proxy is installed, so their bridge calls are
		// logged too.
		GdxTestSupport.startSurface(graphics, 360, 640);
		// 40 frames with a 50 ms sleep each take about two seconds of wall time; idling after each
		// frame runs whatever was posted to the main looper meanwhile.
		for (int frame = 0; frame < 40; frame++) {
			GdxTestSupport.drawFrames(graphics, 1);
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}

		System.out.println("views:");
		print(launcher.getWindow().getDecorView().findViewById(android.R.id.content), "  ");
		// RoboMenu is a bare in-memory menu; create then prepare mirrors the order Android uses,
		// so visibility reflects onPrepareOptionsMenu.
		Menu menu = new RoboMenu(launcher);
		launcher.onCreateOptionsMenu(menu);
		launcher.onPrepareOptionsMenu(menu);
		System.out.println("menu:");
		for (int i = 0; i < menu.size(); i++)
			if (menu.getItem(i).isVisible()) System.out.println("  " + menu.getItem(i).getTitle());
		System.out.println("game shows:");
		// Field.get ignores its object argument for static fields, so both static and instance
		// String fields of ClockApp are read.
		for (Field field : ClockApp.class.getDeclaredFields()) {
			if (field.getType() != String.class) continue;
			field.setAccessible(true);
			Object text = field.get(launcher.getApplicationListener());
			if (text != null && !text.toString().isEmpty()) System.out.println("  " + field.getName() + ": " + text);
		}
	}

	/**
	 * Depth-first walk, two more spaces of indent per level; "(hidden)" covers both INVISIBLE and
	 * GONE.
	 */
	private static void print(View view, String indent) {
		System.out.println(indent + view.getClass().getSimpleName() + " " + view.getWidth() + "x" + view.getHeight()
				+ (view.getVisibility() == View.VISIBLE ? "" : " (hidden)")
				+ (view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : ""));
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i), indent + "  ");
	}
}
