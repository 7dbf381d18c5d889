/*
 * Draws an animated analog clock face with libGDX and repaints it every frame from the system
 * clock. The constructor loads atlas regions, reads the settings from a Preferences store into
 * static fields and builds the camera, batch and input chain. render picks what the hands show
 * from clockMode (0 local time with a world-time subdial, 1 stopwatch, 2 countdown, 3 alarm, 4
 * world time with local time on the subdial), eases the shown angles toward those targets and
 * draws the layers in order around a center moved by offsetX/offsetY and scaled by faceScale. The
 * public static fields are shared state that savePreferences writes back, and the two inner input
 * handlers change the pan, zoom and mode state that render and updateScaledLayout read. The frame
 * rate stays at 5 fps while idle and rises to 40 fps while anything moves or is touched.
 */
package app.clock;

import anim.Easing;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.input.GestureDetector;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.utils.viewport.ExtendViewport;

import java.util.Calendar;
import java.util.Locale;

public class ClockFaceScreen implements Screen {
	/**
	 * When true, render draws the side buttons, case ring, the CSD region and the inverse-blended
	 * button highlight even when settingsVisible is false.
	 */
	public static boolean showDecorationButtons = false;
	/**
	 * Runs from 0 to 4; changeClockMode wraps it at both ends and render's switch reads it to pick
	 * which values drive the hands. Saved under LWPclockmode.
	 */
	public static int clockMode = 0;
	/**
	 * Index into the five-entry colorPresets; the ARGB value found there becomes faceColor.
	 */
	public static int colorIndex;
	/**
	 * Epoch milliseconds when the current stopwatch run began; elapsed time is now minus this plus
	 * stopwatchAccum.
	 */
	public static long stopwatchStartDate;
	/**
	 * Milliseconds counted before the current run; loadPreferences clamps it to the range 0 to 12
	 * hours.
	 */
	public static long stopwatchAccum;
	public static boolean isPreview;
	public static boolean interactive;
	/**
	 * 0 clears the screen with backgroundColor, 1 draws the gradient sprite, 2 draws imageSprite
	 * (only when hasColorPresets is set).
	 */
	public static int backgroundMode;
	/**
	 * ARGB ints, decoded with Color.argb8888ToColor when the viewport is rebuilt.
	 */
	public static int backgroundArgb;
	public static int gradientStartArgb;
	public static int gradientEndArgb;
	/**
	 * Remaining countdown time is countdownTotalSeconds times 1000 minus (now minus
	 * countdownStartDate plus countdownAccum); countdownDeltaMs holds that result.
	 */
	public static long countdownStartDate;
	public static long countdownAccum;
	public static long countdownDeltaMs = 0L;
	/**
	 * Four loaded moon icons; updateMoonRegions copies one light or one dark pair into
	 * newMoonRegion and fullMoonRegion.
	 */
	private static TextureRegion moonNewRegion, moonFullRegion, moonNewBlackRegion, moonFullBlackRegion;
	private static TextureRegion newMoonRegion, fullMoonRegion;
	/**
	 * hourH24Region is whichever of handH24Sun or handH24Top noonOnTop selects. The constructor
	 * builds hourOrigin from it, so loadPreferences must set it first.
	 */
	private static TextureRegion hourH24Region, handH24Top, handH24Sun;
	public static boolean nightModeAlt;
	/**
	 * Used only as the clear color, and only when backgroundMode is 0.
	 */
	public static Color backgroundColor = Color.valueOf("00000000");
	public static boolean nightMode;
	public static boolean sweepEnabled, case3d, moonPhaseEnabled;
	public static boolean instantHands;
	public static boolean batteryAnalog, batteryDigital;
	public static boolean blackBackground, logo2, dateRingModern, noonOnTop;
	public static boolean solidHands;
	/**
	 * Each "Shown" flag is the value last applied to the drawn regions. Once per second render
	 * compares it with the matching setting and swaps regions when they differ, handling at most
	 * one such setting per second.
	 */
	public static boolean logoShown, noonOnTopShown, solidHandsShown;
	static boolean dateRingModernShown;
	public static boolean batteryCharging;
	/**
	 * Set by the constructor. render then loads backgroundImagePath once and clears the flag, so
	 * another load needs the flag set again.
	 */
	public static boolean needsTexLoad;
	private static BitmapFont digitalFont;
	private static Preferences preferences;
	private static WallpaperListener actionListener = null;
	/**
	 * Last preset color applied to faceColor; render compares it with the selected preset once per
	 * second.
	 */
	static int appliedColorArgb;
	/**
	 * Gates color presets, the second world-time zone, the background image and the modern
	 * date-ring setting, both when loading and when saving.
	 */
	public static boolean hasColorPresets = false;
	/**
	 * Set by resetPan; the next render call rebuilds the scaled layout and clears it.
	 */
	private static boolean needsLayout = false;
	public static String backgroundImagePath = "";
	public static Texture imageTexture = null;
	public static Sprite imageSprite = null;
	public static Pixmap backgroundPixmap = null;
	public static float offsetX = 0.0f;
	public static float offsetY = 0.0f;
	public static float defaultFaceScale = 0.62f;
	/**
	 * Live face scale; pinch keeps it between minScale 0.1 and maxScale 1.8.
	 */
	public static float faceScale = 0.62f;
	public static float batteryPercent = 0.0f;
	/**
	 * Hour offsets added to the local-to-UTC offset for the two world-time zones; worldTimeIndex
	 * (0 or 1) picks one.
	 */
	public static float[] worldTimeDeltas = {0.0f, 0.0f};
	public static int worldTimeIndex = 0;
	static Color faceColor = Color.valueOf("00000000");
	static Color invertedColor = Color.valueOf("00000000");
	public static int[] colorPresets = new int[5];
	public static boolean stopwatchRunning = false;
	/**
	 * Stopwatch hand values in dial units: seconds 0 to 60, minutes plus a fraction in 10-second
	 * steps, hours plus a minute fraction, and tenths as 50 ms steps for the indicator.
	 */
	public static float stopwatchTenths = 0.0f;
	public static float stopwatchSeconds = 0.0f;
	public static float stopwatchMinutes = 0.0f;
	public static float stopwatchHours = 0.0f;
	public static boolean countdownRunning = false;
	public static boolean countdownRepeat = false;
	public static int countdownTotalSeconds = 300;
	/**
	 * Countdown hand values in the same units as the stopwatch fields; render recomputes them
	 * while the countdown runs.
	 */
	public static float countdownSecHand = 0.0f;
	public static float countdownMinHand = 0.0f;
	public static float countdownHourHand = 0.0f;
	public static boolean alarmOn = false;
	public static int alarmMinute = 0;
	public static int alarmHour = 0;
	/**
	 * Whether the overlay buttons are shown; a tap near the dial center toggles it and
	 * idleTimeoutMs hides it again.
	 */
	private boolean settingsVisible = false;
	/**
	 * While true, pan and pinch gestures move and scale the face. It ends after idleTimeoutMs with
	 * no pan.
	 */
	private boolean panMode = false;
	/**
	 * Set by touchDown on a pan toggle, so that a drag starting there turns on pan mode; touchUp
	 * clears it.
	 */
	private boolean dragArmed = false;
	private boolean touchPressed = false;
	/**
	 * Time of the last tap or mode change; the settings buttons hide idleTimeoutMs after it.
	 */
	private long lastTapMs = 0L;
	private long lastPanMs = 0L;
	private final long timeoutMs = 3000L;
	private long nowMillis;
	/**
	 * Idle period of 3000 ms, first for leaving pan mode and then for hiding the settings buttons.
	 */
	private final long idleTimeoutMs = 3000L;
	/**
	 * Set when the app button is tapped; render then skips drawing that icon for one frame and
	 * clears it.
	 */
	boolean hideAppIcon = false;
	private final TextureRegion faceBgPlain, faceBg3d, faceBgBlack;
	private TextureRegion faceRegion;
	private TextureRegion faceLogo;
	private TextureRegion faceNoHilites;
	private final TextureRegion subdial24Top;
	private final TextureRegion faceHilites;
	private Stage stage;
	private final TextureAtlas atlas;
	private TextureRegion outerRing, outerRingL, outerRing3d, outerRingL3d;
	private TextureRegion btnApp, btnSp, btnSpOn, btnLwpSettings;
	private TextureRegion buttonL;
	/**
	 * Face scale at the start of a pinch; pinch multiplies it by the finger-distance ratio, and
	 * touchUp stores the new scale here.
	 */
	private float savedFaceScale = ClockFaceScreen.defaultFaceScale;
	private TextureRegion button3dA, button3dB;
	private TextureRegion buttonCHilites, button3dCHilites;
	private TextureRegion fakeCsd, fake3dCsd;
	private TextureRegion whiteRegion;
	private TextureRegion weekdayRing, dayRingNoHilites, dayRingModern, dayRingHilites;
	private TextureRegion days31Ring;
	private TextureRegion handModes;
	private TextureRegion handM24;
	private GradientSprite gradientSprite;
	private OrthographicCamera camera;
	private SpriteBatch batch;
	private TextureRegion hourHand, minuteHand, handHour, handMin, handHourSolid, handMinSolid, handSecWhite, handSecShadow;
	private TextureRegion batBug;
	private InputMultiplexer inputMux;
	private Calendar calendar = Calendar.getInstance();
	private final float maxScale = 1.8f;
	private final float minScale = 0.1f;
	/**
	 * 1 at rest. touchDown sets 0.97, which draws the button 3% closer to the center, and render
	 * adds 0.01 per frame until it is back near 1.
	 */
	private float pressScaleA = 1.0f;
	private float pressScaleB = 1.0f;
	/**
	 * Four day numbers for moon icons; -1 means no icon. Entries 0 and 1 draw the new-moon region,
	 * entries 2 and 3 the full-moon region.
	 */
	private int[] moonPhaseDays = new int[4];
	/**
	 * Battery text rebuilt once per second while the digital battery display is on.
	 */
	private String batteryLabel = "";
	private final float sixty = 60.0f;
	private final int minutesPerHour = 60;
	private final int hoursHalf = 12;
	private final int hoursPerDay = 24;
	private final int msPerSecond = 1000;
	private final int msPerMinute = 60000;
	private final int secondsPerHour = 3600;
	private final int secondsPerDay = 86400;
	private final float msPerSecondFloat = 1000.0f;
	private final int sixSteps = 6;
	private final int thirtySteps = 30;
	private final int fifteenSteps = 15;
	private final int thirtyFiveSteps = 35;
	/**
	 * Virtual screen size set by updateViewport; the short side is fixed and the long side scales
	 * with the aspect ratio.
	 */
	private int screenHeight;
	private int screenWidth;
	private float baseScale;
	/**
	 * Per-layer scales, each a fixed multiple of faceScale, set in updateScaledLayout.
	 */
	private float faceBgScale, ringScale, days31Scale, caseRingScale, buttonScale, buttonRingScale, hourTickScale, secShadowScale, moonScale;
	private float batBugScale;
	private int currentSecond;
	/**
	 * Angles as currently drawn, in dial units (hours, minutes, seconds), eased toward the frame's
	 * targets. The draw calls turn them into degrees.
	 */
	private float secAngle = 0.0f, minAngle = 0.0f, hourAngle = 0.0f, subMinuteAngle = 0.0f, subHourAngle = 0.0f;
	/**
	 * Start at 15 so the date rings ease into place on the first frames unless snapNextFrame is
	 * set.
	 */
	private float dateAngle = 15.0f, weekAngle = 15.0f;
	private float indicatorAngle = 0.0f, batBugAngle;
	private int faceWidth, buttonWidth;
	/**
	 * Button centers relative to the face center, already multiplied by faceScale; render adds
	 * offsetX/offsetY at draw time.
	 */
	private float buttonAX, buttonAY, buttonBX, buttonBY, buttonCX, buttonCY, button3dCX, button3dCY;
	private float fake3dCsdX, fake3dCsdY, fake3dCsdW, fake3dCsdH;
	private float fakeCsdX, fakeCsdY, fakeCsdW, fakeCsdH;
	private float modesHandX, modesHandY, m24HandY, subdialHandX, subdialHandY;
	/**
	 * Hit rectangles in camera coordinates that already include offsetX/offsetY.
	 * updateScaledLayout rebuilds them, so it must run after any pan or zoom or taps will miss.
	 */
	private Rectangle stepForwardBounds;
	private Rectangle stepBackwardBounds;
	private Rectangle appButtonBounds, upperPanToggleBounds, lowerPanToggleBounds, settingsButtonBounds;
	/**
	 * Rotation pivots in region pixels; PivotPoint exposes them as originX and originY.
	 */
	private PivotPoint faceOrigin;
	private PivotPoint hubOrigin;
	private PivotPoint buttonOrigin;
	private PivotPoint hourOrigin;
	private PivotPoint batOrigin;
	private PivotPoint moonOrigin;
	private PivotPoint secOrigin;
	private PivotPoint secShadowOrigin;
	private PivotPoint modesOrigin;
	/**
	 * Degrees per date-ring step: 360 divided by dayCount (35) is 10.285714, so a value of 35
	 * turns a ring through one full circle.
	 */
	private final float dayRingStep = 10.285714f;
	/**
	 * Milliseconds between the timestamps of this frame and the last one; render uses it to size
	 * the throttling sleep.
	 */
	private long frameDeltaMs = 0L;
	/**
	 * Cleared at the start of each frame and set by any value still easing, which keeps the frame
	 * rate at activeFps.
	 */
	private boolean dialMoving;
	/**
	 * When set, the next frame jumps every drawn angle straight to its target with no easing;
	 * resume sets it if instantHands is on.
	 */
	private boolean snapNextFrame;
	private float secHandWidth, secHandHeight;
	/**
	 * Frame-rate targets: baseFps while idle and activeFps while anything moves or is touched.
	 * currentFps holds the one in use.
	 */
	private final int baseFps = 5;
	private final int activeFps = 40;
	private int currentFps = 5;
	private long lastFrameMs = 0L;
	/**
	 * lastMonth starts at -1, so the first second change sees a new month and schedules the
	 * moon-phase calculation.
	 */
	private int lastSecond = 0;
	private int lastMonth = -1;
	private float iconSize;
	private boolean portrait = true;
	/**
	 * True until the first updateViewport call installs the ExtendViewport.
	 */
	private boolean viewportDirty = true;
	/**
	 * Press feedback: touchDown sets a button's pressScale to 0.97 and render adds 0.01 per frame,
	 * so it takes about three frames (0.98, 0.99, 1.0) to return.
	 */
	private final float zoomTarget = 0.97f;
	private final float zoomStep = 0.01f;
	/**
	 * Steps in one full turn of the date and weekday rings; dateValue wraps by it.
	 */
	private final float dayCount = 35.0f;
	/**
	 * Offset of the date ring within a day, in day units, from the hour of day; see render.
	 */
	private float dayFraction = 0.0f;
	/**
	 * True at start so mode 2 computes the countdown hands once even when the countdown is not
	 * running.
	 */
	private boolean countdownDirty = true;
	private boolean pressAnimating = false;
	/**
	 * Negated local offset in hours. For UTC+2 with no DST it is -2.0, so local hours plus this
	 * gives UTC.
	 */
	private float utcOffsetHours;
	/**
	 * Months counted from the year 2000: a year offset of 1 with MONTH 2 gives 14.
	 */
	private int monthIndex = 0;
	private boolean camOffset = false;
	/**
	 * Positions on the 20-step indicator hand (18 degrees per step) for the countdown, repeating
	 * countdown, alarm off and alarm on states.
	 */
	private final int countdownIndicator = 6;
	private final int countdownRepeatIndicator = 4;
	/**
	 * The field initializer reads clockMode before loadPreferences runs, so the mode hand can ease
	 * from that earlier value to the saved mode.
	 */
	private float modeAngle = ClockFaceScreen.clockMode;
	private final int alarmOffIndicator = 14;
	/**
	 * Set when the month changes; the moon days are computed on a later second change, and only
	 * while touchFrames is 0.
	 */
	private boolean moonRecalc;
	private final int alarmOnIndicator = 16;
	private int lastDayOfYear = -1;
	private final int modeCount = 5;
	/**
	 * 360 degrees divided by the five modes.
	 */
	private float modeAngleStep = 72.0f;
	/**
	 * Read in mode 3 and converted from milliseconds to hours by dividing by 3.6e6.
	 */
	private long timeShiftMs;
	private boolean batteryAnalogShown;
	private boolean batteryDigitalShown;
	private TouchInputHandler touchHandler;
	private GestureHandler gestureHandler;
	private final int noModeOffset = 0;
	/**
	 * When nonzero, the mode hand is drawn a quarter step (18 degrees) further round.
	 */
	private int halfStepFlag = 0;
	/**
	 * While above zero it keeps the frame rate at activeFps and postpones the moon recalculation;
	 * touchUp resets it to 0.
	 */
	private int touchFrames = 0;

