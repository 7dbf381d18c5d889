package device;

import app.clock.ClockApp;
import app.clock.WallpaperBase;
import com.badlogic.gdx.ApplicationListener;
import com.badlogic.gdx.Files;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Application;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3ApplicationConfiguration;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.PixmapIO;
import com.badlogic.gdx.utils.BufferUtils;
import com.badlogic.gdx.utils.ScreenUtils;
import java.lang.reflect.Proxy;
import java.util.Arrays;

/**
 * Stand-in for the phone's screen, not part of the app: libGDX's desktop backend (LWJGL3) shows ClockApp,
 * the phone app's face, or WallpaperBase, the live wallpaper, in a window, with the working directory
 * (src/main/assets) as the internal files and target/device-prefs for the preferences. A mouse click reaches the game as a touch does on the phone.
 * The PlatformBridge stand-in prints each call and does nothing else; it answers true to canScheduleExactAlarms (exact alarms allowed).
 * Arguments: phone|wallpaper [frames png]: with frames > 0, the screen goes to png after that many frames, then it exits.
 */
public class DeviceScreen implements ApplicationListener {
	private final ApplicationListener game;
	private final int frames;
	private final String png;
	private int frame;

	DeviceScreen(ApplicationListener game, int frames, String png) {
		this.game = game;
		this.frames = frames;
		this.png = png;
	}

	public static void main(String[] args) {
		ClockApp.setPlatformBridge((ClockApp.PlatformBridge) Proxy.newProxyInstance(ClockApp.class.getClassLoader(),
				new Class<?>[] {ClockApp.PlatformBridge.class}, (proxy, method, arguments) -> {
					System.out.println("PlatformBridge." + method.getName() + (arguments == null ? "()" : Arrays.toString(arguments)));
					Class<?> type = method.getReturnType();
					return type == boolean.class ? method.getName().equals("canScheduleExactAlarms") : type == float.class ? (Object) 0f : null;
				}));
		boolean wallpaper = args.length > 0 && args[0].equals("wallpaper");
		ApplicationListener game = wallpaper ? new WallpaperBase()
				: new ClockApp(() -> System.out.println("ClockApp.Callback.onFinished()"));
		Lwjgl3ApplicationConfiguration config = new Lwjgl3ApplicationConfiguration();
		config.setTitle(wallpaper ? "Live wallpaper" : "Phone");
		config.setWindowedMode(480, 800);
		config.setPreferencesConfig("../../../target/device-prefs/", Files.FileType.Local);
		new Lwjgl3Application(new DeviceScreen(game, args.length > 2 ? Integer.parseInt(args[1]) : 0, args.length > 2 ? args[2] : null), config);
	}

	@Override
	public void create() {
		game.create();
	}

	@Override
	public void resize(int width, int height) {
		game.resize(width, height);
	}

	@Override
	public void render() {
		game.render();
		if (++frame != frames)
			return;
		int width = Gdx.graphics.getBackBufferWidth(), height = Gdx.graphics.getBackBufferHeight();
		byte[] pixels = ScreenUtils.getFrameBufferPixels(0, 0, width, height, true);
		for (int i = 3; i < pixels.length; i += 4)
			pixels[i] = (byte) 255;
		Pixmap pixmap = new Pixmap(width, height, Pixmap.Format.RGBA8888);
		BufferUtils.copy(pixels, 0, pixmap.getPixels(), pixels.length);
		PixmapIO.writePNG(Gdx.files.absolute(png), pixmap);
		pixmap.dispose();
		System.out.println("Screen written to " + png);
		Gdx.app.exit();
	}

	@Override
	public void pause() {
		game.pause();
	}

	@Override
	public void resume() {
		game.resume();
	}

	@Override
	public void dispose() {
		game.dispose();
	}
}
