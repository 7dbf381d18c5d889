package app.clock;

import com.badlogic.gdx.Game;

/**
 * The live wallpaper's libGDX application: a Game that shows ClockFaceScreen, which reads the
 * statics LiveWallpaperAndroid set before initialize().
 */
public class WallpaperBase extends Game {
	@Override
	public void create() {
		setScreen(new ClockFaceScreen());
	}

	@Override
	public void dispose() {
		super.dispose();
		getScreen().dispose();
	}
}