	public ClockFaceScreen() {
		// Makes the first render call load the background image.
		ClockFaceScreen.needsTexLoad = true;
		TextureAtlas atlas = this.atlas = new TextureAtlas(Gdx.files.internal("cronosurf_all.atlas"));
		this.faceBgPlain = atlas.findRegion("facebg_p0");
		this.faceBg3d = atlas.findRegion("facebg3d_p0");
		this.faceBgBlack = atlas.findRegion("facebg_black");
		this.faceNoHilites = atlas.findRegion("faceMain_nohilites");
		this.faceLogo = atlas.findRegion("faceMain_nohilites_logo2");
		this.subdial24Top = atlas.findRegion("subdial_24top");
		this.faceHilites = atlas.findRegion("faceMain_hilites");
		this.outerRing = atlas.findRegion("outerring_clean");
		this.outerRingL = atlas.findRegion("outerring_L");
		this.outerRing3d = atlas.findRegion("outerring3d_clean");
		this.outerRingL3d = atlas.findRegion("outerring3d_L");
		this.btnApp = atlas.findRegion("bn_app");
		this.btnSp = atlas.findRegion("bn_sp");
		this.btnSpOn = atlas.findRegion("bn_sp_on");
		this.btnLwpSettings = atlas.findRegion("bn_lwp_settings");
		this.buttonL = atlas.findRegion("button_l");
		this.button3dA = atlas.findRegion("button3d_a");
		this.button3dB = atlas.findRegion("button3d_b");
		this.buttonCHilites = atlas.findRegion("button_c_hilites");
		this.button3dCHilites = atlas.findRegion("button3d_c_hilites");
		this.fakeCsd = atlas.findRegion("bn_fake_CSD");
		this.fake3dCsd = atlas.findRegion("bn_fake3d_CSD");
		this.dayRingNoHilites = atlas.findRegion("ring_dayw_nohilites");
		this.dayRingModern = atlas.findRegion("ring_dayw_nohilites_modern");
		this.dayRingHilites = atlas.findRegion("ring_dayw_hilites");
		this.days31Ring = atlas.findRegion("ring_days31");
		ClockFaceScreen.moonNewRegion = atlas.findRegion("moon_new");
		ClockFaceScreen.moonFullRegion = atlas.findRegion("moon_full");
		ClockFaceScreen.moonNewBlackRegion = atlas.findRegion("moon_new_black");
		ClockFaceScreen.moonFullBlackRegion = atlas.findRegion("moon_full_black");
		this.handModes = atlas.findRegion("handModes");
		ClockFaceScreen.handH24Sun = atlas.findRegion("handH24_sun");
		ClockFaceScreen.handH24Top = atlas.findRegion("handH24_24top");
		this.handM24 = atlas.findRegion("handM24");
		this.handHour = atlas.findRegion("hand_hour");
		this.handMin = atlas.findRegion("hand_min");
		this.handHourSolid = atlas.findRegion("hand_hour_solid");
		this.handMinSolid = atlas.findRegion("hand_min_solid");
		this.handSecWhite = atlas.findRegion("hand_sec_white");
		this.handSecShadow = atlas.findRegion("hand_sec_shdw");
		this.batBug = atlas.findRegion("batbug");
		this.camera = new OrthographicCamera();
		// loadPreferences needs preferences and sets faceRegion, hourH24Region and the hand
		// regions, which the lines below read to size pivots.
		ClockFaceScreen.preferences = Gdx.app.getPreferences("cronosurf-conf-lwp");
		this.loadPreferences();
		// colorIndex came from loadPreferences, so this applies the saved preset color.
		ClockFaceScreen.applyColorScheme(ClockFaceScreen.colorPresets[ClockFaceScreen.colorIndex]);
		// The inverted tint takes only RGB from faceColor; its alpha stays 0.
		ClockFaceScreen.invertedColor.a = 0.0f;
		this.whiteRegion = new TextureRegion(new Texture("white.png"));
		this.gradientSprite = new GradientSprite(this.whiteRegion);
		// faceWidth is the pixel width of the face region chosen by loadPreferences; most pivots
		// and button sizes derive from it.
		this.faceWidth = this.faceRegion.getRegionWidth();
		this.buttonWidth = this.buttonL.getRegionWidth();
		this.batch = new SpriteBatch();
		this.faceOrigin = new PivotPoint(this.faceWidth / 2, this.faceWidth / 2);
		// Sixth and twelfth of the face width; updateScaledLayout uses these as the size unit for
		// the overlay buttons.
		this.hubOrigin = new PivotPoint(this.faceWidth / 6, this.faceWidth / 12);
		this.buttonOrigin = new PivotPoint(this.buttonWidth / 2, this.buttonWidth / 2);
		// The hands pivot a quarter of their height up from the bottom edge; the hour and minute
		// hands also use these sizes.
		this.secOrigin = new PivotPoint(this.handSecWhite.getRegionWidth() / 2, this.handSecWhite.getRegionHeight() / 4);
		this.secHandWidth = this.handSecWhite.getRegionWidth();
		this.secHandHeight = this.handSecWhite.getRegionHeight();
		this.secShadowOrigin = new PivotPoint(this.handSecShadow.getRegionWidth() / 2, this.handSecShadow.getRegionHeight() / 4);
		this.modesOrigin = new PivotPoint(this.handModes.getRegionWidth() / 2, this.handModes.getRegionHeight() / 2);
		this.hourOrigin = new PivotPoint(ClockFaceScreen.hourH24Region.getRegionWidth() / 2, ClockFaceScreen.hourH24Region.getRegionHeight() / 2);
		this.iconSize = 32.0f;
		// The large Y origin, negated in the draw call, puts the pivot at the face center, so the
		// battery icon and moon icons orbit the dial as they rotate.
		this.batOrigin = new PivotPoint(this.batBug.getRegionWidth() / 2, (int) (this.faceWidth * 0.36f));
		this.moonOrigin = new PivotPoint(ClockFaceScreen.moonFullRegion.getRegionWidth() / 2, (int) (this.faceWidth * 0.622f));
		ClockFaceScreen.digitalFont = new BitmapFont(Gdx.files.internal("dseg7.fnt"));
		ClockFaceScreen.digitalFont.getRegion().getTexture().setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
		ClockFaceScreen.digitalFont.setColor(ClockFaceScreen.faceColor);
		// Order matters: updateViewport sets the screen size, the scaled layout needs faceScale
		// from preferences, and the countdown hands need countdownTotalSeconds.
		this.updateViewport();
		this.updateScaledLayout();
		this.updateCountdownHands();
		// Example: ZONE_OFFSET 3,600,000 plus DST_OFFSET 3,600,000 gives -2.0 hours.
		this.utcOffsetHours = -(Calendar.getInstance().get(Calendar.ZONE_OFFSET) + Calendar.getInstance().get(Calendar.DST_OFFSET)) / 3.6E6f;
		// VSync is off because render throttles with its own sleep.
		Gdx.graphics.setVSync(false);
		// TouchInputHandler is added before the GestureDetector. Its methods return false, so each
		// event also reaches the detector.
		this.touchHandler = new TouchInputHandler();
		this.gestureHandler = new GestureHandler();
		(this.inputMux = new InputMultiplexer()).addProcessor(this.touchHandler);
		this.inputMux.addProcessor(new GestureDetector(this.gestureHandler));
		Gdx.input.setInputProcessor(this.inputMux);
		// -1 marks every moon slot empty until the first calculation fills them.
		for (int i = 0; i < 4; ++i) {
			this.moonPhaseDays[i] = -1;
		}
	}

	private static WallpaperListener getActionListener() {
		return ClockFaceScreen.actionListener;
	}

	/**
	 * Edges count as inside; a null rectangle gives false.
	 */
	private static boolean isPointInside(final Rectangle rectangle, final float x, final float y) {
		return rectangle != null && rectangle.x <= x && rectangle.x + rectangle.width >= x && rectangle.y <= y && rectangle.y + rectangle.height >= y;
	}

	/**
	 * Resets pan and zoom to the default, saves the position and flags render to rebuild the
	 * layout on the next frame.
	 */
	public static void resetPan() {
		ClockFaceScreen.offsetY = 0.0f;
		ClockFaceScreen.offsetX = 0.0f;
		ClockFaceScreen.faceScale = ClockFaceScreen.defaultFaceScale;
		savePositionPreferences();
		ClockFaceScreen.needsLayout = true;
	}

	/**
	 * Gets the preferences itself when they are not set yet, so it can run before a screen exists.
	 * Keys gated by hasColorPresets are written only when that flag is set, and flush commits
	 * everything at once.
	 */
	public static void savePreferences() {
		if (ClockFaceScreen.preferences == null) {
			ClockFaceScreen.preferences = Gdx.app.getPreferences("cronosurf-conf-lwp");
		}
		ClockFaceScreen.preferences.putInteger("LWPclockmode", ClockFaceScreen.clockMode);
		ClockFaceScreen.preferences.putBoolean("b_P_Sweep", ClockFaceScreen.sweepEnabled);
		ClockFaceScreen.preferences.putBoolean("b_P_Case3d", ClockFaceScreen.case3d);
		ClockFaceScreen.preferences.putBoolean("b_P_Moonph", ClockFaceScreen.moonPhaseEnabled);
		ClockFaceScreen.preferences.putBoolean("b_P_Batanalog", ClockFaceScreen.batteryAnalog);
		ClockFaceScreen.preferences.putBoolean("b_P_Batdigital", ClockFaceScreen.batteryDigital);
		ClockFaceScreen.preferences.putBoolean("b_P_Blackbgnd", ClockFaceScreen.blackBackground);
		ClockFaceScreen.preferences.putBoolean("b_P_Instanthands", ClockFaceScreen.instantHands);
		ClockFaceScreen.preferences.putBoolean("b_P_logo2", ClockFaceScreen.logo2);
		ClockFaceScreen.preferences.putBoolean("b_P_SolidHands", ClockFaceScreen.solidHands);
		if (ClockFaceScreen.hasColorPresets) {
			ClockFaceScreen.preferences.putInteger("currColorIdx", ClockFaceScreen.colorIndex);
			ClockFaceScreen.preferences.putInteger("colorP0", ClockFaceScreen.colorPresets[0]);
			ClockFaceScreen.preferences.putInteger("colorP1", ClockFaceScreen.colorPresets[1]);
			ClockFaceScreen.preferences.putInteger("colorP2", ClockFaceScreen.colorPresets[2]);
			ClockFaceScreen.preferences.putInteger("colorP3", ClockFaceScreen.colorPresets[3]);
			ClockFaceScreen.preferences.putInteger("colorP4", ClockFaceScreen.colorPresets[4]);
			ClockFaceScreen.preferences.putBoolean("b_P_DateRingsModern", ClockFaceScreen.dateRingModern);
		}
		ClockFaceScreen.preferences.putBoolean("b_SW_is_running", ClockFaceScreen.stopwatchRunning);
		ClockFaceScreen.preferences.putLong("lastSWdate", ClockFaceScreen.stopwatchStartDate);
		ClockFaceScreen.preferences.putFloat("swHandDec", ClockFaceScreen.stopwatchTenths);
		ClockFaceScreen.preferences.putFloat("swHandSec", ClockFaceScreen.stopwatchSeconds);
		ClockFaceScreen.preferences.putFloat("swHandMin", ClockFaceScreen.stopwatchMinutes);
		ClockFaceScreen.preferences.putFloat("swHandHour", ClockFaceScreen.stopwatchHours);
		ClockFaceScreen.preferences.putLong("SWaccum", ClockFaceScreen.stopwatchAccum);
		ClockFaceScreen.preferences.putBoolean("b_CD_repeat", ClockFaceScreen.countdownRepeat);
		ClockFaceScreen.preferences.putInteger("cdTime_s", ClockFaceScreen.countdownTotalSeconds);
		ClockFaceScreen.preferences.putBoolean("b_CD_is_running", ClockFaceScreen.countdownRunning);
		ClockFaceScreen.preferences.putLong("CDaccum", ClockFaceScreen.countdownAccum);
		ClockFaceScreen.preferences.putLong("deltaCD_ms", ClockFaceScreen.countdownDeltaMs);
		ClockFaceScreen.preferences.putLong("lastCDdate", ClockFaceScreen.countdownStartDate);
		ClockFaceScreen.preferences.putFloat("cdHandSec", ClockFaceScreen.countdownSecHand);
		ClockFaceScreen.preferences.putFloat("cdHandMin", ClockFaceScreen.countdownMinHand);
		ClockFaceScreen.preferences.putFloat("cdHandHour", ClockFaceScreen.countdownHourHand);
		ClockFaceScreen.preferences.putBoolean("b_alarm_on", ClockFaceScreen.alarmOn);
		ClockFaceScreen.preferences.putInteger("alHour", ClockFaceScreen.alarmHour);
		ClockFaceScreen.preferences.putInteger("alMinute", ClockFaceScreen.alarmMinute);
		ClockFaceScreen.preferences.putBoolean("b_nightMode", ClockFaceScreen.nightMode);
		ClockFaceScreen.preferences.putBoolean("b_nightMode_2", ClockFaceScreen.nightModeAlt);
		ClockFaceScreen.preferences.putFloat("WTdelta_UTC0_h", ClockFaceScreen.worldTimeDeltas[0]);
		if (ClockFaceScreen.hasColorPresets) {
			ClockFaceScreen.preferences.putFloat("WTdelta_UTC1_h", ClockFaceScreen.worldTimeDeltas[1]);
			ClockFaceScreen.preferences.putInteger("currWTIdx", ClockFaceScreen.worldTimeIndex);
		}
		ClockFaceScreen.preferences.flush();
	}

	/**
	 * Example: faceColor red 0.2 gives invertedColor red 0.8; alpha is left alone.
	 */
	private static void applyColorScheme(final int argb) {
		Color.argb8888ToColor(ClockFaceScreen.faceColor, argb);
		ClockFaceScreen.invertedColor.r = 1.0f - ClockFaceScreen.faceColor.r;
		ClockFaceScreen.invertedColor.g = 1.0f - ClockFaceScreen.faceColor.g;
		ClockFaceScreen.invertedColor.b = 1.0f - ClockFaceScreen.faceColor.b;
	}

	/**
	 * Uses the preferences the constructor obtained.
	 */
	private static void savePositionPreferences() {
		ClockFaceScreen.preferences.putFloat("dY", ClockFaceScreen.offsetY);
		ClockFaceScreen.preferences.putFloat("dX", ClockFaceScreen.offsetX);
		ClockFaceScreen.preferences.putFloat("szFactMain", ClockFaceScreen.faceScale);
		ClockFaceScreen.preferences.flush();
	}

	private static void updateMoonRegions() {
		// Dark-background or night mode selects the black moon pair; otherwise the normal pair is
		// used.
		if (!ClockFaceScreen.blackBackground && !ClockFaceScreen.nightMode) {
			ClockFaceScreen.newMoonRegion = ClockFaceScreen.moonNewRegion;
			ClockFaceScreen.fullMoonRegion = ClockFaceScreen.moonFullRegion;
			return;
		}
		ClockFaceScreen.newMoonRegion = ClockFaceScreen.moonNewBlackRegion;
		ClockFaceScreen.fullMoonRegion = ClockFaceScreen.moonFullBlackRegion;
	}

	public static void setActionListener(final WallpaperListener actionListener) {
		ClockFaceScreen.actionListener = actionListener;
	}

	private void stepForward() {
		this.changeClockMode(1);
	}

	private void stepBackward() {
		this.changeClockMode(-1);
	}

	/**
	 * Values other than 1 and -1 leave the mode as it was and only apply the wrap. Example: mode 4
	 * plus 1 gives 5, which wraps to 0; mode 0 minus 1 gives -1, which wraps to 4. Recording the
	 * tap time keeps the settings buttons up for another timeout.
	 */
	private void changeClockMode(final int direction) {
		if (direction == 1) {
			ClockFaceScreen.clockMode = ClockFaceScreen.clockMode + 1;
		} else if (direction == -1) {
			ClockFaceScreen.clockMode = ClockFaceScreen.clockMode - 1;
		}
		if (ClockFaceScreen.clockMode >= this.modeCount) {
			ClockFaceScreen.clockMode = 0;
		} else if (ClockFaceScreen.clockMode < 0) {
			ClockFaceScreen.clockMode = 4;
		}
		this.lastTapMs = System.currentTimeMillis();
	}

	private void loadPreferences() {
		ClockFaceScreen.clockMode = ClockFaceScreen.preferences.getInteger("LWPclockmode", 0);
		ClockFaceScreen.alarmOn = ClockFaceScreen.preferences.getBoolean("b_alarm_on", false);
		ClockFaceScreen.alarmHour = ClockFaceScreen.preferences.getInteger("alHour", 0);
		ClockFaceScreen.alarmMinute = ClockFaceScreen.preferences.getInteger("alMinute", 0);
		ClockFaceScreen.stopwatchRunning = ClockFaceScreen.preferences.getBoolean("b_SW_is_running", false);
		ClockFaceScreen.stopwatchStartDate = ClockFaceScreen.preferences.getLong("lastSWdate", 0L);
		final long currentTimeMillis = System.currentTimeMillis();
		// A saved start date in the future becomes now. Otherwise a run that started 13 hours ago
		// keeps 13 h % 12 h = 1 h, so the start moves to one hour ago.
		if (ClockFaceScreen.stopwatchStartDate > currentTimeMillis) {
			ClockFaceScreen.stopwatchStartDate = currentTimeMillis;
		} else {
			// Keeps the start date within the last 12 hours
			ClockFaceScreen.stopwatchStartDate = currentTimeMillis - (currentTimeMillis - ClockFaceScreen.stopwatchStartDate) % 43200000L;
		}
		ClockFaceScreen.stopwatchAccum = ClockFaceScreen.preferences.getLong("SWaccum", 0L);
		// A negative saved value becomes 0; larger ones wrap at 12 hours.
		if (ClockFaceScreen.stopwatchAccum < 0L) {
			ClockFaceScreen.stopwatchAccum = 0L;
		} else {
			ClockFaceScreen.stopwatchAccum %= 43200000L;
		}
		// Worked example for 125,300 ms: seconds 5.3; tenths round(300 / 50) = 6; minutes
		// floor(125.3 / 60) = 2 plus (5.3 - 5.3) / 60 = 2; hours 0 + 2/60 ≈ 0.033.
		ClockFaceScreen.stopwatchSeconds = ClockFaceScreen.stopwatchAccum % this.msPerMinute / this.msPerSecondFloat;
		ClockFaceScreen.stopwatchTenths = Math.round(ClockFaceScreen.stopwatchAccum % this.msPerSecond / 50.0f);
		ClockFaceScreen.stopwatchMinutes = (float) Math.floor(ClockFaceScreen.stopwatchAccum / this.msPerSecondFloat % this.secondsPerHour / this.sixty) + (ClockFaceScreen.stopwatchSeconds - ClockFaceScreen.stopwatchSeconds % 10.0f) / this.sixty;
		ClockFaceScreen.stopwatchHours = (float) Math.floor(ClockFaceScreen.stopwatchAccum / this.msPerSecondFloat % this.secondsPerDay / this.secondsPerHour) + ClockFaceScreen.stopwatchMinutes / this.sixty;
		ClockFaceScreen.countdownRepeat = ClockFaceScreen.preferences.getBoolean("b_CD_repeat", false);
		ClockFaceScreen.countdownTotalSeconds = ClockFaceScreen.preferences.getInteger("cdTime_s", 300);
		ClockFaceScreen.countdownRunning = ClockFaceScreen.preferences.getBoolean("b_CD_is_running", false);
		ClockFaceScreen.countdownStartDate = ClockFaceScreen.preferences.getLong("lastCDdate", 0L);
		ClockFaceScreen.countdownAccum = ClockFaceScreen.preferences.getLong("CDaccum", 0L);
		// Example: 300 s total with 20,000 ms already counted leaves 280,000 ms.
		ClockFaceScreen.countdownDeltaMs = ClockFaceScreen.countdownTotalSeconds * this.msPerSecond - ClockFaceScreen.countdownAccum;
		ClockFaceScreen.worldTimeDeltas[0] = ClockFaceScreen.preferences.getFloat("WTdelta_UTC0_h", 0.0f);
		// Without presets, only preset 0 gets the default color and the index is forced to 0, so
		// the second zone and camOffset keep their previous values.
		if (ClockFaceScreen.hasColorPresets) {
			ClockFaceScreen.colorIndex = ClockFaceScreen.preferences.getInteger("currColorIdx", 0);
			ClockFaceScreen.colorPresets[0] = ClockFaceScreen.preferences.getInteger("colorP0", ClockApp.DEFAULT_PRESET_COLORS[0]);
			ClockFaceScreen.colorPresets[1] = ClockFaceScreen.preferences.getInteger("colorP1", ClockApp.DEFAULT_PRESET_COLORS[1]);
			ClockFaceScreen.colorPresets[2] = ClockFaceScreen.preferences.getInteger("colorP2", ClockApp.DEFAULT_PRESET_COLORS[2]);
			ClockFaceScreen.colorPresets[3] = ClockFaceScreen.preferences.getInteger("colorP3", ClockApp.DEFAULT_PRESET_COLORS[3]);
			ClockFaceScreen.colorPresets[4] = ClockFaceScreen.preferences.getInteger("colorP4", ClockApp.DEFAULT_PRESET_COLORS[4]);
			ClockFaceScreen.worldTimeDeltas[1] = ClockFaceScreen.preferences.getFloat("WTdelta_UTC1_h", 0.0f);
			ClockFaceScreen.worldTimeIndex = ClockFaceScreen.preferences.getInteger("currWTIdx", 0);
			this.camOffset = ClockFaceScreen.preferences.getBoolean("camIsOffset", false);
		} else {
			ClockFaceScreen.colorIndex = 0;
			ClockFaceScreen.colorPresets[0] = ClockApp.DEFAULT_PRESET_COLORS[0];
			ClockFaceScreen.worldTimeIndex = 0;
		}
		ClockFaceScreen.sweepEnabled = ClockFaceScreen.preferences.getBoolean("b_P_Sweep", true);
		ClockFaceScreen.case3d = ClockFaceScreen.preferences.getBoolean("b_P_Case3d", true);
		ClockFaceScreen.moonPhaseEnabled = ClockFaceScreen.preferences.getBoolean("b_P_Moonph", true);
		ClockFaceScreen.instantHands = ClockFaceScreen.preferences.getBoolean("b_P_Instanthands", true);
		ClockFaceScreen.batteryAnalog = ClockFaceScreen.preferences.getBoolean("b_P_Batanalog", false);
		ClockFaceScreen.batteryDigital = ClockFaceScreen.preferences.getBoolean("b_P_Batdigital", false);
		ClockFaceScreen.blackBackground = ClockFaceScreen.preferences.getBoolean("b_P_Blackbgnd", false);
		ClockFaceScreen.logo2 = ClockFaceScreen.preferences.getBoolean("b_P_logo2", true);
		ClockFaceScreen.dateRingModern = ClockFaceScreen.preferences.getBoolean("b_P_DateRingsModern", true);
		ClockFaceScreen.noonOnTop = ClockFaceScreen.preferences.getBoolean("b_P_NoonOnTop", true);
		// Picks the face, weekday ring, hand and 24-hour regions from the loaded flags; render
		// syncs the matching "Shown" flags later.
		this.faceRegion = (ClockFaceScreen.logo2 ? this.faceLogo : this.faceNoHilites);
		this.weekdayRing = (ClockFaceScreen.dateRingModern ? this.dayRingModern : this.dayRingNoHilites);
		ClockFaceScreen.solidHands = ClockFaceScreen.preferences.getBoolean("b_P_SolidHands", false);
		this.hourHand = (ClockFaceScreen.solidHands ? this.handHourSolid : this.handHour);
		this.minuteHand = (ClockFaceScreen.solidHands ? this.handMinSolid : this.handMin);
		ClockFaceScreen.hourH24Region = (ClockFaceScreen.noonOnTop ? ClockFaceScreen.handH24Sun : ClockFaceScreen.handH24Top);
		ClockFaceScreen.offsetY = ClockFaceScreen.preferences.getFloat("dY", 0.0f);
		ClockFaceScreen.offsetX = ClockFaceScreen.preferences.getFloat("dX", 0.0f);
		// Both the live scale and the pinch baseline start from the saved scale.
		ClockFaceScreen.faceScale = (this.savedFaceScale = ClockFaceScreen.preferences.getFloat("szFactMain", ClockFaceScreen.defaultFaceScale));
		ClockFaceScreen.backgroundImagePath = ClockFaceScreen.preferences.getString("bgImagePath", "");
		updateMoonRegions();
	}

	/**
	 * Restarts from the full time: the hands go back to the total and the remaining time to total
	 * times 1000.
	 */
	private void restartCountdown() {
		ClockFaceScreen.countdownAccum = 0L;
		ClockFaceScreen.countdownStartDate = System.currentTimeMillis();
		this.updateCountdownHands();
		ClockFaceScreen.countdownDeltaMs = ClockFaceScreen.countdownTotalSeconds * 1000L;
	}

	/**
	 * Builds a new Stage on every call and disposes the one before it. The short screen side is
	 * fixed in virtual units: portrait width 480, landscape height 455. Example: 1080x2340 becomes
	 * 480x1040.
	 */
	private void updateViewport() {
		// The previous Stage is disposed before a new one is made, so only one is alive at a time.
		if (this.stage != null) {
			this.stage.dispose();
		}
		final int width = (int) (this.stage = new Stage()).getWidth();
		final int height = (int) this.stage.getHeight();
		if (this.portrait = (width <= height)) {
			this.screenWidth = 480;
			this.screenHeight = 480 * height / width;
		} else {
			this.screenHeight = 455;
			this.screenWidth = 455 * width / height;
		}
		// The gradient spans the full width and 1.2 times the height, centered on the origin.
		if (ClockFaceScreen.backgroundMode == 1) {
			final Color color = Color.valueOf("00000000");
			final Color color2 = Color.valueOf("00000000");
			Color.argb8888ToColor(color, ClockFaceScreen.gradientStartArgb);
			Color.argb8888ToColor(color2, ClockFaceScreen.gradientEndArgb);
			this.gradientSprite.setBounds(-this.screenWidth / 2.0f, -(this.screenHeight * 1.2f) / 2.0f, this.screenWidth, this.screenHeight * 1.2f);
			this.gradientSprite.setGradientColors(color, color2, false);
		}
		if (this.viewportDirty) {
			this.viewportDirty = false;
			this.stage.setViewport(new ExtendViewport(this.screenWidth, this.screenHeight));
		}
		// The stage camera centers on its own area, while this.camera is moved so that (0,0) is
		// the screen center, which every draw coordinate here assumes.
		this.stage.getCamera().position.set(this.screenWidth / 2.0f, this.screenHeight / 2.0f, 0.0f);
		this.camera.setToOrtho(false, this.screenWidth, this.screenHeight);
		this.camera.translate(-this.screenWidth / 2.0f, -this.screenHeight / 2.0f);
	}

	/**
	 * Example for 300 s: seconds 300 % 60 = 0, minutes floor(300 / 60) = 5 plus 0, hours 300 /
	 * 3600 ≈ 0.083.
	 */
	private void updateCountdownHands() {
		ClockFaceScreen.countdownSecHand = ClockFaceScreen.countdownTotalSeconds % 60;
		ClockFaceScreen.countdownMinHand = (int) Math.floor(ClockFaceScreen.countdownTotalSeconds % this.secondsPerHour / this.sixty) + (ClockFaceScreen.countdownSecHand - ClockFaceScreen.countdownSecHand % 10.0f) / this.sixty;
		ClockFaceScreen.countdownHourHand = ClockFaceScreen.countdownTotalSeconds / 3600.0f;
	}

	/**
	 * Everything here derives from faceScale and the pan offsets, so it must run again after
	 * either changes. Example at faceScale 0.62: buttonAX = -190.96, and stepForwardBounds starts
	 * at x -239.32 plus offsetX, y 62 plus offsetY, size 99.2 by 148.8.
	 */
	private void updateScaledLayout() {
		this.faceBgScale = ClockFaceScreen.faceScale * 1.225f;
		this.ringScale = ClockFaceScreen.faceScale * 1.11f;
		this.days31Scale = ClockFaceScreen.faceScale * 1.19f;
		this.caseRingScale = ClockFaceScreen.faceScale * 1.33f;
		this.buttonScale = ClockFaceScreen.faceScale * 1.22f;
		this.buttonRingScale = ClockFaceScreen.faceScale * 1.34f;
		this.hourTickScale = ClockFaceScreen.faceScale * 2.0f;
		this.baseScale = 0.9786f * ClockFaceScreen.faceScale;
		this.secShadowScale = this.baseScale * 2.0f;
		this.batBugScale = 1.26f * ClockFaceScreen.faceScale;
		this.moonScale = ClockFaceScreen.faceScale * 0.9f;
		this.buttonAX = -ClockFaceScreen.faceScale * 308.0f;
		this.buttonAY = ClockFaceScreen.faceScale * 177.0f;
		this.stepForwardBounds = new Rectangle(-ClockFaceScreen.faceScale * 386.0f + ClockFaceScreen.offsetX, ClockFaceScreen.faceScale * 100.0f + ClockFaceScreen.offsetY, ClockFaceScreen.faceScale * 160.0f, ClockFaceScreen.faceScale * 240.0f);
		this.buttonBX = -ClockFaceScreen.faceScale * 309.0f;
		this.buttonBY = -ClockFaceScreen.faceScale * 178.0f;
		this.stepBackwardBounds = new Rectangle(-ClockFaceScreen.faceScale * 386.0f + ClockFaceScreen.offsetX, -ClockFaceScreen.faceScale * 330.0f + ClockFaceScreen.offsetY, ClockFaceScreen.faceScale * 160.0f, ClockFaceScreen.faceScale * 240.0f);
		this.buttonCX = ClockFaceScreen.faceScale * 296.0f;
		this.buttonCY = ClockFaceScreen.faceScale * 212.0f;
		this.button3dCX = ClockFaceScreen.faceScale * 313.0f;
		this.button3dCY = ClockFaceScreen.faceScale * 185.0f;
		// The overlay buttons are sized in hubOrigin units; for example the app button is two
		// hubOrigin.originX wide and sits about eight hubOrigin.originY below the center.
		this.appButtonBounds = new Rectangle(-this.hubOrigin.originX * ClockFaceScreen.faceScale + ClockFaceScreen.offsetX, -this.hubOrigin.originY * ClockFaceScreen.faceScale * 8.0f + ClockFaceScreen.offsetY, this.hubOrigin.originX * 2.0f * ClockFaceScreen.faceScale, this.hubOrigin.originY * 2.0f * ClockFaceScreen.faceScale);
		this.upperPanToggleBounds = new Rectangle(this.hubOrigin.originY * ClockFaceScreen.faceScale * 5.0f + ClockFaceScreen.offsetX, this.hubOrigin.originY * ClockFaceScreen.faceScale * 5.0f + ClockFaceScreen.offsetY, this.hubOrigin.originY * 2.0f * ClockFaceScreen.faceScale, this.hubOrigin.originY * 2.0f * ClockFaceScreen.faceScale);
		this.lowerPanToggleBounds = new Rectangle(-this.hubOrigin.originY * ClockFaceScreen.faceScale * 5.0f + ClockFaceScreen.offsetX, -this.hubOrigin.originY * ClockFaceScreen.faceScale * 8.0f + ClockFaceScreen.offsetY, this.hubOrigin.originY * 2 * ClockFaceScreen.faceScale, this.hubOrigin.originY * 2.0f * ClockFaceScreen.faceScale);
		this.settingsButtonBounds = new Rectangle(this.hubOrigin.originY * ClockFaceScreen.faceScale * 3.0f + ClockFaceScreen.offsetX, -this.hubOrigin.originY * ClockFaceScreen.faceScale * 8.0f + ClockFaceScreen.offsetY, this.hubOrigin.originY * 2.0f * ClockFaceScreen.faceScale, this.hubOrigin.originY * 2.0f * ClockFaceScreen.faceScale);
		this.fake3dCsdX = 265.5f * ClockFaceScreen.faceScale;
		this.fake3dCsdY = -218.0f * ClockFaceScreen.faceScale;
		this.fake3dCsdW = 109.439995f * ClockFaceScreen.faceScale;
		this.fake3dCsdH = 456.0f * ClockFaceScreen.faceScale;
		this.fakeCsdX = 238.0f * ClockFaceScreen.faceScale;
		this.fakeCsdY = -235.0f * ClockFaceScreen.faceScale;
		this.fakeCsdW = 144.28125f * ClockFaceScreen.faceScale;
		this.fakeCsdH = 513.0f * ClockFaceScreen.faceScale;
		// Pivot offsets stay in region pixels, while the distance from the face center scales with
		// faceScale.
		this.modesHandX = -this.modesOrigin.originX - ClockFaceScreen.faceScale * 91.43f;
		this.modesHandY = -this.modesOrigin.originY + ClockFaceScreen.faceScale * 41.43f;
		this.m24HandY = -this.modesOrigin.originY - ClockFaceScreen.faceScale * 111.43f;
		this.subdialHandX = -this.hourOrigin.originX + ClockFaceScreen.faceScale * 112.14f;
		this.subdialHandY = -this.hourOrigin.originY + ClockFaceScreen.faceScale * 63.57f;
		digitalFont.getData().setScale(faceScale * 0.6452f);
		digitalFont.getData().setScale(faceScale * 0.573f);
	}

	@Override
	public void dispose() {
		// Frees the atlas, batch, stage, white texture, the static font and any loaded background
		// image.
		this.atlas.dispose();
		this.batch.dispose();
		this.stage.dispose();
		this.whiteRegion.getTexture().dispose();
		ClockFaceScreen.digitalFont.dispose();
		if (ClockFaceScreen.imageTexture != null) {
			ClockFaceScreen.imageTexture.dispose();
			ClockFaceScreen.imageTexture = null;
			ClockFaceScreen.imageSprite = null;
		}
	}

	@Override
	public void hide() {
	}

	@Override
	public void pause() {
	}

	@Override
	public void render(final float delta) {
		// Only mode 0 sets the clear color; in the other modes the clear uses whatever color was
		// last set.
		if (ClockFaceScreen.backgroundMode == 0) {
			Gdx.gl.glClearColor(ClockFaceScreen.backgroundColor.r, ClockFaceScreen.backgroundColor.g, ClockFaceScreen.backgroundColor.b, ClockFaceScreen.backgroundColor.a);
		}
		Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
		// Loads the background image once each time needsTexLoad is set. If loading fails,
		// imageTexture keeps whatever it held before; once it loads, the previous one is disposed.
		if (ClockFaceScreen.hasColorPresets && ClockFaceScreen.needsTexLoad) {
			// The flag is cleared before loading, so a failed load is not retried until the flag
			// is set again.
			ClockFaceScreen.needsTexLoad = false;
			if (ClockFaceScreen.backgroundImagePath != null && !ClockFaceScreen.backgroundImagePath.isEmpty()) {
				try {
					final Texture previousTexture = ClockFaceScreen.imageTexture;
					ClockFaceScreen.imageTexture = new Texture(Gdx.files.absolute(ClockFaceScreen.backgroundImagePath));
					if (previousTexture != null) {
						previousTexture.dispose();
					}
				}
				catch (Exception ex) {
					ex.printStackTrace();
				}
				// Example: a 1000 px tall image on a 480 by 1040 portrait screen gets scale 1.04
				// so that its height fills the screen.
				if (ClockFaceScreen.imageTexture != null) {
					ClockFaceScreen.imageSprite = new Sprite(ClockFaceScreen.imageTexture);
					ClockFaceScreen.imageSprite.setPosition(-ClockFaceScreen.imageSprite.getWidth() / 2.0f, -ClockFaceScreen.imageSprite.getHeight() / 2.0f);
					if (this.screenHeight >= this.screenWidth) {
						ClockFaceScreen.imageSprite.setScale(this.screenHeight / ClockFaceScreen.imageSprite.getHeight());
					} else {
						ClockFaceScreen.imageSprite.setScale(this.screenWidth / ClockFaceScreen.imageSprite.getWidth());
					}
				}
			}
		}
		// Deferred layout rebuild requested by resetPan.
		if (ClockFaceScreen.needsLayout) {
			ClockFaceScreen.needsLayout = false;
			this.updateScaledLayout();
		}
		this.camera.update();
		this.nowMillis = System.currentTimeMillis();
		this.frameDeltaMs = this.nowMillis - this.lastFrameMs;
		this.lastFrameMs = this.nowMillis;
		// Throttles the frame rate to the current target fps
		final int sleepMs = this.msPerSecond / this.currentFps - (int) this.frameDeltaMs;
		// Example at 5 fps: a 200 ms budget minus a 50 ms delta sleeps 150 ms. The upper bound
		// skips the sleep when the clock jumped backward and the delta is negative.
		if (sleepMs > 0 && sleepMs < this.msPerSecond) {
			try {
				Thread.sleep(sleepMs);
			}
			catch (InterruptedException ex) {
				System.out.println(">---> LWP: Error in sleepTime logic");
				ex.printStackTrace();
			}
		}
		this.batch.setProjectionMatrix(this.camera.combined);
		this.dialMoving = false;
		this.calendar = Calendar.getInstance();
		this.currentSecond = this.calendar.get(Calendar.SECOND);
		float seconds;
		// At the idle rate the seconds are continuous; at the active rate they snap to 0.2 s
		// steps, for example 730 ms adds int(3.65) / 5 = 0.6. Without sweep only whole seconds are
		// used.
		if (ClockFaceScreen.sweepEnabled) {
			if (this.currentFps == this.baseFps) {
				seconds = this.currentSecond + this.calendar.get(Calendar.MILLISECOND) / this.msPerSecondFloat;
			} else {
				seconds = this.currentSecond + (int) (this.calendar.get(Calendar.MILLISECOND) / this.msPerSecondFloat * 5.0f) / 5.0f;
			}
		} else {
			seconds = this.currentSecond;
		}
		// Work that runs once per second: color updates, moon phases, battery text and region
		// swaps.
		if (this.currentSecond != this.lastSecond) {
			this.lastSecond = this.currentSecond;
			// appliedColorArgb holds the last applied preset color value. A changed
			// preset color is picked up within a second.
			if (ClockFaceScreen.hasColorPresets && ClockFaceScreen.appliedColorArgb != ClockFaceScreen.colorPresets[ClockFaceScreen.colorIndex]) {
				ClockFaceScreen.appliedColorArgb = ClockFaceScreen.colorPresets[ClockFaceScreen.colorIndex];
				applyColorScheme(ClockFaceScreen.appliedColorArgb);
				ClockFaceScreen.digitalFont.setColor(ClockFaceScreen.faceColor);
			}
			// The moon days are computed on a second change after the one that saw the new month,
			// and never while touchFrames is above zero.
			if (this.moonRecalc && this.touchFrames == 0) {
				this.moonRecalc = false;
				this.moonPhaseDays = ClockApp.moonPhaseDays(this.calendar.get(Calendar.YEAR), this.calendar.get(Calendar.MONTH));
			}
			if (this.lastMonth != this.calendar.get(Calendar.MONTH)) {
				this.lastMonth = this.calendar.get(Calendar.MONTH);
				this.moonRecalc = true;
			}
			if (this.batteryDigitalShown != ClockFaceScreen.batteryDigital) {
				this.batteryDigitalShown = ClockFaceScreen.batteryDigital;
			}
			if (this.batteryAnalogShown != ClockFaceScreen.batteryAnalog) {
				this.batteryAnalogShown = ClockFaceScreen.batteryAnalog;
				this.batBugAngle = 0.0f;
			}
			if (this.batteryDigitalShown) {
				// Example: charging at 87% gives "b87A"; not charging at 5% gives "  5A", since
				// %2.0f pads to two characters.
				this.batteryLabel = String.format(Locale.US, "%c%2.0fA", ClockFaceScreen.batteryCharging ? 'b' : ' ', ClockFaceScreen.batteryPercent);
			}
			// The else-if chain applies at most one region change per second.
			if (ClockFaceScreen.logoShown != ClockFaceScreen.logo2) {
				ClockFaceScreen.logoShown = ClockFaceScreen.logo2;
				this.faceRegion = (ClockFaceScreen.logoShown ? this.faceLogo : this.faceNoHilites);
			} else if (ClockFaceScreen.noonOnTopShown != ClockFaceScreen.noonOnTop) {
				ClockFaceScreen.noonOnTopShown = ClockFaceScreen.noonOnTop;
				ClockFaceScreen.hourH24Region = (ClockFaceScreen.noonOnTopShown ? ClockFaceScreen.handH24Sun : ClockFaceScreen.handH24Top);
			} else if (ClockFaceScreen.dateRingModernShown != ClockFaceScreen.dateRingModern) {
				ClockFaceScreen.dateRingModernShown = ClockFaceScreen.dateRingModern;
				this.weekdayRing = (ClockFaceScreen.dateRingModernShown ? this.dayRingModern : this.dayRingNoHilites);
			} else if (ClockFaceScreen.solidHandsShown != ClockFaceScreen.solidHands) {
				ClockFaceScreen.solidHandsShown = ClockFaceScreen.solidHands;
				this.hourHand = (ClockFaceScreen.solidHandsShown ? this.handHourSolid : this.handHour);
				this.minuteHand = (ClockFaceScreen.solidHandsShown ? this.handMinSolid : this.handMin);
			}
		}
		// Hides the pan mode and then the settings buttons after a period without input
		if (this.settingsVisible || this.panMode) {
			// Pan mode ends first; resetting lastTapMs then gives the settings buttons another
			// full timeout before they hide.
			if (this.panMode && this.nowMillis > this.lastPanMs + this.idleTimeoutMs) {
				this.panMode = false;
				this.lastTapMs = this.nowMillis;
			} else if (!this.panMode && this.nowMillis > this.lastTapMs + this.idleTimeoutMs) {
				this.settingsVisible = false;
			}
		}
		final int dayOfYear = this.calendar.get(Calendar.DAY_OF_YEAR);
		// Once per day, the month index and UTC offset are refreshed so DST changes take effect.
		if (dayOfYear != this.lastDayOfYear) {
			this.lastDayOfYear = dayOfYear;
			this.monthIndex = (this.calendar.get(Calendar.YEAR) - 2000) * 12 + this.calendar.get(Calendar.MONTH);
			this.utcOffsetHours = -(Calendar.getInstance().get(Calendar.ZONE_OFFSET) + Calendar.getInstance().get(Calendar.DST_OFFSET)) / 3.6E6f;
		}
		// The minute value moves in 10-second steps: minute 14 at 37.4 s gives 14 + 30/60 = 14.5;
		// then hour 9 gives 9 + 14.5/60 ≈ 9.242.
		float minutes = this.calendar.get(Calendar.MINUTE) + (seconds - seconds % 10.0f) / this.sixty;
		float hours = this.calendar.get(Calendar.HOUR_OF_DAY) + minutes / this.sixty;
		// With repeat on, the countdown restarts when it reaches zero. Without repeat the
		// remaining time goes negative and mode 2 shows zeros.
		if (ClockFaceScreen.countdownRunning) {
			ClockFaceScreen.countdownDeltaMs = ClockFaceScreen.countdownTotalSeconds * this.msPerSecond - (this.nowMillis - ClockFaceScreen.countdownStartDate + ClockFaceScreen.countdownAccum);
			if (ClockFaceScreen.countdownRepeat && ClockFaceScreen.countdownDeltaMs <= 0L) {
				this.restartCountdown();
			}
		}
		float mainMinutes;
		float indicator;
		float subHours;
		// Each case sets indicator, seconds, mainMinutes, subHours and hours; minutes feeds the
		// subdial minute hand and stays local time except in the world-time branch.
		switch (ClockFaceScreen.clockMode) {
			case 1: {
				if (ClockFaceScreen.stopwatchRunning) {
					// Stopwatch elapsed time uses the calendar's millisecond time, which matches
					// the other time reads of this frame.
					final long elapsed = this.calendar.getTimeInMillis() - ClockFaceScreen.stopwatchStartDate + ClockFaceScreen.stopwatchAccum;
					if (ClockFaceScreen.sweepEnabled) {
						if (this.currentFps == this.baseFps) {
							ClockFaceScreen.stopwatchSeconds = elapsed % this.msPerMinute / this.msPerSecondFloat;
						} else {
							ClockFaceScreen.stopwatchSeconds = (int) (elapsed % this.msPerMinute / this.msPerSecondFloat * 5.0f) / 5.0f;
						}
					} else {
						ClockFaceScreen.stopwatchSeconds = (float) Math.floor(elapsed % this.msPerMinute / this.msPerSecondFloat);
					}
					// The tenths indicator rests at 0 while the stopwatch runs.
					ClockFaceScreen.stopwatchTenths = 0.0f;
					final float elapsedSeconds = elapsed / this.msPerSecondFloat;
					ClockFaceScreen.stopwatchMinutes = (float) Math.floor(elapsedSeconds % this.secondsPerHour / this.sixty) + (ClockFaceScreen.stopwatchSeconds - ClockFaceScreen.stopwatchSeconds % 10.0f) / this.sixty;
					ClockFaceScreen.stopwatchHours = ((float) Math.floor(elapsedSeconds % this.secondsPerDay / this.secondsPerHour)) + (ClockFaceScreen.stopwatchMinutes / this.sixty);
				} else {
					if (!ClockFaceScreen.sweepEnabled) {
						ClockFaceScreen.stopwatchSeconds = (int) (ClockFaceScreen.stopwatchAccum % this.msPerMinute / this.msPerSecondFloat * 5.0f) / 5.0f;
					}
					// Milliseconds within the second divided by 50 and rounded give 0 to 20 steps
					// on the 20-step indicator. Example: 450 ms gives 9.
					ClockFaceScreen.stopwatchTenths = Math.round(ClockFaceScreen.stopwatchAccum % this.msPerSecond / 50.0f);
				}
				indicator = ClockFaceScreen.stopwatchTenths;
				seconds = ClockFaceScreen.stopwatchSeconds;
				mainMinutes = ClockFaceScreen.stopwatchMinutes;
				// The subdial keeps showing local hours while the main hour hand shows the
				// stopwatch.
				subHours = hours;
				hours = ClockFaceScreen.stopwatchHours;
				break;
			}
			case 2: {
				if (ClockFaceScreen.countdownRunning || this.countdownDirty) {
					this.countdownDirty = false;
					if (ClockFaceScreen.countdownDeltaMs > 0L) {
						if (ClockFaceScreen.sweepEnabled) {
							if (this.currentFps == this.baseFps) {
								// Example for 125,300 ms remaining: seconds 5.3, minutes
								// floor(125.3 / 60) = 2 plus 0, hours 125.3 / 3600 ≈ 0.035.
								ClockFaceScreen.countdownSecHand = (int) ClockFaceScreen.countdownDeltaMs % this.msPerMinute / this.msPerSecondFloat;
							} else {
								ClockFaceScreen.countdownSecHand = (int) ((int) ClockFaceScreen.countdownDeltaMs % this.msPerMinute / this.msPerSecondFloat * 5.0f) / 5.0f;
							}
						} else {
							// Without sweep the seconds round up, so 5.3 s remaining shows 6.
							ClockFaceScreen.countdownSecHand = (int) Math.ceil(ClockFaceScreen.countdownDeltaMs % this.msPerMinute / this.msPerSecondFloat);
						}
						ClockFaceScreen.countdownMinHand = (int) Math.floor(ClockFaceScreen.countdownDeltaMs / this.msPerSecondFloat % this.secondsPerHour / this.sixty) + (ClockFaceScreen.countdownSecHand - ClockFaceScreen.countdownSecHand % 10.0f) / this.sixty;
						ClockFaceScreen.countdownHourHand = (int) ClockFaceScreen.countdownDeltaMs / this.msPerSecondFloat / this.secondsPerHour;
					} else {
						ClockFaceScreen.countdownHourHand = 0.0f;
						ClockFaceScreen.countdownMinHand = 0.0f;
						ClockFaceScreen.countdownSecHand = 0.0f;
					}
				}
				seconds = ClockFaceScreen.countdownSecHand;
				mainMinutes = ClockFaceScreen.countdownMinHand;
				subHours = hours;
				hours = ClockFaceScreen.countdownHourHand;
				// The indicator hand marks repeat (4) versus single (6) countdown.
				indicator = ClockFaceScreen.countdownRepeat ? this.countdownRepeatIndicator : this.countdownIndicator;
				break;
			}
			case 0:
			case 3:
			case 4: {
				indicator = (ClockFaceScreen.alarmOn ? this.alarmOnIndicator : this.alarmOffIndicator);
				// Alarm mode: the main hands show the alarm time, so 7:30 gives hours 7.5 and
				// minutes 30, while the subdial keeps local hours.
				if (ClockFaceScreen.clockMode == 3) {
					mainMinutes = ClockFaceScreen.alarmMinute;
					seconds = this.timeShiftMs / 3.6E06f;
					subHours = hours;
					hours = ClockFaceScreen.alarmHour + ClockFaceScreen.alarmMinute / this.sixty;
				} else {
					// World time: the sub dial shows the selected zone, mode 4 swaps it with local time
					final float zoneOffset = this.utcOffsetHours + ClockFaceScreen.worldTimeDeltas[ClockFaceScreen.worldTimeIndex];
					subHours = (hours + zoneOffset) % this.hoursPerDay;
					float zoneMinutes = minutes + (zoneOffset - (int) zoneOffset) * this.minutesPerHour;
					if (subHours < 0.0f) {
						subHours += this.hoursPerDay;
					}
					if (zoneMinutes < 0.0f) {
						zoneMinutes += this.minutesPerHour;
					} else if (zoneMinutes > this.minutesPerHour) {
						zoneMinutes %= this.minutesPerHour;
					}
					// Mode 4 swaps the two times: the main hands show the zone and the subdial
					// shows local time.
					if (ClockFaceScreen.clockMode == 4) {
						float swap = zoneMinutes;
						zoneMinutes = minutes;
						minutes = swap;
						swap = subHours;
						subHours = hours;
						hours = swap;
					}
					// mainMinutes drives the main minute hand and minutes is reused for the
					// subdial.
					mainMinutes = minutes;
					minutes = zoneMinutes;
				}
				break;
			}
			// Any clockMode outside 0 to 4 shows local time with the indicator at 0.
			default: {
				mainMinutes = minutes;
				indicator = 0.0f;
				subHours = hours;
				break;
			}
		}
		final float hours12 = hours % this.hoursHalf;
		// In mode 4 the date comes from a calendar moved to the zone's time, for example +210
		// minutes for an offset of 3.5 h.
		final Calendar dateCalendar = Calendar.getInstance();
		if (ClockFaceScreen.clockMode == 4) {
			dateCalendar.add(Calendar.MINUTE, (int) ((this.utcOffsetHours + ClockFaceScreen.worldTimeDeltas[ClockFaceScreen.worldTimeIndex]) * this.minutesPerHour));
		}
		final float hourOfDay = dateCalendar.get(Calendar.HOUR_OF_DAY);
		// Uses the whole hour: 18:00 gives (18 - 12) / 24 = 0.25, and 06:00 gives -0.25. On day 1
		// at 06:00 the date value is -0.25, which wraps to 34.75.
		this.dayFraction = ((ClockFaceScreen.clockMode == 3 ? hourOfDay + this.timeShiftMs / 3.6E06f : hourOfDay) - this.hoursHalf) / this.hoursPerDay;
		float dateValue = dateCalendar.get(Calendar.DAY_OF_MONTH) - 1 + this.dayFraction;
		if (dateValue < 0.0f) {
			dateValue += this.dayCount;
		}
		final Calendar monthStart = Calendar.getInstance();
		monthStart.set(dateCalendar.get(Calendar.YEAR), dateCalendar.get(Calendar.MONTH), 1);
		final int firstWeekday = monthStart.get(Calendar.DAY_OF_WEEK) - 1;
		// DAY_OF_WEEK minus 1 maps Sunday to 0, which is then changed to 7, so after subtracting 1
		// Monday is 0 and Sunday is 6. A month starting on Wednesday adds 2 to the date value.
		float weekdayValue = (firstWeekday != 0 ? firstWeekday : 7) - 1 + dateValue;
		if (weekdayValue > this.dayCount) {
			weekdayValue -= this.dayCount;
		}
		// A snap sets every drawn angle to its target at once, with no easing.
		if (this.snapNextFrame) {
			this.snapNextFrame = false;
			this.modeAngle = ClockFaceScreen.clockMode;
			this.subHourAngle = subHours;
			this.subMinuteAngle = minutes;
			this.hourAngle = hours12;
			this.minAngle = mainMinutes;
			this.secAngle = seconds;
			this.indicatorAngle = indicator;
		} else {
			// Each value moves toward its target by the amount Easing.approach returns while the
			// gap is above its threshold, and sets dialMoving so the frame rate stays high. Inside
			// the threshold it lands exactly on the target.
			if (Math.abs(ClockFaceScreen.clockMode - this.modeAngle) >= 0.1f) {
				this.dialMoving = true;
				this.modeAngle += Easing.approach(this.modeAngle, ClockFaceScreen.clockMode, 0.1f, 5);
			} else {
				this.modeAngle = ClockFaceScreen.clockMode;
			}
			if (Math.abs(subHours - this.subHourAngle) >= 0.2f) {
				this.dialMoving = true;
				this.subHourAngle += Easing.approach(this.subHourAngle, subHours, 0.2f, 24);
			} else {
				this.subHourAngle = subHours;
			}
			if (Math.abs(minutes - this.subMinuteAngle) >= 1.0f) {
				this.dialMoving = true;
				this.subMinuteAngle += Easing.approach(this.subMinuteAngle, minutes, 1.0f, 60);
			} else {
				this.subMinuteAngle = minutes;
			}
			if (Math.abs(hours12 - this.hourAngle) >= 0.2f) {
				this.dialMoving = true;
				this.hourAngle += Easing.approach(this.hourAngle, hours12, 0.2f, 12);
			} else {
				this.hourAngle = hours12;
			}
			if (Math.abs(mainMinutes - this.minAngle) >= 1.0f) {
				this.dialMoving = true;
				this.minAngle += Easing.approach(this.minAngle, mainMinutes, 1.0f, 60);
			} else {
				this.minAngle = mainMinutes;
			}
			if (Math.abs(seconds - this.secAngle) > 1.0f) {
				this.dialMoving = true;
				this.secAngle += Easing.approach(this.secAngle, seconds, 1.0f, 60);
			} else {
				this.secAngle = seconds;
			}
			// The battery hand eases only while the analog battery display is on.
			if (this.batteryAnalogShown) {
				if (Math.abs(ClockFaceScreen.batteryPercent - this.batBugAngle) > 1.0f) {
					this.dialMoving = true;
					this.batBugAngle += Easing.approach(this.batBugAngle, ClockFaceScreen.batteryPercent, 1.0f, 240);
				} else {
					this.batBugAngle = ClockFaceScreen.batteryPercent;
				}
			}
			if (Math.abs(indicator - this.indicatorAngle) > 1.0f) {
				this.dialMoving = true;
				this.indicatorAngle += Easing.approach(this.indicatorAngle, indicator, 1.0f, 20);
			} else {
				this.indicatorAngle = indicator;
			}
			if (Math.abs(dateValue - this.dateAngle) >= 0.15f) {
				this.dialMoving = true;
				this.dateAngle += Easing.approach(this.dateAngle, dateValue, 0.15f, 35);
			} else {
				this.dateAngle = dateValue;
			}
			if (Math.abs(weekdayValue - this.weekAngle) >= 0.15f) {
				this.dialMoving = true;
				this.weekAngle += Easing.approach(this.weekAngle, weekdayValue, 0.15f, 35);
			} else {
				this.weekAngle = weekdayValue;
			}
		}
		// Draw order is back to front: background, optional buttons and case, face background,
		// face, tinted highlights, rings, text, moons, hands, battery icon, outer ring, then the
		// overlay buttons.
		this.batch.begin();
		if (ClockFaceScreen.backgroundMode == 1) {
			this.gradientSprite.draw(this.batch);
		} else if (ClockFaceScreen.backgroundMode == 2 && ClockFaceScreen.hasColorPresets) {
			if (ClockFaceScreen.imageSprite != null) {
				ClockFaceScreen.imageSprite.draw(this.batch);
			}
		}
		// Pressed buttons are drawn nearer the center: buttonAX -190.96 times 0.97 gives -185.23.
		if (this.settingsVisible || ClockFaceScreen.showDecorationButtons) {
			if (ClockFaceScreen.case3d) {
				this.batch.draw(this.button3dA, -this.buttonOrigin.originX + this.buttonAX * this.pressScaleA + ClockFaceScreen.offsetX, -this.buttonOrigin.originY + this.buttonAY * this.pressScaleA + ClockFaceScreen.offsetY, this.buttonOrigin.originX, this.buttonOrigin.originY, this.buttonWidth, this.buttonWidth, this.buttonScale, this.buttonScale, 0.0f);
				this.batch.draw(this.button3dB, -this.buttonOrigin.originX + this.buttonBX * this.pressScaleB + ClockFaceScreen.offsetX, -this.buttonOrigin.originY + this.buttonBY * this.pressScaleB + ClockFaceScreen.offsetY, this.buttonOrigin.originX, this.buttonOrigin.originY, this.buttonWidth, this.buttonWidth, this.buttonScale, this.buttonScale, 0.0f);
				this.batch.draw(this.outerRingL3d, -this.faceOrigin.originX + ClockFaceScreen.offsetX, -this.faceOrigin.originY + ClockFaceScreen.offsetY, this.faceOrigin.originX, this.faceOrigin.originY, this.faceWidth, this.faceWidth, this.caseRingScale, this.caseRingScale, 0.0f);
				if (ClockFaceScreen.showDecorationButtons) {
					this.batch.draw(this.fake3dCsd, this.fake3dCsdX + ClockFaceScreen.offsetX, this.fake3dCsdY + ClockFaceScreen.offsetY, this.fake3dCsdW, this.fake3dCsdH);
				}
			} else {
				this.batch.draw(this.buttonL, -this.buttonOrigin.originX + this.buttonAX * this.pressScaleA + ClockFaceScreen.offsetX, -this.buttonOrigin.originY + this.buttonAY * this.pressScaleA + ClockFaceScreen.offsetY, this.buttonOrigin.originX, this.buttonOrigin.originY, this.buttonWidth, this.buttonWidth, this.buttonScale, this.buttonScale, -30.0f);
				this.batch.draw(this.buttonL, -this.buttonOrigin.originX + this.buttonBX * this.pressScaleB + ClockFaceScreen.offsetX, -this.buttonOrigin.originY + this.buttonBY * this.pressScaleB + ClockFaceScreen.offsetY, this.buttonOrigin.originX, this.buttonOrigin.originY, this.buttonWidth, this.buttonWidth, this.buttonScale, this.buttonScale, 30.0f);
				this.batch.draw(this.outerRingL, -this.faceOrigin.originX + ClockFaceScreen.offsetX, -this.faceOrigin.originY + ClockFaceScreen.offsetY, this.faceOrigin.originX, this.faceOrigin.originY, this.faceWidth, this.faceWidth, this.caseRingScale, this.caseRingScale, 0.0f);
				if (ClockFaceScreen.showDecorationButtons) {
					this.batch.draw(this.fakeCsd, this.fakeCsdX + ClockFaceScreen.offsetX, this.fakeCsdY + ClockFaceScreen.offsetY, this.fakeCsdW, this.fakeCsdH);
				}
			}
		}
		// Black background or night mode comes first, then the 3D case, then the plain background.
		if (ClockFaceScreen.blackBackground || ClockFaceScreen.nightMode) {
			this.batch.draw(this.faceBgBlack, -this.faceOrigin.originX + ClockFaceScreen.offsetX, -this.faceOrigin.originY + ClockFaceScreen.offsetY, this.faceOrigin.originX, this.faceOrigin.originY, this.faceWidth, this.faceWidth, this.faceBgScale, this.faceBgScale, 0.0f);
		} else if (ClockFaceScreen.case3d) {
			this.batch.draw(this.faceBg3d, -this.faceOrigin.originX + ClockFaceScreen.offsetX, -this.faceOrigin.originY + ClockFaceScreen.offsetY, this.faceOrigin.originX, this.faceOrigin.originY, this.faceWidth, this.faceWidth, this.faceBgScale, this.faceBgScale, 0.0f);
		} else {
			this.batch.draw(this.faceBgPlain, -this.faceOrigin.originX + ClockFaceScreen.offsetX, -this.faceOrigin.originY + ClockFaceScreen.offsetY, this.faceOrigin.originX, this.faceOrigin.originY, this.faceWidth, this.faceWidth, this.faceBgScale, this.faceBgScale, 0.0f);
		}
		if (!ClockFaceScreen.nightMode) {
			// The batch color here is white, left over from the end of the previous frame, so the
			// face is drawn untinted.
			this.batch.draw(this.faceRegion, -this.faceOrigin.originX + ClockFaceScreen.offsetX, -this.faceOrigin.originY + ClockFaceScreen.offsetY, this.faceOrigin.originX, this.faceOrigin.originY, this.faceWidth, this.faceWidth, ClockFaceScreen.faceScale, ClockFaceScreen.faceScale, 0.0f);
			if (!ClockFaceScreen.noonOnTop) {
				this.batch.draw(this.subdial24Top, -this.faceOrigin.originX + ClockFaceScreen.offsetX, -this.faceOrigin.originY + ClockFaceScreen.offsetY, this.faceOrigin.originX, this.faceOrigin.originY, this.faceWidth, this.faceWidth, ClockFaceScreen.faceScale, ClockFaceScreen.faceScale, 0.0f);
			}
		}
		// Highlights are tinted with faceColor; in night mode the face region that follows is
		// drawn with the same tint, on top.
		this.batch.setColor(ClockFaceScreen.faceColor);
		this.batch.draw(this.faceHilites, -this.faceOrigin.originX + ClockFaceScreen.offsetX, -this.faceOrigin.originY + ClockFaceScreen.offsetY, this.faceOrigin.originX, this.faceOrigin.originY, this.faceWidth, this.faceWidth, ClockFaceScreen.faceScale, ClockFaceScreen.faceScale, 0.0f);
		if (ClockFaceScreen.nightMode) {
			this.batch.draw(this.faceRegion, -this.faceOrigin.originX + ClockFaceScreen.offsetX, -this.faceOrigin.originY + ClockFaceScreen.offsetY, this.faceOrigin.originX, this.faceOrigin.originY, this.faceWidth, this.faceWidth, ClockFaceScreen.faceScale, ClockFaceScreen.faceScale, 0.0f);
			if (!ClockFaceScreen.noonOnTop) {
				this.batch.draw(this.subdial24Top, -this.faceOrigin.originX + ClockFaceScreen.offsetX, -this.faceOrigin.originY + ClockFaceScreen.offsetY, this.faceOrigin.originX, this.faceOrigin.originY, this.faceWidth, this.faceWidth, ClockFaceScreen.faceScale, ClockFaceScreen.faceScale, 0.0f);
			}
		}
		// The highlight ring turns with the weekday ring at 10.285714 degrees per step.
		this.batch.draw(this.dayRingHilites, -this.faceOrigin.originX + ClockFaceScreen.offsetX, -this.faceOrigin.originY + ClockFaceScreen.offsetY, this.faceOrigin.originX, this.faceOrigin.originY, this.faceWidth, this.faceWidth, this.ringScale, this.ringScale, this.weekAngle * this.dayRingStep);
		if (ClockFaceScreen.showDecorationButtons) {
			// This blend scales the pixels beneath by one minus the tinted texel color, which
			// darkens them instead of covering them; the standard alpha blend is restored right
			// after.
			this.batch.setBlendFunction(GL20.GL_ZERO, GL20.GL_ONE_MINUS_SRC_COLOR);
			this.batch.setColor(ClockFaceScreen.invertedColor);
			if (ClockFaceScreen.case3d) {
				this.batch.draw(this.button3dCHilites, -this.buttonOrigin.originX + this.button3dCX + ClockFaceScreen.offsetX, -this.buttonOrigin.originY + this.button3dCY + ClockFaceScreen.offsetY, this.buttonOrigin.originX, this.buttonOrigin.originY, this.buttonWidth, this.buttonWidth, this.buttonRingScale, this.buttonRingScale, 0.0f);
			} else {
				this.batch.draw(this.buttonCHilites, -this.buttonOrigin.originX + this.buttonCX + ClockFaceScreen.offsetX, -this.buttonOrigin.originY + this.buttonCY + ClockFaceScreen.offsetY, this.buttonOrigin.originX, this.buttonOrigin.originY, this.buttonWidth, this.buttonWidth, this.buttonRingScale, this.buttonRingScale, 35.0f);
			}
			this.batch.setBlendFunction(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA);
		}
		// nightModeAlt tints the date rings with faceColor instead of white.
		if (!ClockFaceScreen.nightModeAlt) {
			this.batch.setColor(Color.WHITE);
		} else {
			this.batch.setColor(ClockFaceScreen.faceColor);
		}
		this.batch.draw(this.weekdayRing, -this.faceOrigin.originX + ClockFaceScreen.offsetX, -this.faceOrigin.originY + ClockFaceScreen.offsetY, this.faceOrigin.originX, this.faceOrigin.originY, this.faceWidth, this.faceWidth, this.ringScale, this.ringScale, this.weekAngle * this.dayRingStep);
		// Example: dateAngle 14.25 turns the day ring 14.25 × 10.285714 ≈ 146.6 degrees.
		this.batch.draw(this.days31Ring, -this.faceOrigin.originX + ClockFaceScreen.offsetX, -this.faceOrigin.originY + ClockFaceScreen.offsetY, this.faceOrigin.originX, this.faceOrigin.originY, this.faceWidth, this.faceWidth, this.days31Scale, this.days31Scale, this.dateAngle * this.dayRingStep);
		if (ClockFaceScreen.clockMode == 4) {
			// Example: delta -3.5 gives offsetMinutes |(-3.5 - (-3)) × 60| = 30 and the text
			// "-3h30"; delta 5 gives "+5h". Zone 1 uses 'H' instead of 'h'.
			final int offsetMinutes = (int) Math.abs((ClockFaceScreen.worldTimeDeltas[ClockFaceScreen.worldTimeIndex] - (int) ClockFaceScreen.worldTimeDeltas[ClockFaceScreen.worldTimeIndex]) * this.minutesPerHour);
			ClockFaceScreen.digitalFont.draw(this.batch, String.format(Locale.US, "%s%d%c%s", (ClockFaceScreen.worldTimeDeltas[ClockFaceScreen.worldTimeIndex] >= 0.0f) ? "+" : "", (int) ClockFaceScreen.worldTimeDeltas[ClockFaceScreen.worldTimeIndex], ClockFaceScreen.worldTimeIndex == 0 ? 'h' : 'H', (offsetMinutes != 0) ? Integer.valueOf(offsetMinutes) : ""), -180.0f * ClockFaceScreen.faceScale + ClockFaceScreen.offsetX, -52.0f * ClockFaceScreen.faceScale + ClockFaceScreen.offsetY);
		} else if (this.batteryDigitalShown) {
			try {
				// Exceptions from drawing the battery text are ignored, so the frame goes on.
				ClockFaceScreen.digitalFont.draw(this.batch, this.batteryLabel, -180.0f * ClockFaceScreen.faceScale + ClockFaceScreen.offsetX, -52.0f * ClockFaceScreen.faceScale + ClockFaceScreen.offsetY);
			}
			catch (Exception ex) {}
		}
		for (int i = 0; i < 4; ++i) {
			if (ClockFaceScreen.moonPhaseEnabled && this.moonPhaseDays[i] != -1) {
				// Each icon turns with the date ring, offset by its own day, so it sits at that
				// day's mark.
				this.batch.draw((i < 2) ? ClockFaceScreen.newMoonRegion : ClockFaceScreen.fullMoonRegion, -this.moonOrigin.originX + ClockFaceScreen.offsetX, this.moonOrigin.originY + ClockFaceScreen.offsetY, this.moonOrigin.originX, -this.moonOrigin.originY, this.iconSize, this.iconSize, this.moonScale, this.moonScale, (this.dateAngle - this.moonPhaseDays[i]) * this.dayRingStep);
			}
		}
		// Negative angles turn clockwise: mode 2 gives -144 degrees, and the half-step flag adds
		// 0.25 steps (18 degrees).
		this.batch.draw(this.handModes, this.modesHandX + ClockFaceScreen.offsetX, this.modesHandY + ClockFaceScreen.offsetY, this.modesOrigin.originX, this.modesOrigin.originY, this.modesOrigin.originX * 2, this.modesOrigin.originY * 2, ClockFaceScreen.faceScale, ClockFaceScreen.faceScale, -(this.modeAngle + ((this.halfStepFlag != 0) ? 0.25f : 0.0f)) * this.modeAngleStep);
		// The indicator hand turns 18 degrees per step; alarm on (16) gives -288 degrees.
		this.batch.draw(this.handM24, -this.modesOrigin.originX + ClockFaceScreen.offsetX, this.m24HandY + ClockFaceScreen.offsetY, this.modesOrigin.originX, this.modesOrigin.originY, this.modesOrigin.originX * 2, this.modesOrigin.originY * 2, ClockFaceScreen.faceScale, ClockFaceScreen.faceScale, -this.indicatorAngle * 18.0f);
		// The 24-hour subdial turns 15 degrees per hour: 13.0 gives -195 degrees.
		this.batch.draw(ClockFaceScreen.hourH24Region, this.subdialHandX + ClockFaceScreen.offsetX, this.subdialHandY + ClockFaceScreen.offsetY, this.hourOrigin.originX, this.hourOrigin.originY, this.hourOrigin.originX * 2, this.hourOrigin.originY * 2, ClockFaceScreen.faceScale, ClockFaceScreen.faceScale, -this.subHourAngle * 15.0f);
		// The handM24 region is reused as the subdial minute hand, at 6 degrees per minute around
		// the subdial pivot.
		this.batch.draw(this.handM24, this.subdialHandX + ClockFaceScreen.offsetX, this.subdialHandY + ClockFaceScreen.offsetY, this.hourOrigin.originX, this.hourOrigin.originY, this.hourOrigin.originX * 2, this.hourOrigin.originY * 2, ClockFaceScreen.faceScale, ClockFaceScreen.faceScale, -this.subMinuteAngle * 6.0f);
		// The hour and minute hands use the second hand's box and pivot; the hour hand turns 30
		// degrees per hour.
		this.batch.draw(this.hourHand, -this.secOrigin.originX + ClockFaceScreen.offsetX, -this.secOrigin.originY + ClockFaceScreen.offsetY, this.secOrigin.originX, this.secOrigin.originY, this.secHandWidth, this.secHandHeight, this.baseScale, this.baseScale, -this.hourAngle * 30.0f);
		// The shadow sits 6.4 × faceScale to the right and below, follows the second hand's angle,
		// and is drawn before the minute hand so that hand covers it.
		this.batch.draw(this.handSecShadow, -this.secShadowOrigin.originX + ClockFaceScreen.faceScale * 6.4f + ClockFaceScreen.offsetX, -this.secShadowOrigin.originY - ClockFaceScreen.faceScale * 6.4f + ClockFaceScreen.offsetY, this.secShadowOrigin.originX, this.secShadowOrigin.originY, this.secShadowOrigin.originX * 2.0f, this.secShadowOrigin.originY * 4.0f, this.secShadowScale, this.secShadowScale, -this.secAngle * 6.0f);
		this.batch.draw(this.minuteHand, -this.secOrigin.originX + ClockFaceScreen.offsetX, -this.secOrigin.originY + ClockFaceScreen.offsetY, this.secOrigin.originX, this.secOrigin.originY, this.secHandWidth, this.secHandHeight, this.baseScale, this.baseScale, -this.minAngle * 6.0f);
		this.batch.setColor(ClockFaceScreen.faceColor);
		this.batch.draw(this.handSecWhite, -this.secOrigin.originX + ClockFaceScreen.offsetX, -this.secOrigin.originY + ClockFaceScreen.offsetY, this.secOrigin.originX, this.secOrigin.originY, this.secHandWidth, this.secHandHeight, this.baseScale, this.baseScale, -this.secAngle * 6.0f);
		// When charging the icon is drawn white, otherwise tinted with faceColor; each path leaves
		// the batch white for the next frame. It turns 3 degrees per percent.
		if (this.batteryAnalogShown) {
			if (ClockFaceScreen.batteryCharging) {
				this.batch.setColor(Color.WHITE);
			}
			this.batch.draw(this.batBug, -this.batOrigin.originX + ClockFaceScreen.offsetX, this.batOrigin.originY + ClockFaceScreen.offsetY, this.batOrigin.originX, -this.batOrigin.originY, this.iconSize, this.iconSize, this.batBugScale, this.batBugScale, -this.batBugAngle * 3.0f);
			if (!ClockFaceScreen.batteryCharging) {
				this.batch.setColor(Color.WHITE);
			}
		} else {
			this.batch.setColor(Color.WHITE);
		}
		// The outer ring is drawn after the hands, so it covers their ends.
		if (ClockFaceScreen.case3d) {
			this.batch.draw(this.outerRing3d, -this.faceOrigin.originX + ClockFaceScreen.offsetX, -this.faceOrigin.originY + ClockFaceScreen.offsetY, this.faceOrigin.originX, this.faceOrigin.originY, this.faceWidth, this.faceWidth, this.caseRingScale, this.caseRingScale, 0.0f);
		} else {
			this.batch.draw(this.outerRing, -this.faceOrigin.originX + ClockFaceScreen.offsetX, -this.faceOrigin.originY + ClockFaceScreen.offsetY, this.faceOrigin.originX, this.faceOrigin.originY, this.faceWidth, this.faceWidth, this.caseRingScale, this.caseRingScale, 0.0f);
		}
		// The overlay buttons are hidden in the preview. hideAppIcon skips the app icon for
		// one frame after it is tapped.
		if (!ClockFaceScreen.isPreview && this.settingsVisible) {
			if (this.hideAppIcon) {
				this.hideAppIcon = false;
			} else {
				this.batch.draw(this.btnApp, this.appButtonBounds.getX(), this.appButtonBounds.getY(), this.appButtonBounds.getWidth(), this.appButtonBounds.getHeight());
			}
			this.batch.draw((this.panMode ? this.btnSpOn : this.btnSp), this.upperPanToggleBounds.getX(), this.upperPanToggleBounds.getY(), this.upperPanToggleBounds.getWidth(), this.upperPanToggleBounds.getHeight());
			this.batch.draw((this.panMode ? this.btnSpOn : this.btnSp), this.lowerPanToggleBounds.getX(), this.lowerPanToggleBounds.getY(), this.lowerPanToggleBounds.getWidth(), this.upperPanToggleBounds.getHeight());
			this.batch.draw(this.btnLwpSettings, this.settingsButtonBounds.getX(), this.settingsButtonBounds.getY(), this.settingsButtonBounds.getWidth(), this.settingsButtonBounds.getHeight());
		}
		this.batch.end();
		// Eases the pressed side buttons back to full size
		if (this.pressAnimating) {
			if (this.pressScaleA <= 0.999f) {
				this.pressScaleA += this.zoomStep;
			} else if (this.pressScaleB <= 0.999f) {
				this.pressScaleB += this.zoomStep;
			} else {
				this.pressAnimating = false;
			}
		}
		// The next frame's sleep uses this rate: 40 fps while anything moves or is touched,
		// otherwise 5.
		this.currentFps = (this.dialMoving || this.touchPressed || this.pressAnimating || this.touchFrames > 0) ? this.activeFps : this.baseFps;
	}

	@Override
	public void resize(final int width, final int height) {
		// A resize rebuilds the stage, the virtual size and the camera.
		this.updateViewport();
	}

	@Override
	public void resume() {
		// With instantHands, the hands jump to the current time after a resume instead of sweeping
		// there.
		if (ClockFaceScreen.instantHands) {
			this.snapNextFrame = true;
		}
		// The offset and moon regions are refreshed because the time zone, DST or night mode may
		// have changed while paused, and this screen takes back input.
		this.utcOffsetHours = -(Calendar.getInstance().get(Calendar.ZONE_OFFSET) + Calendar.getInstance().get(Calendar.DST_OFFSET)) / 3.6E6f;
		updateMoonRegions();
		Gdx.input.setInputProcessor(this.inputMux);
	}

	@Override
	public void show() {
	}

	/**
	 * A sprite whose four corners can carry different colors, used for the gradient background.
	 */
	private class GradientSprite extends Sprite {
		private GradientSprite(final TextureRegion region) {
			this.setRegion(region);
		}

		private void setGradientColors(final Color color, final Color color2, final boolean swapped) {
			// Each Sprite vertex holds five floats (x, y, color, u, v), so the colors sit at
			// indices 2, 7, 12 and 17 for the bottom-left, top-left, top-right and bottom-right
			// corners. Unswapped gives color at the top and color2 at the bottom; swapped gives
			// color on the left and color2 on the right.
			final float[] vertices = this.getVertices();
			final float floatBits = color.toFloatBits();
			final float floatBits2 = color2.toFloatBits();
			vertices[2] = (swapped ? floatBits : floatBits2);
			vertices[7] = floatBits;
			vertices[12] = (swapped ? floatBits2 : floatBits);
			vertices[17] = floatBits2;
		}
	}

	/**
	 * Callbacks reached from taps on the app and settings overlay buttons; setActionListener
	 * installs one.
	 */
	public interface WallpaperListener {
		void openSettings();

		void openApp();
	}

	/**
	 * Pivot point in region pixels for a rotated draw.
	 */
	class PivotPoint {
		private int originX;
		private int originY;

		private PivotPoint(final int originX, final int originY) {
			this.originX = originX;
			this.originY = originY;
		}
	}

	public class GestureHandler implements GestureDetector.GestureListener {
		@Override
		public boolean fling(final float velocityX, final float velocityY, final int button) {
			return false;
		}

		@Override
		public boolean longPress(final float x, final float y) {
			return false;
		}

		@Override
		public boolean pan(final float x, final float y, float deltaX, float deltaY) {
			// A drag that began on a pan toggle turns on pan mode.
			if (ClockFaceScreen.this.dragArmed) {
				ClockFaceScreen.this.panMode = true;
			}
			// Screen y grows downward while camera y grows upward, so deltaY is subtracted; both
			// deltas are halved, so a 40 px drag moves the face 20 units. The layout is rebuilt so
			// the hit rectangles follow.
			if (ClockFaceScreen.this.panMode || ClockFaceScreen.isPreview) {
				ClockFaceScreen.offsetY -= deltaY / 2.0f;
				ClockFaceScreen.offsetX += deltaX / 2.0f;
				updateScaledLayout();
				ClockFaceScreen.this.lastPanMs = System.currentTimeMillis();
			}
			return false;
		}

		@Override
		public boolean panStop(final float x, final float y, final int pointer, final int button) {
			return false;
		}

		@Override
		public boolean pinch(final Vector2 initialPointer1, final Vector2 initialPointer2, final Vector2 pointer1, final Vector2 pointer2) {
			if (ClockFaceScreen.this.panMode || ClockFaceScreen.isPreview) {
				// Example: saved scale 0.62 with the fingers moving from 200 to 300 px apart gives
				// 0.93. The result is clamped to 0.1 to 1.8.
				ClockFaceScreen.faceScale = ClockFaceScreen.this.savedFaceScale * (pointer1.dst(pointer2) / initialPointer1.dst(initialPointer2));
				if (ClockFaceScreen.faceScale < ClockFaceScreen.this.minScale) {
					ClockFaceScreen.faceScale = ClockFaceScreen.this.minScale;
				} else if (ClockFaceScreen.faceScale > ClockFaceScreen.this.maxScale) {
					ClockFaceScreen.faceScale = ClockFaceScreen.this.maxScale;
				}
				updateScaledLayout();
				ClockFaceScreen.this.lastPanMs = System.currentTimeMillis();
			}
			return false;
		}

		@Override
		public void pinchStop() {
		}

		@Override
		public boolean tap(final float x, final float y, final int count, final int button) {
			// Screen coordinates are unprojected into camera space, where (0,0) is the screen
			// center, to match the hit rectangles.
			final Vector3 touchPoint = new Vector3();
			touchPoint.set(x, y, 0.0f);
			ClockFaceScreen.this.camera.unproject(touchPoint);
			if (ClockFaceScreen.this.settingsVisible) {
				// The first rectangle that matches wins, and only while the settings buttons are
				// visible.
				if (ClockFaceScreen.isPointInside(ClockFaceScreen.this.stepForwardBounds, touchPoint.x, touchPoint.y)) {
					ClockFaceScreen.this.stepForward();
				} else if (ClockFaceScreen.isPointInside(ClockFaceScreen.this.stepBackwardBounds, touchPoint.x, touchPoint.y)) {
					ClockFaceScreen.this.stepBackward();
				} else if (ClockFaceScreen.isPointInside(ClockFaceScreen.this.appButtonBounds, touchPoint.x, touchPoint.y)) {
					ClockFaceScreen.this.panMode = false;
					ClockFaceScreen.this.hideAppIcon = true;
					// Leaves pan mode and hides the app icon for one frame before asking the
					// listener to open the app.
					ClockFaceScreen.getActionListener().openApp();
				} else if (ClockFaceScreen.isPointInside(ClockFaceScreen.this.upperPanToggleBounds, touchPoint.x, touchPoint.y)) {
					ClockFaceScreen.this.panMode = !ClockFaceScreen.this.panMode;
					if (ClockFaceScreen.this.panMode) {
						ClockFaceScreen.this.lastPanMs = System.currentTimeMillis();
					} else {
						ClockFaceScreen.this.lastTapMs = System.currentTimeMillis();
					}
				} else if (ClockFaceScreen.isPointInside(ClockFaceScreen.this.lowerPanToggleBounds, touchPoint.x, touchPoint.y)) {
					ClockFaceScreen.this.panMode = !ClockFaceScreen.this.panMode;
					if (ClockFaceScreen.this.panMode) {
						ClockFaceScreen.this.lastPanMs = System.currentTimeMillis();
					} else {
						ClockFaceScreen.this.lastTapMs = System.currentTimeMillis();
					}
				} else if (ClockFaceScreen.isPointInside(ClockFaceScreen.this.settingsButtonBounds, touchPoint.x, touchPoint.y)) {
					ClockFaceScreen.getActionListener().openSettings();
				}
			}
			// A tap near the dial center toggles the settings buttons
			if (ClockFaceScreen.interactive && !ClockFaceScreen.isPreview && Math.sqrt((touchPoint.x - ClockFaceScreen.offsetX) * (touchPoint.x - ClockFaceScreen.offsetX) + (touchPoint.y - ClockFaceScreen.offsetY) * (touchPoint.y - ClockFaceScreen.offsetY)) < 35.0) {
				ClockFaceScreen.this.settingsVisible = !ClockFaceScreen.this.settingsVisible;
				if (ClockFaceScreen.this.settingsVisible) {
					ClockFaceScreen.this.lastTapMs = System.currentTimeMillis();
				} else {
					ClockFaceScreen.this.panMode = false;
				}
			}
			return false;
		}

		@Override
		public boolean touchDown(final float x, final float y, final int pointer, final int button) {
			// Any touch raises the frame rate until touchUp.
			ClockFaceScreen.this.touchPressed = true;
			if (ClockFaceScreen.this.settingsVisible) {
				final Vector3 touchPoint = new Vector3();
				touchPoint.set(x, y, 0.0f);
				ClockFaceScreen.this.camera.unproject(touchPoint);
				// Press feedback for the step buttons, and arming a drag on either pan toggle.
				if (ClockFaceScreen.isPointInside(ClockFaceScreen.this.stepForwardBounds, touchPoint.x, touchPoint.y)) {
					ClockFaceScreen.this.pressScaleA = ClockFaceScreen.this.zoomTarget;
				} else if (ClockFaceScreen.isPointInside(ClockFaceScreen.this.stepBackwardBounds, touchPoint.x, touchPoint.y)) {
					ClockFaceScreen.this.pressScaleB = ClockFaceScreen.this.zoomTarget;
				} else if (ClockFaceScreen.isPointInside(ClockFaceScreen.this.upperPanToggleBounds, touchPoint.x, touchPoint.y)) {
					ClockFaceScreen.this.dragArmed = true;
				} else if (ClockFaceScreen.isPointInside(ClockFaceScreen.this.lowerPanToggleBounds, touchPoint.x, touchPoint.y)) {
					ClockFaceScreen.this.dragArmed = true;
				}
			}
			return false;
		}

		@Override
		public boolean zoom(final float initialDistance, final float distance) {
			return false;
		}
	}

	/**
	 * Only touchUp does work: it ends press and drag state and saves the position.
	 */
	public class TouchInputHandler implements InputProcessor {
		@Override
		public boolean keyDown(final int keycode) {
			return false;
		}

		@Override
		public boolean keyTyped(final char character) {
			return false;
		}

		@Override
		public boolean keyUp(final int keycode) {
			return false;
		}

		@Override
		public boolean mouseMoved(final int screenX, final int screenY) {
			return false;
		}

		@Override
		public boolean scrolled(final float amountX, final float amountY) {
			return false;
		}

		@Override
		public boolean touchCancelled(final int screenX, final int screenY, final int pointer, final int button) {
			return false;
		}

		@Override
		public boolean touchDown(final int screenX, final int screenY, final int pointer, final int button) {
			return false;
		}

		@Override
		public boolean touchDragged(final int screenX, final int screenY, final int pointer) {
			return false;
		}

		@Override
		public boolean touchUp(final int screenX, final int screenY, final int pointer, final int button) {
			// Starts the buttons' return animation and clears the touch state. In pan mode or
			// preview it saves position and scale and makes the current scale the baseline for the
			// next pinch.
			pressAnimating = true;
			touchFrames = 0;
			if (panMode || isPreview) {
				savePositionPreferences();
				savedFaceScale = faceScale;
			}
			dragArmed = false;
			touchPressed = false;
			return false;
		}
	}
}
