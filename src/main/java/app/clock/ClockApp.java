/*
 * Runs an analog chronograph clock on libGDX whose five dial buttons and centre menu switch
 * between local time with calendar and sun views, stopwatch, countdown, alarm and world time or
 * compass. InputHandler turns raw touches and keys into pressedKey letters and a few immediate
 * actions. TapListener dispatches completed taps to the button, hub and menu rectangles. render()
 * turns held keys into long presses and auto-repeat, computes a target for every hand from the
 * current mode, eases the shown hands toward it and draws the dial. Most state lives in static
 * fields that the platform side reads and writes through PlatformBridge, dispatchCommand and
 * applyStartMode; readConfig, writeConfig and saveTimers persist it in libGDX Preferences, and
 * setPlatformBridge must run before create(), whose readConfig already calls the bridge.
 */
package app.clock;

import anim.Easing;
import astro.AstroUtil;
import com.badlogic.gdx.ApplicationListener;
import com.badlogic.gdx.Game;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.Texture.TextureFilter;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.input.GestureDetector;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.viewport.ExtendViewport;
import com.luckycatlabs.sunrisesunset.SunriseSunsetCalculator;
import com.luckycatlabs.sunrisesunset.dto.Location;
import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * render() is overridden without calling super.render(), so the Game screen mechanism is not used
 * and this class draws every frame itself.
 */
public class ClockApp extends Game implements ApplicationListener {

    /**
     * Platform bridge interface — allows shared-src code to call back into
     * platform-specific Activity code without direct Android imports.
     */
    public interface PlatformBridge {
        /**
         * dispatchCommand(4) sends notifyState here while notificationOn is set and 0 otherwise;
         * keyDown and render() also call it with enabled false and fixed codes.
         */
        void updateNotification(boolean enabled, int mode);

        void stopRinging();

        void askExactAlarmPermission();

        void showBanner(boolean show);

        void showLongPressHint();

        void showOptionsMenu();

        /**
         * fetchNews passes, in this order, the chosen message text, the response's fl field, its
         * ty field and its lnk field. On a failed manual request it passes an empty text, "-1",
         * "OFFL" or "404" and an empty link. The last flag is true only for typeCode 1.
         */
        void showDialog(String message, String version, String link, String url, boolean showNoMessage);

        void showMessage(String text, boolean longDuration);

        boolean isLiveWallpaperSet();

        boolean canScheduleExactAlarms();

        void askOverlayPermission();

        void finishApp();

        void askNotificationPermission();

        void openSettings();

        /**
         * Treated as a percentage: the battery hand turns 3° per unit, the battery view puts the
         * second hand at half of it, and a level of 20 or less makes the battery hand blink unless
         * charging.
         */
        float getBatteryLevel();

        /**
         * Called on touch-down of the AL label on the preset page with true, and of the CD label
         * with false.
         */
        void confirmRestoreDefaults(boolean alarms);

        /**
         * Called with true after a night-mode change and with false after a colour preset change.
         */
        void syncWear(boolean withNightMode);

        /**
         * readConfig calls this after the preset slots are loaded and before the texture variant
         * flags are read.
         */
        void loadSettings();

        /**
         * updateState passes 1 for the alarm or 2 for the countdown, the delay in ms or -1 when
         * none was computed, the notification mode 0 to 4 while notifications are on and 0
         * otherwise, and whether an existing schedule is replaced.
         */
        void scheduleAlarm(int requestId, long delayMs, int mode, boolean overwrite);

        /**
         * Callers that keep the screen on for editing, keep-awake mode or the refresh timer only
         * change it while screenTimerMinutes is 0, so the screen timer's own setting is not
         * overridden by them.
         */
        void setKeepScreenOn(boolean on);

        void savePreferences();

        /**
         * The menu calls this with 1.
         */
        void showPage(int page);

        /**
         * Receives hideStatusBar through applyStatusBar.
         */
        void setFullScreen(boolean on);
    }

    /**
     * Integer point for region centres and pivots; create() fills most of them by integer division
     * of region sizes, so odd sizes round down.
     */
    private class Coordinates {
        private int x;
        private int y;

        Coordinates() {
            this(0, 0);
        }

        Coordinates(int x, int y) {
            this.x = x;
            this.y = y;
        }
    }

    /**
     * create() calls onFinished once near its end, after the input processors are installed and
     * before the refresh timer starts.
     */
    public interface Callback {
        void onFinished();
    }

    /**
     * Scale of the whole dial: 0.7853 in watch mode, 0.64 for the 3D case and 0.62 otherwise,
     * times 1.0824 or 1.1715 at zoom levels 1 and 2. layoutElements derives every position and
     * touch area from it.
     */
    private static float dialScale;
    private static float dialZoom;
    public static long alarmTimeMillis;
    public static boolean alarmRinging;
    private static boolean initialized;
    private static boolean paused;
    public static boolean chronoRunning;
    public static int faceStyle;
    public static boolean timerRunning;
    public static boolean timerFinished;
    public static int handStyle;
    public static String cityName = "";
    private static boolean firstFrameDrawn;
    public static String countryName = "";
    public static boolean squareScreen;
    /**
     * Set by setPlatformBridge and read only through platform(); it is null until then, so every
     * path that reaches platform() needs it set first.
     */
    private static PlatformBridge platform;
    public static String timeZoneId = "";
    public static boolean hourlyChimeOn;
    public static int dateFormatIndex;
    public static boolean alarmSoundOn;
    private static boolean tickSoundOn;
    private static long lastTickMillis;
    public static boolean vibrateOnAlarm;
    private static boolean vibrationOn;
    public static int themeIndex;
    public static boolean showSeconds;
    private static boolean screenAlwaysOn;
    public static boolean showDate;
    private static boolean hourlyChime;
    public static boolean showWeekday;
    private static boolean detectWatchMode;
    public static boolean moonPhases;
    public static int activeMode;
    public static boolean analogBattery;
    public static int utcOffsetHours = -5;
    public static boolean nightModeOn;
    public static int brightness;
    public static boolean autoNightMode;
    private static float touchStartX;
    public static boolean lumeOn;
    private static float touchStartY;
    public static boolean tickingSoundOn;
    public static boolean accelEnabled;
    public static boolean sweepSeconds;
    public static boolean showTachymeter;
    public static boolean showCompass;
    public static int alarmSoundIndex;
    public static boolean worldTimeOn;
    public static boolean dstActive;
    public static int alarmVolume;
    public static long savedChronoStart;
    public static boolean weekStartsMonday;
    private static TextureRegion dialFaceRegion;
    public static int weatherDataMode;
    public static boolean watchMode;
    private static TextureRegion dialShadowRegion;
    public static boolean dateChanged;
    public static boolean settingsOpen;
    private static TextureRegion hourHandRegion;
    public static String versionName;
    public static boolean helpOpen;
    private static TextureRegion minuteHandRegion;
    public static boolean aboutOpen;
    private static TextureRegion secondHandRegion;
    public static boolean calendarOpen;
    private static TextureRegion hourHandShadowRegion;
    public static boolean lockedMode;
    private static TextureRegion minuteHandShadowRegion;
    private static boolean screenshotPending;
    private static TextureRegion secondHandShadowRegion;
    public static int chronoLapCount;
    private static TextureRegion centerCapRegion;
    public static int timerPreset;
    public static boolean buttonsHidden;
    private static TextureRegion bezelRegion;
    public static boolean landscapeAllowed;
    public static boolean fullScreen;
    private static TextureRegion crownRegion;
    private static boolean dragging;
    private static TextureRegion dateWindowRegion;
    private static TextureRegion dayWindowRegion;
    private static TextureRegion subdialRegion;
    private static TextureRegion subdialHandRegion;
    private static BitmapFont largeFont;
    private static TextureRegion alarmHandRegion;
    public static long savedChronoElapsed;
    private static TextureRegion lumeFaceRegion;
    public static long savedTimerStart;
    private static BitmapFont smallFont;
    private static TextureRegion lumeHourHandRegion;
    private static BitmapFont labelFont;
    private static TextureRegion lumeMinuteHandRegion;
    private static BitmapFont digitFont;
    private static TextureRegion lumeSecondHandRegion;
    public static long savedTimerRemaining;
    private static int fontSize;
    private static TextureRegion batteryRegion;
    private static Label statusLabel;
    private static TextureRegion pusherRegion;
    private static Label hintLabel;
    private static float verticalOffset;
    private static float horizontalOffset;
    private static Preferences prefs;
    /**
     * World-time offsets in hours for zones 0 and 1, chosen by worldTimeIndex. applyScroll changes
     * them by 1 or 0.25 and keeps them within -12 to 14; a fraction is shown as minutes.
     */
    public static float[] zoneOffsets = {0.0F, 0.0F};
    public static int zoneIndex = 0;
    /**
     * Two weather cities chosen by cityIndex. A name starting with a digit is sent to the weather
     * service as a city id, any other as a name, and an empty entry disables fetching for that
     * slot.
     */
    public static String[] cityNames = new String[2];
    public static String[] zoneNames = new String[2];
    public static int cityIndex = 0;
    public static float[] latitudes = new float[2];
    public static float[] longitudes = new float[2];
    public static long lastSaveMillis = 0L;
    /**
     * Theme colour, changed in place by setThemeColor from an ARGB8888 preset; render() tints the
     * face layers, hands and fonts with it.
     */
    private static Color colorNormal = Color.valueOf("00000000");
    /**
     * RGB inverse of colorNormal. render() draws the button highlights with it under a blend that
     * multiplies the background by one minus this colour, which is colorNormal again.
     */
    private static Color colorHighlight = Color.valueOf("00000000");
    /**
     * Default theme colours as ARGB8888 ints; readConfig copies them into presets when no saved
     * value exists.
     */
    public static final int[] DEFAULT_PRESET_COLORS = {-20480, -53200, -12714179, -16725761, -35584};
    /**
     * One entry for each entry in DEFAULT_PRESET_COLORS, five in all.
     */
    public static int[] colorSlots = new int[5];
    public static boolean screenshotRequested = false;
    public static float accelX = 0.0F;
    public static float accelY = 0.0F;
    public static float accelZ = 0.0F;
    public static boolean alarmSnoozed = false;
    public static boolean countdownRunning = false;
    public static int countdownSeconds = 300;
    public static float countdownSecondHand = 0.0F;
    public static float countdownMinuteHand = 0.0F;
    public static float countdownHourHand = 0.0F;
    public static long lastBatteryCheckMillis = 0L;
    private static int frameCount = 0;
    public static boolean countdownFinished = false;
    public static int snoozeCount = 0;
    public static int displayHours = 12;
    public static int stepGoal = 50000;
    public static String statusMessage = "";
    public static String errorMessage = "";
    public static int initialRotation = 0;
    public static boolean stopwatchPaused = false;
    private static int zoomLevel = 0;
    static boolean configLoaded = false;
    private static int animationFrame = 0;
    public static int launchCount = 0;
    private static int saveCounter = 0;
    public static boolean digitalBattery;
    public static boolean gradualVolume;
    public static boolean fahrenheit;
    public static boolean stopwatchOnClock;
    /**
     * Requests posted from outside and consumed by render(): listAction 1 or 2 restores every alarm
     * or countdown preset to its default, powerChanged reports a change of the power supply.
     */
    public static int listAction;
    public static boolean powerChanged;
    /**
     * How long an alarm rings at most, in ms; the alarm receiver caps its wake lock and sound with it.
     */
    public static int ringLimitMillis = 50000;
    /**
     * dateTarget and weekdayTarget are the positions render() computes for the 35-step date ring
     * and the weekday disc; shownDate and shownWeekday ease toward them and are what is drawn.
     */
    private float dateTarget;
    private float weekdayTarget;
    private float shownDate;
    private float shownWeekday;
    private TextureRegion backgroundRegion;
    private float hourAngle;
    private Timer refreshTimer;
    private Rectangle bezelBounds;
    private TextureRegion nightBackgroundRegion;
    private float minuteAngle;
    private boolean longPress;
    private Rectangle dateBounds;
    private TextureRegion dayPlateRegion;
    private float secondAngle;
    private int selectedButton;
    private Rectangle batteryBounds;
    private long lastBatteryMillis;
    private TextureRegion nightPlateRegion;
    private float chronoSecondAngle;
    private Rectangle menuBounds;
    private long lastChimeMillis;
    private TextureRegion tickRingRegion;
    private float chronoMinuteAngle;
    private Rectangle settingsBounds;
    private TextureRegion hourMarkerRegion;
    private float chronoHourAngle;
    private boolean dragActive;
    private Rectangle helpBounds;
    private ScheduledExecutorService scheduler;
    private TextureRegion minuteMarkerRegion;
    private float timerAngle;
    private boolean bezelDragging;
    private Rectangle aboutBounds;
    private Stage stage;
    private TextureRegion logoRegion;
    private float alarmAngle;
    private float touchX;
    private Rectangle closeBounds;
    private Table buttonTable;
    private TextureRegion moonPhaseRegion;
    private float dayAngle;
    private float touchY;
    private Rectangle backBounds;
    private InputHandler inputHandler;
    private TextureRegion moonMaskRegion;
    private float dateAngle;
    boolean menuVisible;
    private Rectangle nextBounds;
    private TapListener tapListener;
    private TextureRegion sunRegion;
    private float weekdayAngle;
    private Rectangle previousBounds;
    private InputMultiplexer inputMultiplexer;
    private TextureRegion compassRegion;
    private float monthAngle;
    private Rectangle shareBounds;
    private InputMultiplexer menuInputMultiplexer;
    private TextureRegion compassNeedleRegion;
    private float moonAngle;
    private Rectangle lockBounds;
    private TextureRegion tachymeterRegion;
    private float worldTimeAngle;
    private boolean helpVisible;
    private TextureRegion chronoHandRegion;
    private float compassAngle;
    private long alarmStartMillis;
    private TextureRegion chronoMinuteHandRegion;
    private float bezelAngle;
    private long alarmStopMillis;
    private boolean aboutVisible;
    private TextureRegion chronoHourHandRegion;
    private float dayNightAngle;
    private boolean calendarVisible;
    private TextureRegion timerHandRegion;
    private float batteryAngle;
    private Rectangle crownBounds;
    private TextureRegion worldTimeHandRegion;
    private float subdialAngle;
    private boolean alarmEditing;
    private TextureRegion dayNightDiscRegion;
    private float smoothSecondAngle;
    private boolean timerEditing;
    private TextureRegion weekdayRingRegion;
    private float prevHourAngle;
    private TextureRegion monthRingRegion;
    private float prevMinuteAngle;
    private Calendar alarmCalendar;
    private TextureRegion yearRingRegion;
    private float prevSecondAngle;
    private long lastCalendarMillis;
    private TextureRegion lapMarkerRegion;
    private float targetBezelAngle;
    private long lastLocationMillis;
    private TextureRegion alarmIndicatorRegion;
    private float bezelVelocity;
    private int currentPage;
    private TextureRegion alarmOffRegion;
    private float crownAngle;
    private boolean created;
    private TextureRegion batteryFrameRegion;
    private float faceScale;
    private float dragDistance;
    private TextureRegion batteryFillRegion;
    private float handScale;
    private Timer blinkTimer;
    private Sound tickSound;
    private float buttonScale;
    private long lastFrameMillis;
    private Sound alarmSound;
    private float fontScale;
    private TextureAtlas atlas;
    private Sound beepSound;
    private float iconScale;
    boolean buttonsDirty;
    private Texture backgroundTexture;
    private SpriteBatch batch;
    private long touchDownMillis;
    private boolean watchModeChanged;
    private OrthographicCamera camera;
    private float subdialScale;
    private TextureRegion frameRegion;
    private int worldWidth;
    private float dateScale;
    private boolean soundLoaded;
    private int worldHeight;
    private float moonScale;
    private boolean assetsLoaded;
    private long lastInteractionMillis;
    private long sunriseSeconds;
    private TextureRegion buttonUpRegion;
    private long sunsetSeconds;
    boolean weekNumberShown;
    private TextureRegion buttonDownRegion;
    private String dayLengthText;
    boolean batteryShown;
    private TextureRegion buttonTopLeftRegion;
    private long lastBlinkMillis;
    private TextureRegion buttonTopRightRegion;
    private long lastRepeatMillis;
    private TextureRegion buttonBottomLeftRegion;
    private boolean secondsHidden;
    private TextureRegion buttonBottomRightRegion;
    private TextureRegion buttonPressedRegion;
    private long chronoStartMillis;
    private TextureRegion settingsIconRegion;
    private long chronoPausedMillis;
    private int menuIndex;
    private TextureRegion menuIconRegion;
    private int insetLeft;
    private long timerStartMillis;
    private TextureRegion closeIconRegion;
    private int insetTop;
    private long timerPausedMillis;
    private boolean blinkOn;
    private TextureRegion backIconRegion;
    private int insetRight;
    private boolean resizePending;
    private TextureRegion shareIconRegion;
    private int insetBottom;
    private Rectangle topLeftButtonBounds;
    private TextureRegion helpIconRegion;
    private float dialX;
    private Rectangle topRightButtonBounds;
    private TextureRegion lockIconRegion;
    private float dialY;
    private boolean secondAlarmPage;
    private Rectangle bottomLeftButtonBounds;
    private TextureRegion soundIconRegion;
    private float dialWidth;
    private boolean touchDown;
    private Rectangle bottomRightButtonBounds;
    private TextureRegion muteIconRegion;
    private float dialHeight;
    private Rectangle dialBounds;
    private boolean paused2 = false;
    private boolean disposed = false;
    private TextureRegion[] dotRegions = new TextureRegion[2];
    private TextureRegion[] digitRegions = new TextureRegion[2];
    private Coordinates hourHandOrigin = new Coordinates();
    private Coordinates minuteHandOrigin = new Coordinates();
    private Coordinates secondHandOrigin = new Coordinates();
    private Coordinates chronoHandOrigin = new Coordinates();
    private Coordinates timerHandOrigin = new Coordinates();
    private Coordinates alarmHandOrigin = new Coordinates();
    private Coordinates dateOrigin = new Coordinates();
    private Coordinates batteryOrigin = new Coordinates();
    private Coordinates moonOrigin = new Coordinates();
    private float hourHandAlpha = 1.0F;
    private float minuteHandAlpha = 1.0F;
    private float secondHandAlpha = 1.0F;
    private float chronoAlpha = 1.0F;
    private float overlayAlpha = 1.0F;
    private double smoothedAngle = 0.0;
    private char lastDigit = '0';
    private boolean flingActive = false;
    private boolean pinchActive = false;
    private float dialRadius = 400.0F;
    private float bezelOffset = 0.0F;
    private String dateText = "";
    String[] dateFormatNames = {"Auto", "ISO-8601", "US"};
    private int[] buttonStates = new int[4];
    private Calendar calendar = Calendar.getInstance();
    private float swipeStartX = 0.0F;
    private float swipeStartY = 0.0F;
    private float swipeDeltaX = 0.0F;
    private float swipeDeltaY = 0.0F;
    private float swipeVelocity = 0.0F;
    private float snapAngle = 15.0F;
    private float dragThreshold = 3.0F;
    private float bezelStartAngle = 0.0F;
    private float bezelDragAngle = 0.0F;
    private int pressedButton = 0;
    private int selectedAlarm = -1;
    private float lastTouchX = 0.0F;
    private float lastTouchY = 0.0F;
    private int holdTicks = 0;
    private String timeText = "";
    private final String emptyTime = "--:--";
    private String weekdayText = "";
    private String monthText = "";
    private int editField = 0;
    private int editStep = 0;
    private final int editRepeatDelay = 5;
    Color defaultColor = new Color(-1482184705);
    private int repeatDelay = 5;
    private int repeatCounter = 0;
    private boolean editing = false;
    private boolean portrait = true;
    private boolean lastPortrait = true;
    private boolean viewportDirty = true;
    private boolean redrawNeeded = true;
    private int alarmSlot = 0;
    private int timerSlot = 0;
    private int editHour = 0;
    private int editMinute = 0;
    private int editSecond = 0;
    private final int ticksPerTurn = 600;
    private final int lastTickIndex = 599;
    private float blinkPhase = 0.0F;
    private final int[] blinkSequence = {1, 2, 3, 4, 5, 4, 3, 2, 1, 0, 1, 2, 3, 4, 5, 4, 3, 2, 1, 0, 1};
    private boolean fadeIn = false;
    private boolean fadeOut = false;
    private float batteryX = 0.0F;
    private float batteryY = 0.0F;
    private float batteryWidth = 0.0F;
    private float batteryHeight = 0.0F;
    String toastText = "";
    private final int idleTimeoutMillis = 300000;
    private boolean idle = false;
    private int backlightMillis = 30000;
    private int pendingAlarm = -1;
    private int swipeDirection = 0;
    private int scrollOffset = 0;
    private int helpPage = 0;
    private int aboutClicks = 0;
    private float textSize = 72.0F;
    int dialStyle = 0;
    /**
     * Copies initialRotation when the instance is built; a later change of the static is not seen
     * here.
     */
    private float rotation = initialRotation;
    final int gridRows = 3;
    final int gridColumns = 4;
    private int longPressCount = 0;
    private boolean confirmReset = false;
    private boolean exiting = false;
    private String helpTitle = "";
    private String helpBody = "";
    private String aboutTitle = "";
    private String aboutBody = "";
    private String chronoText = "";
    private String timerText = "";
    private String alarmText = "";
    private String batteryText = "";
    private String weekText = "";
    private String zoneText = "";
    private String versionText = "";
    private String[] buttonLabelsTop = new String[]{"", "START/STOP", "START/STOP", "AL ON/OFF", ""};
    private String[] buttonLabelsMid = new String[]{"CALENDAR", "", "SET", "SET", "SET"};
    private String[] buttonLabelsBottom = new String[]{"BAT LEVEL (HOLD)", "RESET", "RESET", "", ""};
    /**
     * accelEnabled is read once when the instance is built, so this label does not follow later
     * changes of it.
     */
    private String[] buttonLabelsLong = new String[]{"LONG: WEEK #", "", "LONG: 5 / 10 MIN", "LONG: NOW +2M/8H", accelEnabled ? "LONG: TOGGLE WT" : ""};
    private String modeTitle = "";
    private String modeHint = "";
    private String upperHint = "";
    private String lowerHint = "";
    private String leftHint = "";
    private String rightHint = "";
    private String centerHint = "";
    private String[] monthNames = {
            "January", "February", "March", "April", "May", "June",
            "July", "August", "September", "October", "November", "December"
    };
    /**
     * Eight preset slots: 0 to 5 hold user alarm times, while refreshAlarmButtons fills 6 and 7
     * from sunrise and sunset. Only presetCount slots are read and written, so without
     * accelEnabled just 0 and 1 are used.
     */
    private int[] alarmHours = new int[8];
    private int[] alarmMinutes = new int[8];
    private int[] defaultAlarmHours = new int[8];
    private int[] defaultAlarmMinutes = new int[8];
    /**
     * Countdown preset lengths in seconds for the same eight slots; none of them is reserved.
     */
    private int[] durationSeconds = new int[8];
    private int[] defaultDurationSeconds = new int[8];
    /**
     * Four rows reused for both pages; a row's slot is its index plus 4 when secondAlarmPage is
     * set.
     */
    private TextButton[] alarmButtons = new TextButton[4];
    private TextButton[] durationButtons = new TextButton[4];
    private Label[] indexLabels = new Label[4];
    private long pressStartMillis = 0L;
    private long releaseMillis = 0L;
    private int notificationId = 0;
    private int notificationCount = 0;
    private Callback exitCallback;

    public ClockApp(Callback callbackArg) {
        exitCallback = callbackArg;
    }

    /**
     * Rewrites text and colour of every visible preset row for the current page. A value equal to
     * its default is drawn in defaultColor and a changed one in white, and the index label shows
     * the 1-based slot, so row 2 of the second page reads 7.
     */
    private void refreshAlarmButtons() {
        // Without accelEnabled create() built only rows 0 and 1, so the loop stops at 2 there.
        for (int button = 0; button < (accelEnabled ? 4 : 2); button++) {
            int slot = (secondAlarmPage ? 4 : 0) + button;
            // Only slots 0 to 5 hold stored times; 6 and 7 take the branch below and follow the
            // sun.
            if (slot < 6) {
                alarmButtons[button].getLabel().setColor(
                        alarmHours[slot] == defaultAlarmHours[slot] && alarmMinutes[slot] == defaultAlarmMinutes[slot]
                                ? defaultColor : Color.WHITE);
                alarmButtons[button].setText(formatTime(alarmHours[slot], alarmMinutes[slot], timeMode));
            } else {
                // sunriseSeconds and sunsetSeconds are epoch seconds, so the clock is
                // divided by 1000 before comparing. Once the earlier of the two events has passed,
                // both are fetched again before this slot is drawn.
                if (weatherDataMode > 0 && Math.min(sunriseSeconds, sunsetSeconds) < calendar.getTimeInMillis() / 1000L) {
                    computeSunTimes();
                }
                // An event slot shows "--:--" when events are off, when dayLengthText starts with '-',
                // or when no first event time is set. Event slots always use colorNormal, whether
                // or not they were edited.
                if (weatherDataMode > 0 && dayLengthText.charAt(0) != '-' && sunriseSeconds != 0L) {
                    Calendar eventTime = Calendar.getInstance();
                    Calendar alarmTime = Calendar.getInstance();
                    // Slot 6 reads sunriseSeconds and slot 7 sunsetSeconds. For a sunrise at 06:42
                    // the button reads 06:42 while alarmHours and alarmMinutes receive 06:32, the
                    // time loadPreset later uses for the alarm.
                    eventTime.setTimeInMillis((slot == 6 ? sunriseSeconds : sunsetSeconds) * 1000L);
                    // the alarm for an event goes off ten minutes before it
                    alarmTime.setTimeInMillis(eventTime.getTimeInMillis() - 600000L);
                    alarmHours[slot] = alarmTime.get(Calendar.HOUR_OF_DAY);
                    alarmMinutes[slot] = alarmTime.get(Calendar.MINUTE);
                    alarmButtons[button].setText(formatTime(eventTime.get(Calendar.HOUR_OF_DAY),
                            eventTime.get(Calendar.MINUTE), timeMode));
                } else {
                    alarmButtons[button].setText(emptyTime);
                }
                alarmButtons[button].getLabel().setColor(colorNormal);
            }
            // Format 2 always gives H:MM:SS, so the 600 s default reads 0:10:00.
            durationButtons[button].setText(formatDuration(durationSeconds[slot] * 1000L, 2));
            durationButtons[button].getLabel().setColor(
                    durationSeconds[slot] == defaultDurationSeconds[slot] ? defaultColor : Color.WHITE);
            indexLabels[button].setText(String.valueOf(slot + 1));
        }
    }

    /**
     * Recomputes the world size from the stage, resets the camera so the dial centre is the
     * origin, and sizes the preset page. Portrait keeps a world 480 units wide and landscape 455
     * high; a stage 1080 wide and 2340 high gives a 480 × 1040 world.
     */
    private void updateLayout(boolean force) {
        int width = (int) stage.getWidth();
        int height = (int) stage.getHeight();
        portrait = width <= height;
        if (portrait) {
            worldWidth = 480;
            worldHeight = 480 * height / width;
            // The stage is portrait here, so the ratio is at most 1; 0.85 or more counts as nearly
            // square.
            squareScreen = stage.getWidth() / stage.getHeight() >= 0.85F;
            // a nearly square portrait screen switches to watch mode once
            if (detectWatchMode && squareScreen) {
                watchModeChanged = true;
                watchMode = true;
                detectWatchMode = false;
                activeMode = -1;
                // The switch is stored and flushed at once under andrWatchMode; a tap on the
                // presets hub in watch mode clears that key again.
                prefs.putBoolean("andrWatchMode", true);
                prefs.flush();
            }
        } else {
            worldHeight = 455;
            worldWidth = 455 * width / height;
        }
        // An orientation change only sets resizePending; the deferred task below performs the
        // second layout.
        if (lastPortrait != portrait) {
            lastPortrait = portrait;
            resizePending = true;
        }
        // A new ExtendViewport is created only on the first call or when forced; other resizes
        // keep the viewport and only update it from resize().
        if (viewportDirty || force) {
            viewportDirty = false;
            stage.setViewport(new ExtendViewport(worldWidth, worldHeight));
        }
        camera.setToOrtho(false, worldWidth, worldHeight);
        if (!accelEnabled && !watchMode) {
            // Outside watch mode and without accelEnabled the camera is moved down by
            // verticalOffset, so the dial appears that much higher.
            camera.translate(-worldWidth / 2.0F, -worldHeight / 2.0F - verticalOffset);
        } else {
            camera.translate(-worldWidth / 2.0F, -worldHeight / 2.0F);
        }
        // side is the shorter dimension. The table spans -0.4 to 0.4 of it: with side 480 it is
        // 384 units square starting at x -192, with its bottom at -192, or at -155.52 outside
        // watch mode without accelEnabled.
        int side = portrait ? width : height;
        float negativeSide = -side;
        float size = side * 0.8F;
        buttonTable.setBounds(negativeSide * 0.4F,
                negativeSide * (!accelEnabled && !watchMode ? 0.324F : 0.4F), size, size);
        layoutButtons();
        // after an orientation change, lay out again once the screen size has settled
        com.badlogic.gdx.utils.Timer.schedule(new com.badlogic.gdx.utils.Timer.Task() {
            @Override
            public void run() {
                if (resizePending) {
                    resizePending = false;
                    // The screen size is read before the re-layout so that resize gets the size
                    // current when the task fires. libGDX's timer runs the task 100 ms after the
                    // call on the render thread, between two frames. The new viewport has no world
                    // size until it is updated, and resize lays out from that size, so it is
                    // updated first.
                    int screenWidth = stage.getViewport().getScreenWidth();
                    int screenHeight = stage.getViewport().getScreenHeight();
                    updateLayout(true);
                    stage.getViewport().update(screenWidth, screenHeight);
                    resize(screenWidth, screenHeight);
                }
            }
        }, 0.1F);
    }

    /**
     * Derives the three countdown hands from countdownSeconds. For 3725 s the second hand is 5,
     * the minute hand 2 and the hour hand 1.0347; the hour hand keeps the whole length in hours,
     * unwrapped, because handleRelease rounds it back to seconds.
     */
    private void updateCountdownHands() {
        int total = countdownSeconds;
        countdownSecondHand = total % 60;
        float minutes = (int) Math.floor(total % 3600 / 60.0F);
        float seconds = countdownSecondHand;
        // the minute hand moves in ten-second steps
        countdownMinuteHand = minutes + (seconds - seconds % 10.0F) / 60.0F;
        countdownHourHand = countdownSeconds / 3600.0F;
    }

    /**
     * Sets the rotating discs going anew: the moon markers of the shown month are hidden until
     * render() has recomputed them, and the date ring and weekday disc follow render's targets.
     * Without animation every hand and disc jumps to its place on the next frame.
     */
    private void recalculateRotDisk(boolean animate) {
        // Clearing dateDirty makes render() call this once per request; calendarDirty makes the
        // next second tick recompute markerDays.
        dateDirty = false;
        calendarDirty = true;
        markersHidden = true;
        if (browsedCalendar == null) browsedCalendar = Calendar.getInstance();
        if (!animate) firstUpdate = true;
    }

    /**
     * Lays the preset page's rows out again inside the bounds that updateLayout has just set.
     */
    private void layoutButtons() {
        // invalidateHierarchy followed by validate makes the table lay out its cells now instead
        // of at the next draw.
        buttonTable.invalidateHierarchy();
        buttonTable.validate();
    }

    /**
     * Brings the clock up to the present before the first frame: time, alarm offset, status lines.
     */
    private void drawBgClock() {
        calendar = Calendar.getInstance();
        computeAlarmOffset();
        updateStatusTexts();
        updateElapsedText();
    }

    /**
     * Starts the battery-drain measurement that the alarm log reports afresh from now (About
     * dialog confirmed in experimental mode).
     */
    private void restartBatteryMeasurement() {
        // The level is kept as a whole percent; stopAlarm later divides the drop from it by the
        // hours since batteryTime to log a drain rate.
        batteryLevel = (int) platform().getBatteryLevel();
        batteryTime = System.currentTimeMillis();
        batteryLog = "Bat: " + batteryLevel + "%";
    }

    /**
     * Goes back to the given edit step of the alarm being set.
     */
    private void applyMode(int step) {
        // nudgeTimer 20 starts the hand wiggle from the top of nudgeCurve, and sound 0 is the
        // plain beep.
        adjustStep = step;
        nudgeTimer = 20;
        playSound(0, false);
    }

    /**
     * Ends setting the alarm and hands it on as set, as the last SET press does.
     */
    private void cancelMode() {
        adjustStep = 0;
        alarmState = 0;
        // Sound 1 with saving persists the timers; updateState then schedules or cancels the alarm
        // according to alarmOn.
        playSound(1, true);
        updateState(1, alarmOn, true);
    }

    /**
     * Rebuilds the status and notification texts at once, so a change shows without waiting.
     */
    private void refreshDisplay() {
        updateStatusTexts();
        updateAlarmCountdownTexts();
    }

	/**
	 * Set to 1.15 × dialScale by layoutElements; it scales the battery hand, and 100 times it is
	 * the menu grid cell size.
	 */
	private static float alarmOffsetY;
	/**
	 * Countdown time already run before the current start, in ms. Remaining time is
	 * countdownSeconds × 1000 minus this and minus the time since countdownLastDate; pausing adds
	 * the finished run to it and a reset clears it.
	 */
	public static long accumulatedRunMillis;
	public static int screenRotation;
	/**
	 * Set by applyStartMode(1), possibly before the instance exists; readConfig consumes it and
	 * sets alarmPlayMode to 2.
	 */
	private static boolean alarmPlayPending;
	/**
	 * Lower bound in seconds for countdownSeconds, kept by readConfig, adjustCountdown and the
	 * pause step of handleTouchAction.
	 */
	public static int countdownLimitSeconds;
	public static boolean quickStartStopwatch;
	/**
	 * Reverses the third and fifth buttons while setting values and browsing months: with it set
	 * the third button decreases and the fifth increases.
	 */
	public static boolean geomSetButtons;
	public static boolean hideStatusBar;
	public static boolean modernDateRings;
	public static float temperatureCelsius;
	public static int humidity;
	// changing between 24h time and 12h time
	public static boolean timeMode = true;
	public static boolean nightMode1;
	public static boolean andrWatchMode;
	private static TextureRegion weekdayRing;
	private static TextureRegion dayRingRegion;
	private static TextureRegion altDayRingRegion;
	private static TextureRegion baseTextureDay;
	private static TextureRegion baseTextureNight;
	public static boolean blackBackground;
	private static TextureRegion moonFullRegion;
	private static TextureRegion moonFullBlackRegion;
	private static TextureRegion currTexture;
	private static TextureRegion currMoonTexture;
	/**
	 * Wall-clock start of the current stopwatch run. While running the shown time is now minus
	 * this plus elapsedMillis, while stopped elapsedMillis alone.
	 */
	public static long runStartMillis;
	public static long elapsedMillis;
	/**
	 * Wall-clock time in ms of the last countdown start or pause, the reference for the time since
	 * start in every remaining-time calculation.
	 */
	public static long countdownLastDate;
	public static int worldTimeIndex = 0;
	public static boolean stopwatchRunning = false;
	/**
	 * 0 nothing pending, 2 the countdown has just reached zero and render() must notify once, 1
	 * ringing until reset.
	 */
	private static int countdownState = 0;
	public static boolean countdownRepeat = false;
	public static long countdownRemaining = 0L;
	/**
	 * 0 idle, 2 for one frame when the alarm time is reached, 1 ringing, 3 stopped by the user.
	 * render() clears 3 once the second of the minute passes ringLimitMillis, by which time the
	 * alarm minute no longer qualifies, so it does not ring again.
	 */
	private static int alarmState = 0;
	public static boolean alarmOn = false;
	public static int alarmMinute = 0;
	public static int alarmHour = 12;
	public static String alarmDisplay = "";
	public static String countdownDisplay = "";
	/**
	 * The mode the display and buttons act on. Input changes clockMode at once and render() copies
	 * it here 250 ms after the last input; readConfig loads both from the same key.
	 */
	public static int buttonMode = 0;
	public static boolean experimentalFeatures = false;
	/**
	 * 1 after a fresh install. While it is nonzero resume() sets needsSave, and at 2 the next
	 * button action sets pendingReset.
	 */
	private static int freshInstallFlag = 0;
	private Rectangle alarmRect;
	private float ringScale;
	private float buttonCScale;
	private float weekdayRingScale;
	private float outerRingScale;
	private Rectangle decrementBounds;
	private float alarmOffsetX;
	/**
	 * Set when the shown month changes; render() then calls recalculateRotDisk(true), which clears
	 * it and marks the moon markers for recomputation.
	 */
	private boolean dateDirty;
	private Rectangle gridRectTop;
	private boolean calendarDirty;
	private Rectangle gridRectTopRight;
	private float overlayScale;
	private float faceRadius;
	private Rectangle gridRectLeft;
	private float moonMarkerScale;
	private float menuRadius;
	private Rectangle gridRectCenter;
	boolean dirty;
	private Rectangle gridRectBottom;
	private Rectangle gridRectBottomLeft;
	private float modeHandX;
	private Rectangle gridRectBottomRight;
	private float modeHandY;
	private Rectangle gridRectRight;
	private float indicatorHandY;
	private float subdialX;
	private long displayMillis;
	private float subdialY;
	private float lowerOffsetX;
	private boolean pendingReset;
	private float lowerOffsetY;
	private float buttonAX;
	private float buttonAY;
	private float buttonBX;
	private float buttonBY;
	/**
	 * Calendar shown instead of the present: the 1st of the browsed month in calendar view 1, the
	 * chosen sun event in view 2.
	 */
	private Calendar browsedCalendar;
	private float buttonCX;
	private float button3dCY;
	private float button3dCX;
	private int styleIndex;
	private float buttonCY;
	private boolean forecast;
	private float buttonSX;
	/**
	 * Minus the local UTC offset in hours, daylight saving included, refreshed in create(),
	 * resume() and at each new day; adding it and a zone offset to local hours gives the zone
	 * time.
	 */
	private float timezoneOffset;
	private float buttonDX;
	private float buttonDY;
	private float dragOffsetX;
	private float dragOffsetY;
	private boolean citySelected;
	private long deadlineMillis;
	private String statusText;
	private long lastPaintMillis;
	private long lastActivityMillis;
	private long lastAzimuthMillis;
	private boolean showSunset;
	private Rectangle firstButtonBounds;
	private float secondHandLength;
	private Rectangle secondButtonBounds;
	private float pivotOffset;
	private Rectangle thirdButtonBounds;
	private float mainHandScale;
	private Rectangle fourthButtonBounds;
	private TextureRegion currDialTexture;
	private float faceBgScale;
	private Rectangle fifthButtonBounds;
	private Coordinates clockCenter = new Coordinates();
	private float scaleC = 1.0f;
	private boolean compassMode = false;
	private float compassHeading = 400; // 400 means no heading; valid readings are 0-59
	private float settingsHubY = 0.0f;
	private float splitFraction = 0.0f;
	private String celsiusText = "--C";
	private String fahrenheitText = "--F";
	private int calendarField;
	private int maxSteps;
	/**
	 * 0 normal, 1 browsing months, 2 sunrise and sunset. handleRelease cycles it; handleInput and
	 * the 90 s idle timeout in render() return it to 0.
	 */
	private int calendarView;
	private boolean autoRestart;
	private boolean offsetAdjusted;
	private int tickCounter;
	private int currentMonthIndex;
	/**
	 * Months between the browsed and the current month. The scroll limits keep it within
	 * -(currentMonthIndex + 600) and 599 - currentMonthIndex, so browsing stays between January
	 * 1950 and December 2049.
	 */
	private int monthOffset;
	private int fullCircle;
	private int halfCircle;
	private float rotSensorTimestamp;
	private int[] itemOrder;
	private boolean splitActive;
	private boolean resetOffset;
	private float rotSensorDirection;
	String elapsedText;
	/**
	 * Mode selected by input: 0 local time, 1 stopwatch, 2 countdown, 3 alarm, 4 world time;
	 * handleInput wraps it within 0 to 4.
	 */
	int clockMode;
	/**
	 * 0 while nothing is being set; otherwise the field being set: countdown steps 1 to 3 are
	 * hours, minutes and seconds, alarm steps 1 and 2 hours and minutes, world-time steps 1 and 2
	 * whole and quarter hours.
	 */
	private int adjustStep;
	/**
	 * True while a RepeatAction is scheduled; it selects the coarse month steps and keeps 40 fps.
	 */
	private boolean autoRepeat;
	private String localTimeText;
	private String stopwatchText;
	private String countdownText;
	private String worldTimeText;
	private String worldTime2Text;
	private String calendarDisplay;

	/** Build the status lines for local time, stopwatch, countdown, alarm, both world times and the calendar/sun line. */
	private void updateStatusTexts() {
		Locale locale = Locale.US;
		// The 12-hour form maps HOUR 0 to 12 and keeps 1 to 11, so 00:15 reads 12:15 AM and 13:15
		// reads 1:15 PM.
		int hour = timeMode ? calendar.get(Calendar.HOUR_OF_DAY) : (calendar.get(Calendar.HOUR) + 11) % 12 + 1;
		int minute = calendar.get(Calendar.MINUTE);
		int second = calendar.get(Calendar.SECOND);
		localTimeText = String.format(locale, "LOCAL  %d:%02d:%02d%s", hour, minute, second,
				timeMode ? "" : calendar.get(Calendar.AM_PM) == 0 ? " AM" : " PM");
		if (buttonMode != 1) {
			// In the stopwatch render() keeps displayMillis itself, so it is only refreshed here
			// in the other modes.
			displayMillis = stopwatchRunning ? calendar.getTimeInMillis() - runStartMillis + elapsedMillis : elapsedMillis;
		}
		long pos = displayMillis;
		String sign = pos < 0L ? "-" : "";
		// The sign is split off and the absolute value broken into days, hours, minutes and
		// seconds: 90061000 ms reads 1d 1:01:01, and more than 999 days reads (1k+d).
		int totalSeconds = (int) ((pos < 0L ? -pos : pos) / 1000L);
		int days = totalSeconds / 86400;
		int hours = totalSeconds % 86400 / 3600;
		int minutes = totalSeconds % 3600 / 60;
		int seconds = totalSeconds % 60;
		stopwatchText = String.format(locale, "SW %s%s %d:%02d:%02d%s %s", sign, days > 0 ? days > 999 ? "(1k+d)" : days + "d" : "",
				hours, minutes, seconds, stopwatchRunning ? "  [RUN]" : "", splitActive ? "[SP]" : "");
		int countdownLeft;
		// While the countdown is being set its length is shown; otherwise the remaining time while
		// it runs, is paused part way or rings, and the full length when idle. Negative remaining
		// time shows as 0.
		if (buttonMode != 2 || adjustStep == 0) {
			if (countdownRemaining > 0L || countdownState != 0) {
				countdownLeft = (int) (countdownRemaining / 1000L);
			} else {
				countdownLeft = countdownSeconds;
			}
		} else {
			countdownLeft = countdownSeconds;
		}
		if (countdownLeft < 0) {
			countdownLeft = 0;
		}
		// Suffix priority: !!! while ringing, [SET] while setting, then [RUN ~] for a repeating
		// run or [RUN 1x] for a single one.
		String countdownSuffix = countdownState == 0
				? buttonMode == 2 && adjustStep != 0 ? "  [SET]"
				: countdownRunning ? "  [RUN " + (countdownRepeat ? "~]" : "1x]") : "" : "  !!!";
		countdownText = String.format(locale, "CD %d:%02d:%02d%s", countdownLeft / 3600, countdownLeft % 3600 / 60,
				countdownLeft % 60, countdownSuffix);
		// A ringing alarm shows !!!, then [SET] while it is being set, then [ON].
		String alarmSuffix = alarmState != 1 ? buttonMode == 3 && adjustStep != 0 ? "  [SET]" : alarmOn ? "  [ON]" : "" : "  !!!";
		alarmText = "AL " + formatTime(alarmHour, alarmMinute, timeMode) + alarmSuffix;
		float offset1 = zoneOffsets[0];
		Calendar zoneCal1 = Calendar.getInstance();
		// Zone time is local now shifted by timezoneOffset plus the zone offset, in whole minutes:
		// at UTC+2 with a zone of +5.5 the shift is -2 + 5.5 = 3.5 h, or 210 minutes.
		zoneCal1.add(Calendar.MINUTE, (int) ((timezoneOffset + offset1) * 60.0F));
		float offset2 = zoneOffsets[1];
		Calendar zoneCal2 = Calendar.getInstance();
		zoneCal2.add(Calendar.MINUTE, (int) ((timezoneOffset + offset2) * 60.0F));
		// The fraction of the offset becomes minutes: 5.5 reads +5:30, -3.5 reads -3:30 and a
		// whole 4 reads +4h.
		int offsetMinutes1 = (int) Math.abs((offset1 - (int) offset1) * 60.0F);
		worldTimeText = String.format(locale, "WT UTC %c%d%s = %s%s", offset1 >= 0.0F ? '+' : '-',
				(int) Math.abs(offset1), offsetMinutes1 > 0 ? ":" + offsetMinutes1 : "h",
				formatTime(zoneCal1.get(Calendar.HOUR_OF_DAY), zoneCal1.get(Calendar.MINUTE), timeMode),
				buttonMode == 4 && adjustStep != 0 && worldTimeIndex == 0 && timeMode ? " [SET]" : "");
		int offsetMinutes2 = (int) Math.abs((offset2 - (int) offset2) * 60.0F);
		worldTime2Text = String.format(locale, "WT2 UTC %c%d%s = %s%s", offset2 >= 0.0F ? '+' : '-',
				(int) Math.abs(offset2), offsetMinutes2 > 0 ? ":" + offsetMinutes2 : "h",
				formatTime(zoneCal2.get(Calendar.HOUR_OF_DAY), zoneCal2.get(Calendar.MINUTE), timeMode),
				buttonMode == 4 && adjustStep != 0 && worldTimeIndex == 1 && timeMode ? " [SET]" : "");
		// browsedCalendar must exist here; recalculateRotDisk, called from create(), makes sure of
		// it. In view 0 calendarDisplay keeps its last value.
		if (calendarView == 1) {
			calendarDisplay = "CALENDAR   " + monthNames[browsedCalendar.get(Calendar.MONTH)] + " " + browsedCalendar.get(Calendar.YEAR);
			return;
		}
		if (calendarView == 2) {
			calendarDisplay = (showSunset ? "SUNSET    " : "SUNRISE   ")
					+ formatTime(browsedCalendar.get(Calendar.HOUR_OF_DAY), browsedCalendar.get(Calendar.MINUTE), timeMode);
		}
	}

	/** Pick the night textures in night mode or with the black background, the day textures otherwise. */
	private static void selectFaceTextures() {
		// Either night mode or the black background selects the night textures.
		if (!nightMode1 && !blackBackground) {
			currTexture = baseTextureDay;
			currMoonTexture = moonFullRegion;
			return;
		}
		currTexture = baseTextureNight;
		currMoonTexture = moonFullBlackRegion;
	}

	/** Refresh the alarm and countdown display strings. */
	private void updateAlarmCountdownTexts() {
		if (alarmOn) {
			alarmDisplay = formatTime(alarmHour, alarmMinute, timeMode);
		}
		if (countdownRunning) {
			// formatTime(long, boolean) adds the remaining time to the current clock time, so
			// countdownDisplay is the time of day the countdown ends, not the time left.
			countdownDisplay = formatTime(countdownRemaining, timeMode);
		}
	}

	/** Apply a start mode: 1 marks a pending alarm; 2 marks the countdown as finished unless it repeats. */
	public static void applyStartMode(int mode) {
		// Static, so the platform side can call it before create(); it only sets state that
		// readConfig and render() act on later.
		if (mode == 1) {
			// alarmPlayPending makes readConfig set alarmPlayMode to 2, and render() turns
			// alarmState 2 into ringing on the first frame in which alarmOn holds.
			alarmPlayPending = true;
			alarmState = 2;
			return;
		}
		// Preferences are opened here when this runs before create() has opened them.
		if (prefs == null) {
			prefs = Gdx.app.getPreferences("cronosurf-conf");
		}
		// The repeat flag comes from preferences rather than the field, because readConfig may not
		// have run yet.
		countdownRepeat = prefs.getBoolean("b_CD_repeat", false);
		// A repeating countdown is left running, so only a single run is marked finished; render()
		// then rings and notifies once.
		if (mode == 2 && !countdownRepeat) {
			countdownState = 2;
		}
	}

	/**
	 * Needs the bridge; create() and dispatchCommand(3) call it so a change of hideStatusBar takes
	 * effect.
	 */
	private static void applyStatusBar()
	{
		platform().setFullScreen(hideStatusBar);
	}

	/**
	 * The first button steps clockMode forward and the second back, each wrapping within 0 to 4;
	 * autoRestart is set first.
	 */
	private void nudgeForward() {
		autoRestart = true;
		handleInput(1);
	}

	/** Format the temperature texts and clamp the humidity to 0-99. */
	private void updateTemperatureTexts() {
		// temperatureCelsius is already whole when refreshWeather sets it; 22 gives 22C and 72F,
		// since 22 × 1.8 + 32 = 71.6 rounds to 72.
		celsiusText = Math.round(temperatureCelsius) + "C";
		fahrenheitText = Math.round(temperatureCelsius * 1.8F + 32.0F) + "F";
		if (humidity > 99) {
			humidity = 99;
			return;
		}
		if (humidity < 0) {
			humidity = 0;
		}
	}

	private void nudgeBackward() {
		autoRestart = true;
		handleInput(-1);
	}

	/** Compute element positions and touch areas for the current scale. */
	private void layoutElements() {
		// Every size and position below is a multiple of dialScale in world units with the dial
		// centre at the origin, so a zoom change rescales buttons, rings and touch areas together.
		mainHandScale = 1.225F * dialScale;
		faceBgScale = 1.2F * dialScale;
		alarmOffsetY = 1.15F * dialScale;
		buttonScale = 1.11F * dialScale;
		ringScale = 1.19F * dialScale;
		buttonCScale = 1.33F * dialScale;
		weekdayRingScale = 1.22F * dialScale;
		outerRingScale = 1.34F * dialScale;
		alarmOffsetX = dialScale * 2.0F;
		pivotOffset = (secondHandLength = 0.9786F * dialScale) * 2.0F;
		overlayScale = dialScale * 1.26F;
		moonMarkerScale = 0.9F * dialScale;
		faceRadius = 226.0F * dialScale;
		menuRadius = 57.0F * dialScale;
		buttonAX = -dialScale * 308.0F;
		buttonAY = dialScale * 177.0F;
		buttonBX = -dialScale * 309.0F;
		buttonBY = -dialScale * 178.0F;
		buttonCX = 296.0F * dialScale;
		button3dCY = 212.0F * dialScale;
		button3dCX = 313.0F * dialScale;
		buttonCY = dialScale * 185.0F;

		// Each Rectangle is x, y, width, height from its lower-left corner. Watch mode uses wider
		// button areas; outside it, at dialScale 0.62, the first button spans x -239.3 to -121.5
		// and y 62 to 210.8.
		if (ClockApp.andrWatchMode) {
			firstButtonBounds = new Rectangle(-dialScale * 360.0F, 60.0F * dialScale, dialScale * 260.0F, dialScale * 250.0F);
			secondButtonBounds = new Rectangle(-dialScale * 360.0F, -dialScale * 310.0F, 260.0F * dialScale, dialScale * 250.0F);
			thirdButtonBounds = new Rectangle(dialScale * 100.0F, 110.0F * dialScale, dialScale * 280.0F, dialScale * 210.0F);
			fourthButtonBounds = new Rectangle(dialScale * 160.0F, -dialScale * 80.0F, 230.0F * dialScale, dialScale * 160.0F);
			fifthButtonBounds = new Rectangle(dialScale * 100.0F, -dialScale * 320.0F, 280.0F * dialScale, dialScale * 210.0F);
		} else {
			firstButtonBounds = new Rectangle(-dialScale * 386.0F, dialScale * 100.0F, dialScale * 190.0F, dialScale * 240.0F);
			secondButtonBounds = new Rectangle(-dialScale * 386.0F, -dialScale * 330.0F, dialScale * 190.0F, dialScale * 240.0F);
			thirdButtonBounds = new Rectangle(dialScale * 190.0F, 130.0F * dialScale, dialScale * 190.0F, dialScale * 220.0F);
			fourthButtonBounds = new Rectangle(dialScale * 230.0F, -dialScale * 70.0F, 150.0F * dialScale, dialScale * 160.0F);
			fifthButtonBounds = new Rectangle(dialScale * 190.0F, -dialScale * 330.0F, 190.0F * dialScale, dialScale * 230.0F);
		}
		// alarmRect is the area below the centre; holding it hides the hour and minute hands for
		// 3.5 s.
		alarmRect = new Rectangle(-dialScale * 70.0F, -dialScale * 320.0F, 140.0F * dialScale, dialScale * 135.0F);
		buttonSX = 355.0F * dialScale;
		buttonDX = 303.0F * dialScale;
		buttonDY = -dialScale * 177.0F;

		// 3x3 grid of square touch cells
		float cellSize = alarmOffsetY * 100.0F;
		// Menu grid: columns start at -2, -0.5 and 1 cell and rows at 1.02, -0.5 and -2 cells,
		// leaving half-cell gaps; at dialScale 0.62 a cell is 71.3 units.
		float left = 2.0F * -cellSize;
		float top = 1.02F * cellSize;
		float middle = -cellSize * 0.5F;
		decrementBounds = new Rectangle(left, top, cellSize, cellSize);
		gridRectTop = new Rectangle(middle, top, cellSize, cellSize);
		gridRectTopRight = new Rectangle(cellSize, top, cellSize, cellSize);
		gridRectLeft = new Rectangle(left, middle, cellSize, cellSize);
		gridRectCenter = new Rectangle(middle, middle, cellSize, cellSize);
		gridRectBottom = new Rectangle(cellSize, middle, cellSize, cellSize);
		gridRectBottomLeft = new Rectangle(left, left, cellSize, cellSize);
		gridRectBottomRight = new Rectangle(middle, left, cellSize, cellSize);
		gridRectRight = new Rectangle(cellSize, left, cellSize, cellSize);

		// This runs before the hand positions below, which read clockCenter and hourCircleCenter.
		computeRectangles();

		// clockCenter and hourCircleCenter are measured from the regions in create(); readConfig's
		// earlier call still sees zeros, so create() calls updateDialScale again after measuring.
		modeHandX = -hourCircleCenter.x - dialScale * 91.43F;
		modeHandY = -hourCircleCenter.y + dialScale * 41.43F;
		indicatorHandY = -hourCircleCenter.y - dialScale * 111.43F;
		subdialX = -clockCenter.x + dialScale * 112.14F;
		subdialY = -clockCenter.y + 63.57F * dialScale;
		lowerOffsetX = 135.0F * dialScale;
		lowerOffsetY = -dialScale * 76.0F;

		// At dialScale 0.7853 the font scale is exactly 0.45, or 0.5 in watch mode.
		digitFont.getData().setScale((!ClockApp.andrWatchMode ? 0.45F : 0.5F) * dialScale / 0.7853F);
	}

	/** Center touch action for the current clock mode: stopwatch start/stop, countdown start/stop or adjust,
	 * alarm toggle or adjust, calendar scroll or sun time switch, or compass heading and weather options. */
	private void handleTouchAction() {
		// A ringing countdown or alarm takes the press first, so the button silences it without
		// acting on the current mode.
		if (countdownState > 0) {
			resetCountdown(true);
		} else if (alarmState == 1) {
			stopAlarm(3, 3);
		} else {
			switch (clockMode) {
				case 1: // stopwatch
					if (stopwatchRunning) {
						// Stopping folds the run into elapsedMillis; starting only records the new
						// start, so the time continues from the accumulated value.
						elapsedMillis += System.currentTimeMillis() - runStartMillis;
						displayMillis = elapsedMillis;
					} else {
						runStartMillis = System.currentTimeMillis();
					}
					boolean wasRunning = stopwatchRunning;
					stopwatchRunning = !wasRunning;
					// Starting plays the beep and stopping sound 1; either way saveTimers persists
					// the new state.
					playSound(wasRunning ? 1 : 0, true);
					autoRestart = true;
					break;

				case 2: // countdown
					switch (adjustStep) {
						case 3:
							// In the set steps the third button adds one unit of the field, or
							// subtracts it with geomSetButtons: step 1 an hour, step 2 a minute,
							// step 3 a second.
							adjustCountdown(geomSetButtons ? -1 : 1);
							break;
						case 2:
							adjustCountdown(geomSetButtons ? -60 : 60);
							break;
						case 1:
							adjustCountdown(geomSetButtons ? -3600 : 3600);
							break;
						case 0:
							if (countdownRunning) {
								// On pause the finished run is added to accumulatedRunMillis. If
								// less than countdownLimitSeconds remains it is reduced so that
								// exactly the limit remains; with a limit of 0 a repeating
								// countdown 12 s past zero comes back to 0 remaining, and its
								// ringing stops.
								accumulatedRunMillis += System.currentTimeMillis() - countdownLastDate;
								long remaining = countdownRemaining;
								if (remaining < countdownLimitSeconds * 1000L) {
									accumulatedRunMillis = accumulatedRunMillis - (countdownLimitSeconds * 1000L - remaining);
									offsetAdjusted = true;
								}
								if (remaining < 0) {
									platform().stopRinging();
								}
							}
							// countdownLastDate is reset on start and on pause, so the time since
							// start restarts at zero and accumulatedRunMillis alone carries past
							// runs.
							countdownRunning = !countdownRunning;
							countdownLastDate = System.currentTimeMillis();
							updateRemaining();
							// With service set updateState asks the platform to schedule the end
							// when the countdown starts and switches the notification state when
							// it stops.
							updateState(2, countdownRunning, true);
							if (countdownRunning) {
								// A repeating countdown starts with the double beep, a single one
								// with the plain beep.
								playSound(countdownRepeat ? 2 : 0, true);
							} else {
								playSound(1, true);
							}
							break;
					}
					if (adjustStep != 0) {
						updateCountdownHands();
					}
					break;

				case 3: // alarm
					switch (adjustStep) {
						case 0:
							// With no field being set the third button switches the alarm on or
							// off and reschedules it.
							alarmOn = !alarmOn;
							playSound(0, true);
							updateState(1, alarmOn, true);
							break;
						case 1:
							adjustAlarmHour(geomSetButtons ? -1 : 1);
							break;
						case 2:
							adjustAlarmMinute(geomSetButtons ? -1 : 1);
							break;
					}
					break;

				case 0: // local time
					// Month view: each press moves one month, forward for the third button unless
					// geomSetButtons reverses it, within the range kept at monthOffset; browsing
					// clears citySelected.
					if (calendarView == 1) {
						if (autoRepeat) {
							// fast scroll: a step of 12 on every second tick
							if (tickCounter++ > 0) {
								tickCounter = 0;
								if (geomSetButtons) {
									if (-monthOffset < currentMonthIndex + 588) {
										monthOffset -= 12;
									}
								} else if (monthOffset < 587 - currentMonthIndex) {
									monthOffset += 12;
								}
							}
						} else if (geomSetButtons) {
							if (-monthOffset < currentMonthIndex + 600) {
								monthOffset--;
							}
						} else if (monthOffset < 599 - currentMonthIndex) {
							monthOffset++;
						}
						calendarDirty = true;
						dateDirty = true;
						citySelected = false;
					} else if (calendarView == 2) {
						// Calendar view 2 switches between sunset and sunrise and moves
						// browsedCalendar to that event, which the hands then show.
						showSunset = !showSunset;
						browsedCalendar.setTimeInMillis((showSunset ? sunsetSeconds : sunriseSeconds) * 1000L);
					} else if (quickStartStopwatch) {
						// With quickStartStopwatch the third button jumps to the stopwatch and, if
						// it is stopped at zero, starts it by calling this method again in mode 1.
						buttonMode = 1;
						clockMode = 1;
						if (!stopwatchRunning && elapsedMillis == 0) {
							handleTouchAction();
						}
					}
					break;
				case 4:
					if (compassMode) {
						lastAzimuthMillis = System.currentTimeMillis();
						if (accelEnabled) {
							// 400 means no heading, so a touch either takes a reading or clears
							// it. Dividing degrees by 6 gives the 0-59 dial range; with azimuth
							// -30 and screenRotation 0 the result is -5, wrapped to 55.
							if (compassHeading == 400) {
								compassHeading = (Gdx.input.getAzimuth() + screenRotation * 90) / 6.0f;
								if (compassHeading < 0) {
									compassHeading = compassHeading + 60.0f;
								}
								playSound(0, false);
							} else {
								compassHeading = 400;
								playSound(1, false);
							}
						}
					} else if (adjustStep == 1) {
						// World-time set steps: step 1 moves the zone by whole hours and step 2 by
						// quarter hours.
						applyScroll(geomSetButtons ? -1 : 1);
					} else if (adjustStep == 2) {
						applyScroll(geomSetButtons ? -.25f : .25f);
					} else if (experimentalFeatures) {
						// Without the compass and outside the set steps, experimental features let
						// the third button switch the weekday ring texture.
						modernDateRings = !modernDateRings;
						weekdayRing = modernDateRings ? altDayRingRegion : dayRingRegion;
					}
			}
		}
		// Any action while setting or browsing restarts the 90 s idle timeout after which render()
		// leaves those states.
		if (adjustStep != 0 || calendarView != 0) {
			lastActivityMillis = System.currentTimeMillis();
		}
		// freshInstallFlag 2 turns the next button action into a pending reset.
		if (freshInstallFlag == 2) {
			pendingReset = true;
		}
		// In watch mode lastPaintMillis records the time of the last interaction.
		if (andrWatchMode) {
			lastPaintMillis = System.currentTimeMillis();
		}
	}

	/**
	 * Builds elapsedText, the short stopwatch text: under an hour 125500 ms reads 2m05, under a
	 * day 11220000 ms reads 3h07, from one day 90061000 ms reads " 1d01h", and 100 days or more
	 * read --d--h.
	 */
	private void updateElapsedText() {
		if (buttonMode == 0) {
			displayMillis = stopwatchRunning ? calendar.getTimeInMillis() - runStartMillis + elapsedMillis : elapsedMillis;
		}
		long pos = displayMillis;
		long display = pos < 0 ? -pos : pos;
		String sign = pos < 0 ? "-" : "";
		if (display < 3600000L) {
			int elapsedS = (int)(display / 1000);
			elapsedText = String.format(Locale.US, "%s%dm%02d", sign, elapsedS/60, elapsedS%60);
		} else if (display < 86400000L) {
			int elapsedM = (int) (display / 60000);
			elapsedText = String.format(Locale.US, "%s%dh%02d", sign, elapsedM/60, elapsedM%60);
		} else {
			int elapsedHours = (int)(display / 3600000L);
			int elapsedHourRemainder = elapsedHours % 24;
			int elapsedDays = elapsedHours / 24;
			if(elapsedDays == 0) {
				elapsedText = elapsedHourRemainder + "h";
			} else if (elapsedDays < 100){
				elapsedText = String.format(Locale.US, "%s%2dd%02dh", sign, elapsedDays, elapsedHourRemainder);
			} else {
				elapsedText = "--d--h";
			}

		}
	}

    private long alarmOffsetMillis;
    /**
     * Stopwatch hand values: swFractionHand in twentieths of a second, swSecondHand in seconds,
     * swMinuteHand in minutes advancing in ten-second steps, swHourHand in hours modulo 12.
     */
    public static float swFractionHand = 0;
    public static float swSecondHand = 0;
    public static float swMinuteHand = 0;
    public static float swHourHand = 0;
    /**
     * Minutes left on the keep-screen-on timer, 0 when off; cycleTimer sets it to 5, 15 or 30 and
     * startScreenTimer counts it down once a minute.
     */
    private int screenTimerMinutes;
    /**
     * Toggled by the fifth button in alarm mode when experimentalFeatures is set; while it holds
     * in alarm mode the three hub buttons call fetchNews with 5, 6 or 7 instead of their usual
     * actions.
     */
    private static boolean alarmSetMode;
    private float tempHour;
    public static boolean dynamicBezel;
    private static BitmapFont highlightFont;
    private TextureRegion iconShare;
    /**
     * Latitude and longitude per city; a latitude of 99 marks coordinates not yet known.
     */
    public static float[] cityLats = new float[2], cityLons = new float[2];
    private static Label cityLabel, leftLabel;
    /**
     * Enables the tachymeter or telemeter message that the fourth button shows for a stopped
     * stopwatch.
     */
    private static boolean tachymeterOn;
    public static boolean case3d;
    private float exitHubX;
    private TextureRegion faceHilites;
    /**
     * splitView is the requested split display and splitHeld the state already applied;
     * handleRelease freezes the split values when the two differ.
     */
    private boolean splitHeld, splitView;
    private long splitMillis;
    /**
     * Seconds during which the keep-on badge and minute count are hidden, so the right-hand text
     * slot shows the day length or temperature; render() counts it down.
     */
    private int flashTimer;
    public static boolean showMillis;
    private boolean bezelTelemeter;
    private float splitMinutes, splitHours;
    private boolean alarmEnabled;
    private float splitSeconds;
    private TextureRegion alarmOverlay;
    private float baseAngle = 0, tickStep = 15, minStep = 3, easeOffset = 0;
    private float targetAngle = 0;
    private Texture atlas2;
    /**
     * Five theme colours as ARGB8888 ints; without accelEnabled only presets[0] is filled.
     */
    public static int[] presets = new int[5];
    /**
     * weatherMinuteOffset is the minute in each half hour at which weather mode 1 refreshes, drawn
     * from 0 to 29 on the first run.
     */
    private int weatherMinuteOffset, phaseCounter;
    private String helpText;
    private static TextureRegion cachedRegion;
    public static boolean hasCompass;
    private long millisToAlarm;
    private boolean autoStart;
    private boolean silent;
    private float dialRotation = 0;
    /**
     * nudgeTimer drives the wiggle of the hand being set, from 20 down by 0.7 a frame;
     * currentBatteryLevel is the last percentage read from the platform.
     */
    private float nudgeTimer, currentBatteryLevel = 0;
    private int strikeCount;
    private static TextureRegion dialRegion;

    /**
     * Action of the fifth button. A ringing countdown or alarm is silenced first; otherwise it
     * acts on clockMode, mostly as the counterpart of handleTouchAction.
     */
    private void handlePress() {
        if (countdownState > 0) resetCountdown(true);
        else if (alarmState == 1) {
            stopAlarm(3, 5);
        }
        else {
            switch (clockMode) {
                case 0: {
                    // Month view runs the other way from the third button: backward unless
                    // geomSetButtons is set.
                    if (calendarView == 1) {
                        if (autoRepeat) {
                            if (tickCounter++ > 0) {
                                tickCounter = 0;
                                if (geomSetButtons) {
                                    // Coarse limits are 12 tighter than the fine limits, so a
                                    // 12-step never goes past the fine range of about ±600 shifted
                                    // by currentMonthIndex.
                                    if (monthOffset < 587 - currentMonthIndex) monthOffset += 12;
                                } else {
                                    if (-monthOffset < 588 + currentMonthIndex) monthOffset -= 12;
                                }
                            }
                        } else {
                            if (geomSetButtons) {
                                if (monthOffset < 599 - currentMonthIndex) monthOffset++;
                            } else {
                                if (-monthOffset < 600 + currentMonthIndex) monthOffset--;
                            }
                        }
                        calendarDirty = true;
                        dateDirty = true;
                        citySelected = false;
                    } else if (calendarView == 2){
                        if (screenTimerMinutes > 0) flashTimer = 5;
                    } else {
                        if (weatherDataMode == 1 && screenTimerMinutes > 0) flashTimer = 5;
                        // In plain clock mode the fifth button shows the battery level on the
                        // second hand. touchUp starts the press animation, whose first frame
                        // clears batteryShown, so the level shows only while the button is held.
                        if (!batteryShown) {
                            batteryShown = true;
                            currentBatteryLevel = platform().getBatteryLevel();
                        }
                    }
                    break;
                }
                case 1: {
                    // The stopwatch resets only while stopped, or at any time with accelEnabled;
                    // the sound plays only when there was something to clear.
                    if (!stopwatchRunning || accelEnabled) {
                        if (swFractionHand != 0 || swSecondHand != 0 || swMinuteHand != 0)
                            playSound(stopwatchRunning ? 0 : 1, true);
                        resetStopwatch(false);
                    }
                    break;
                }
                case 2: {
                    if (adjustStep == 0) {
                        // While running the fifth button toggles repeat; while stopped it resets a
                        // countdown that has run part way.
                        if (countdownRunning) {
                            countdownRepeat = !countdownRepeat;
                            playSound(countdownRepeat ? 2 : 0, true);
                        } else if (accumulatedRunMillis != 0) resetCountdown(true);
                    } else {
                        switch (adjustStep) {
                            case 1: adjustCountdown(geomSetButtons ? 3600 : -3600); break;
                            case 2: adjustCountdown(geomSetButtons ? 60 : -60); break;
                            case 3: adjustCountdown(geomSetButtons ? 1 : -1); break;
                        }
                        updateCountdownHands();
                    }
                    break;
                }
                case 3: {
                    switch (adjustStep) {
                        case 0:
                            // With experimental features the fifth button toggles alarmSetMode
                            // instead of setting anything.
                            if (experimentalFeatures) alarmSetMode = !alarmSetMode;
                            break;
                        case 1: adjustAlarmHour(geomSetButtons ? 1 : -1); break;
                        case 2: adjustAlarmMinute(geomSetButtons ? 1 : -1); break;
                    }
                    break;
                }
                case 4: {
                    if (phaseCounter == 3) phaseCounter = 0;
                    if (adjustStep == 1) applyScroll(geomSetButtons ? 1 : -1);
                    else if (adjustStep == 2) applyScroll(geomSetButtons ? 0.25f : -0.25f);
                    else if (hasCompass) {
                        // Only a device with a compass gets compass mode; lastAzimuthMillis starts
                        // the five-minute timeout render() applies to it.
                        compassMode = !compassMode;
                        if (compassMode) {
                            playSound(0, false);
                            lastAzimuthMillis = System.currentTimeMillis();
                        } else playSound(1, false);
                    }
                    break;
                }
            }
            if (adjustStep != 0 || calendarView != 0) lastActivityMillis = System.currentTimeMillis();
            if (freshInstallFlag == 2) pendingReset = true;
        }
        if (andrWatchMode) lastPaintMillis = System.currentTimeMillis();
    }
    
    /**
     * Remaining time in ms from the set length, the time since countdownLastDate and earlier runs;
     * countdownSeconds is at most 43200, so the int product 43,200,000 does not overflow.
     */
    private void updateRemaining() {
        countdownRemaining = (countdownSeconds * 1000 - (System.currentTimeMillis()
                        - countdownLastDate + accumulatedRunMillis));
    }

    private void closeApp() {
        platform().finishApp();
    }

    private void updateDialScale() {
        switch (zoomLevel) {
            // zoomLevel 0 to 2 selects the base, 1.0824× or 1.1715× scale; for example, 0.62 ×
            // 1.0824 ≈ 0.671. Other values keep the current scale but still relayout.
            case 0: dialScale = andrWatchMode ? 0.7853f : case3d ? 0.64f : 0.62f; break;
            case 1:
                dialScale = 1.0824f * (andrWatchMode ? 0.7853f : case3d ? 0.64f : 0.62f);
                break;
            case 2:
                dialScale = 1.1715f * (andrWatchMode ? 0.7853f : case3d ? 0.64f : 0.62f);
                break;
        }
        layoutElements();
    }

    /**
     * Action of the fourth button: cycles the calendar views in clock mode, handles splits in the
     * stopwatch and walks the set steps in countdown, alarm and world-time modes.
     */
    private void handleRelease() {
        if (countdownState > 0) resetCountdown(true);
        else if (alarmState == 1) {
            stopAlarm(3, 4);
        }
        else {
            switch (clockMode) {
                case 0: {
                    if (phaseCounter != 0)
                        phaseCounter = 0;
                    // calendarView cycles 0, 1, 2. Mode 2, the sun times, is offered only when
                    // weatherDataMode > 0 and a named city is selected; otherwise the cycle is 0, 1,
                    // 0.
                    if (++calendarView > (weatherDataMode > 0 && citySelected
                            && !cityNames[cityIndex].isEmpty() ? 2 : 1)) calendarView = 0;
                    // Entering month view starts at the current month and sets citySelected, which
                    // the next press needs before the sun view is offered; browsing months clears
                    // it again.
                    if (calendarView == 1) {
                        monthOffset = 0;
                        citySelected = true;
                        playSound(0, false);
                    } else if (calendarView == 2){  // sunrise and sunset
                        playSound(0, false);
                        showSunset = true;
                        if (screenTimerMinutes > 0) flashTimer = 5;
                        // Past events are recomputed before the sunset time is loaded into
                        // browsedCalendar for the hands.
                        if (Math.min(sunriseSeconds, sunsetSeconds) < calendar.getTimeInMillis() / 1000)
                            computeSunTimes();
                        browsedCalendar.setTimeInMillis(1000 * sunsetSeconds);
                    } else {
                        playSound(1, false);
                        if (monthOffset != 0) {
                            calendarDirty = true;
                            dateDirty = true;
                        }
                        flashTimer = 0;
                    }
                    break;
                }
                case 1: {
                    // Only with accelEnabled and a stopwatch not at zero: while running the button
                    // toggles the split view, while stopped it first clears a split and otherwise
                    // shows the tachymeter or telemeter reading.
                    if (accelEnabled && (swFractionHand != 0 || swSecondHand != 0 || swMinuteHand != 0)) {
                        if (stopwatchRunning) splitView = !splitView;
                        else if (splitView) splitView = false;
                        else if (tachymeterOn) {
                            if (bezelTelemeter) {
                                if (ClockApp.elapsedMillis < 60000) {
                                    // Telemeter distance in km is the elapsed seconds times 340.27
                                    // m/s: 3000 ms gives 1.02 km and 0.63 mi.
                                    float dist = ClockApp.elapsedMillis * 340.27f / 1000 / 1000;
                                    platform().showMessage("Telemeter: "
                                            + String.format(Locale.getDefault(), "%.2f s\n"
                                            , ClockApp.elapsedMillis / 1000f) + formatValue(dist) + " km\n"
                                            + formatValue(dist / 1.609f) + " mi", true);
                                } else platform().showMessage("Telemeter: max 60 s!", true);
                            } else {
                                // Tachymeter: units per hour for the measured time, 3600000
                                // divided by the elapsed ms; 45 s gives 80.0.
                                if (ClockApp.elapsedMillis < 1200000)
                                    platform().showMessage("Tachymeter: " + String.format(
                                            Locale.getDefault(), "%.2f s\n", ClockApp.elapsedMillis / 1000f)
                                            + formatValue(3600000 / (float) ClockApp.elapsedMillis), true);
                                else platform().showMessage("Tachymeter: max 20 minutes!", true);
                            }
                        }
                        if (splitView != splitHeld) {
                            splitHeld = splitView;
                            if (splitHeld) {
                                playSound(2, false);
                                // Freezes the hands for the split display. splitFraction is in 1/20 s
                                // units (0 to 19.98) and is rounded to whole units unless
                                // milliseconds are shown.
                                splitFraction = showMillis ? displayMillis % 1000 / 50f : Math.round(displayMillis % 1000 / 50f);
                                splitSeconds = swSecondHand;
                                splitMinutes = swMinuteHand;
                                splitHours = swHourHand;
                                splitMillis = displayMillis;
                            } else playSound(1, false);
                        }
                    }
                    break;
                }
                case 2: {
                    if (!countdownRunning) {
                        if (adjustStep == 0) playSound(0, false);
                        // The fourth button walks steps 1, 2, 3 and back to 0; leaving resets the
                        // countdown to the newly set length.
                        if (++adjustStep > 3) {
                            adjustStep = 0;
                            resetCountdown(true);
                        } else nudgeTimer = 20;
                        // countdownHourHand is in hours. For example, 0.0833 h gives 300 s.
                        countdownSeconds = Math.round(countdownHourHand * 3600);
                    }
                    break;
                }
                case 3: {
                    // Alarm: step 0 enters hour setting, step 1 moves to minutes, step 2 ends
                    // setting, clears any ringing state and reschedules.
                    if (adjustStep == 0) {
                        adjustStep = 1;
                        playSound(0, false);
                        if (autoStart) autoStart = false;
                    } else if (adjustStep == 1) adjustStep = 2;
                    else if (adjustStep == 2) {
                        adjustStep = 0;
                        alarmState = 0;
                        playSound(1, true);
                        updateState(1, alarmOn, true);
                    }
                    if (adjustStep != 0) nudgeTimer = 20;
                    break;
                }
                case 4: {
                    // World time steps through whole hours, quarter hours and back to 0; in
                    // compass mode the button does nothing.
                    if (!compassMode) {
                        switch (adjustStep) {
                            case 0: adjustStep = 1; nudgeTimer = 20; playSound(0, false); break;
                            case 1: adjustStep = 2; nudgeTimer = 20; break;
                            default: adjustStep = 0; playSound(1, true);
                        }
                    }
                    break;
                }
            }
            // Leaving all set and browse states in compass mode counts as compass activity;
            // otherwise the 90 s idle timeout restarts.
            if (adjustStep == 0 && calendarView == 0) {
                if (compassMode) lastAzimuthMillis = System.currentTimeMillis();
            } else lastActivityMillis = System.currentTimeMillis();
        }
        if (freshInstallFlag == 2) pendingReset = true;
        if (andrWatchMode) lastPaintMillis = System.currentTimeMillis();
    }

    /**
     * Computes today's sunrise and sunset for the selected city into epoch seconds, moves events
     * already past to tomorrow, and builds dayLengthText as HHMM. A latitude of 99 marks a city
     * without coordinates and shows --:--.
     */
    private void computeSunTimes() {
        if (cityLats[cityIndex] == 99) {
            dayLengthText = emptyTime;
        } else {
            SunriseSunsetCalculator calc = new SunriseSunsetCalculator(new Location(Double.toString(cityLats[cityIndex]),
                    Double.toString(cityLons[cityIndex])), calendar.getTimeZone());
            // The library returns null when the sun does not rise or set that day; the normal path
            // needs both events.
            if (calc.getOfficialSunriseCalendarForDate(calendar) != null && calc.getOfficialSunsetCalendarForDate(calendar) != null) {
                sunriseSeconds = calc.getOfficialSunriseCalendarForDate(calendar).getTimeInMillis() / 1000;
                // Day length in minutes, wrapped into one day: sunrise 06:12 and sunset 19:47 give
                // 815 minutes, shown as 1335.
                int diffInMinutes = Math.round(((sunsetSeconds = calc.getOfficialSunsetCalendarForDate(calendar)
                        .getTimeInMillis() / 1000) - sunriseSeconds) / 60f);
                if (diffInMinutes < 0) diffInMinutes += 1440;
                dayLengthText = (diffInMinutes > 0 && diffInMinutes < 1440)
                        ? String.format(Locale.US, "%02d%02d", diffInMinutes / 60, diffInMinutes % 60)
                        : emptyTime;
                // A sunrise that has already passed is replaced by tomorrow's sunrise, and the
                // same is done for sunset below. sunriseSeconds = 0 flags that a time was not found.
                if (sunriseSeconds < calendar.getTimeInMillis() / 1000) {
                    Calendar tomorrow = Calendar.getInstance();
                    tomorrow.add(Calendar.DATE, 1);
                    Calendar nextSunrise = calc.getOfficialSunriseCalendarForDate(tomorrow);
                    if (nextSunrise != null)
                        sunriseSeconds = nextSunrise.getTimeInMillis() / 1000;
                    else sunriseSeconds = 0;
                }
                // sunriseSeconds 0 flags incomplete data: the sunset step and the browsed time are
                // skipped, and a missing sunset tomorrow also zeroes sunriseSeconds so the polar
                // check below runs.
                if (sunriseSeconds != 0) {
                    if (sunsetSeconds < calendar.getTimeInMillis() / 1000) {
                        Calendar tomorrow = Calendar.getInstance();
                        tomorrow.add(Calendar.DATE, 1);
                        Calendar nextSunset = calc.getOfficialSunsetCalendarForDate(tomorrow);
                        if (nextSunset != null)
                            sunsetSeconds = nextSunset.getTimeInMillis() / 1000;
                        else sunriseSeconds = 0;
                    }
                    if (calendarView == 2)
                        browsedCalendar.setTimeInMillis((showSunset ? sunsetSeconds : sunriseSeconds) * 1000);
                }
            } else sunriseSeconds = 0;
            if (sunriseSeconds == 0){
                // No sunrise or sunset found: polar day or polar night depending on season and latitude
                int dayOfYear = browsedCalendar.get(Calendar.DAY_OF_YEAR);
                // Days 79 to 263 count as the northern summer half. Beyond ±65° this shows 24 h or
                // 0 h of daylight. Between ±65° dayLengthText keeps its earlier value.
                if (dayOfYear > 78 && dayOfYear < 264) {
                    if (cityLats[cityIndex] > 65) dayLengthText = "2400";
                    else if (cityLats[cityIndex] < -65) dayLengthText = "0000";
                } else {
                    if (cityLats[cityIndex] > 65) dayLengthText = "0000";
                    else if (cityLats[cityIndex] < -65) dayLengthText = "2400";
                }
            }
        }
    }

    /**
     * Sets alarmOffsetMillis to the alarm time today minus the time of the last render frame,
     * negative once passed, and millisToAlarm to the time until the next occurrence: at 22:00 with
     * an alarm at 06:30 they are -15.5 h and 8.5 h.
     */
    private void computeAlarmOffset() {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, alarmHour);
        calendar.set(Calendar.MINUTE, alarmMinute);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        // Reading the hour back picks up a lenient shift, such as an hour skipped by a
        // daylight-saving change; adjustAlarmHour relies on this.
        alarmHour = calendar.get(Calendar.HOUR_OF_DAY);
        alarmOffsetMillis = calendar.getTimeInMillis() - this.calendar.getTimeInMillis();
        // if less than current time, move to next day
        if ((millisToAlarm = alarmOffsetMillis) < 0) millisToAlarm = alarmOffsetMillis + 24 * 3600000L;
    }

    // Step from current toward target on a circular scale of the given period
    private float approachWrapped(float current, float target, int period) {
        float delta = target - current;
        if (delta == -period) {
            return -period;
        } else if (delta > period / 2f) target -= period;
        else if (delta < -period / 2f) target += period;
        delta = target - current;
        float extent = Math.abs(delta) * 0.05f; // Easing amount
        extent = Math.min(extent, period / 60f);
        if (delta > 0) {
            if (current > period - extent) {
                return -period;
            }
            return extent;
        }
        if (delta < 0) {
            if (current < extent) {
                return period;
            }
            return -extent;
        }
        return 0;
    }

    /**
     * Used from input and menu code after create(), since leftLabel, cityLabel and both fonts must
     * exist. colorNormal is changed in place, so every later setColor(colorNormal) in render()
     * uses the new colour.
     */
    public static void setThemeColor(int color) {
        Color.argb8888ToColor(colorNormal, color);
        colorHighlight.r = 1 - colorNormal.r;
        colorHighlight.g = 1 - colorNormal.g;
        colorHighlight.b = 1 - colorNormal.b;
        leftLabel.setColor(colorNormal);
        cityLabel.setColor(colorNormal);
        digitFont.setColor(colorNormal);
        highlightFont.setColor(colorNormal);
    }

    /**
     * Finds the zero-based days of the month on which new and full moons fall: entries 0 and 1 new
     * moons, 2 and 3 full moons, -1 where none. Each search starts near the estimate from ageDays
     * on the 1st and scans up to five days, keeping a day while the phase distance falls for a new
     * moon or rises for a full moon and stopping when it turns.
     */
    static int[] moonPhaseDays(int year, int month) {  // month: 0-11
        Calendar calendar = Calendar.getInstance();
        calendar.set(year, month, 1, 0, 0, 0);
        double age = AstroUtil.MoonMath.ageDays(calendar);
        // Each sampled day is set to the same hour, derived from the zone and daylight-saving
        // offsets, so samples lie a whole day apart.
        int shift = 12 - (calendar.get(Calendar.ZONE_OFFSET) / (1000 * 60 * 60));
        float newMoon = (float) (29.53058868 - age);
        // The full-moon estimate lies half of the 29.53-day cycle after the new-moon estimate, or
        // before it when that estimate is past day 14.
        float fullMoon = newMoon + (newMoon > 14 ? -1 : 1) * 14.765294f;
        Calendar monthEnd = Calendar.getInstance();
        monthEnd.set(year, month + 1, 0);  // last day of the month
        int daysInMonth = monthEnd.get(Calendar.DAY_OF_MONTH);
        int[] result = new int[4];
        for (int i = 0; i < 4; i++) result[i] = -1;  // initialize
        int from = (int) newMoon - 1;
        for (int j = 0; j < 3; j = j + 2) {  // j = 0: new moon, j = 2: full moon
            int index = -1;
            for (int step = 0; step < 2; step++) {
                double minDiff = 20;
                for (int day = from; day < from + 5; day++) {
                    calendar.set(year, month, day + 1, 12, 0, 0);
                    calendar.set(year, month, day + 1, shift
                            - calendar.get(Calendar.DST_OFFSET) / (1000 * 60 * 60), 0, 0);
                    double phase = Math.abs(AstroUtil.MoonMath.phaseDistance(calendar));
                    if (j == 0) {
                        if (phase < minDiff) {
                            index = day;
                        } else break;
                    } else {
                        if (phase > minDiff) {
                            index = day;
                        } else break;
                    }
                    minDiff = phase;
                }
                // A day past the month's end is dropped. An index of 1 or less, including none
                // found, moves the window 29 days on and tries the second entry for the same
                // phase.
                if (index < daysInMonth)
                    result[step + j] = index;
                // if the phase was found early in the month, search again one cycle later
                if (index > 1) break;
                else from += 29;
            }
            from = (int) fullMoon - 2;
        }
        return result;
    }

    /**
     * Returns the bridge stored by setPlatformBridge, or null before that has run.
     */
    private static PlatformBridge platform() { return platform; }



    /* ════════════════════════════════════════════════════════════════
     *  STATIC STATE
     * ════════════════════════════════════════════════════════════════ */
    private static float shownBattery;

    /** Texture variant switches, applied by dispatchCommand() */
    public static boolean useLogo2;
    /**
     * solidHands, like the other variant flags, takes effect through dispatchCommand or
     * readConfig.
     */
    public static boolean solidHands;
    public static boolean notificationOn;

    /** Language index: 0 = US English · 1 = DE/AT · 2 = ES/MX */
    public static int language; // 0 (default) us EN / 1 de (de + AT) / 2 es (es + MX)

    /** Time of the last weather data calculation (epoch ms) */
    public static long weatherDataMillis;

    private static TextureRegion currentFace;
    private static TextureRegion faceRegion;
    private static TextureRegion faceLogo2;

    /** Appended to the weather request after "&APP" */
    public static String appId;
    // Base addresses of the weather and news services; the system properties weatherHost and newsHost
    // point them elsewhere (the stand-in in stubs/server on this machine)
    public static String weatherHost = System.getProperty("weatherHost", "https://api.openweathermap.org");
    public static String newsHost = System.getProperty("newsHost", "https://clockapp.example");
    public static boolean noonOnTop;
    private static TextureRegion hand24h;
    private static TextureRegion hand24hTop;
    private static TextureRegion hand24hSun;
    private static TextureRegion hourHand;
    private static TextureRegion hourHandPlain;
    private static TextureRegion hourHandSolid;
    private static TextureRegion minuteHand;
    private static TextureRegion minuteHandPlain;
    private static TextureRegion minuteHandSolid;
    public static String[] cityNameSuffixes = new String[2];   // name suffixes returned by the weather service
    public static long lastCityUpdate = 0L;              // last processed weather fetch (epoch ms)
    /**
     * Notification mode from updateState: 0 nothing, 1 alarm set, 2 countdown running, 3 both with
     * the alarm first, 4 both with the countdown ending first.
     */
    private static int notifyState = 0;

    /* ════════════════════════════════════════════════════════════════
     *  INSTANCE STATE
     * ════════════════════════════════════════════════════════════════ */
    private boolean needsRedraw;
    private boolean keysCaught;          // volume keys caught while clockMode == 1
    private TextureRegion overlayRegion;
    private int displayMode;
    private boolean active;
    private Sound beepDoubleSound;
    private long weatherRequestMillis;
    private Texture atlasTexture;
    private boolean phaseA;
    private long lastInputMillis;
    private long lastFrameTime;
    private boolean phaseB;
    private TextureRegion buttonRegion;
    private TextureRegion digitRegion;
    private float animPhase = 1.0F;
    private boolean inputPending = false;
    private float headerYOffset = 0.0F;
    private int selectedIndex = -1;
    private int timeZoneOffMins;
    private boolean saveRequested;
    private int layoutSize;
    private int[] layoutValues;
    private int alarmRingState;
    private String scratchTimeText;
    private int[] digitValues;
    /**
     * Stamp of the last news item shown; fetchNews shows an automatic item only when the server's
     * dstamp is larger.
     */
    private int fnsDateLast;

    /* ════════════════════════════════════════════════════════════════
     *  METHODS
     * ════════════════════════════════════════════════════════════════ */

    private void refreshWeather(final boolean showResult) {
        /* ── Guard: no city configured ───────────────────────────── */
        boolean noCity = cityNames[cityIndex].isEmpty();

        // Fetches weather for the current city on a new thread and updates temperature, humidity,
        // coordinates and name suffix; showResult adds a message naming success or the kind of
        // failure. After starting it, the caller's thread resets the shown values when there is no
        // city or the last update is over two hours old.
        if (!noCity) {

            // Worker thread: fetch weather then notify main loop

            new Thread(new Runnable() {

                int apiResponseCode = -99;
                // the city asked for, kept while the user may switch cities during the fetch
                final int city = cityIndex;

                @Override
                public void run() {
                    boolean networkError = false;  // data server reached but answer unusable

                    boolean success = false;
                    HttpURLConnection connection = null;
                    try {
                        // City name starting with a digit → city ID mode; otherwise city name mode
                        boolean idMode = Character.isDigit(cityNames[city].charAt(0));
                        // charAt(0) needs a non-empty name, which the noCity check guarantees.
                        String requestUrl = weatherHost + "/data/2.5/weather?"
                                + (idMode ? "id=" : "q=")
                                + URLEncoder.encode(cityNames[city], "UTF-8") + "&APP" + appId;
                        connection = (HttpURLConnection)
                                new URL(requestUrl).openConnection();

                        //    ── Step 1: Download raw JSON text from the HTTP stream ──
                        InputStream in = new BufferedInputStream(connection.getInputStream());
                        BufferedReader reader = new BufferedReader(new InputStreamReader(in));
                        StringBuilder jsonBuf = new StringBuilder();
                        String line;
                        while ((line = reader.readLine()) != null) {
                            jsonBuf.append(line);
                        }
                        in.close();

                        // Step 2: Parse the raw text into a structured JSON object
                        JSONObject weatherData = null;
                        try {
                            weatherData = new JSONObject(jsonBuf.toString());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        // A body that is not JSON counts as a server error: the values are cleared
                        // and the return still runs the finally block, so the failure message
                        // appears.
                        if (weatherData == null) {
                            // Malformed JSON — mark data as unknown
                            success = false;
                            networkError = true;
                            resetUnits();
                            return;
                        }

                        apiResponseCode = weatherData.optInt("cod");
                        // Only cod 200 carries data; other codes leave the values unchanged but
                        // still count as processed below.
                        if (apiResponseCode == 200) {

                            // Temperatures are received in Kelvin; convert to Celsius
                            JSONObject mainBlock = weatherData.getJSONObject("main");
                            // The service reports Kelvin: 294.65 K becomes 21.5 and rounds to 22
                            // °C.
                            temperatureCelsius = Math.round((float) mainBlock.optDouble("temp") - 273.15f);
                            humidity = mainBlock.getInt("humidity");

                            updateTemperatureTexts();

                            // dt  Time of data calculation (Unix)
                            weatherDataMillis = weatherData.optInt("dt") * 1000L;

                            JSONObject coord = weatherData.getJSONObject("coord");
                            // The returned coordinates replace the stored ones for this city, and
                            // computeSunTimes uses them from then on; a city stored with latitude
                            // 99 gets its first coordinates here.
                            cityLats[city] = (float) coord.optDouble("lat");
                            cityLons[city] = (float) coord.optDouble("lon");

                            // In id mode the service's city name is appended to the shown name
                            // after a space; in name mode the suffix is cleared.
                            cityNameSuffixes[city] = idMode ? " " + weatherData.optString("name") : "";
                        }

                        // Record when this city's data was last processed
                        // (also when the service answered with another code)
                        lastCityUpdate = System.currentTimeMillis();

                        success = true;
                        networkError = false;

                    } catch (IOException e) {
                        e.printStackTrace();
                        // An IOException, which also covers HTTP error statuses from
                        // getInputStream, is reported as no Internet connection and clears the
                        // shown values.
                        success = false;
                        networkError = false;
                        resetUnits();

                    } catch (JSONException e) {
                        // A missing main or coord object or humidity field ends the worker thread
                        // with this exception, after the finally block has run.
                        throw new RuntimeException(e);
                    } finally {
                        if (connection != null)
                            connection.disconnect();

                        // The message follows language: 1 German, 2 Spanish, anything else
                        // English.
                        if (showResult) {
                            String message;
                            switch (language) {
                                case 1: { // German (de + AT)
                                    message = success
                                            ? "Wetterdaten aktualisiert"
                                            : "Kann Wetterdaten nicht aktualisieren -\n"
                                            + (networkError ? "Datenserver nicht erreichbar"
                                            : "Keine Internetverbindung");
                                    break;
                                }
                                case 2: { // Spanish (es + MX)
                                    message = success
                                            ? "Datos clima actualizados"
                                            : "Actualización datos clima fallida -\n"
                                            + (networkError ? "Servidor de datos no accesible"
                                            : "Internet no disponible");
                                    break;
                                }
                                default: { // 0 = US English
                                    message = success
                                            ? "WX data refreshed"
                                            : "WX data refresh FAILED -\n"
                                            + (networkError ? "Can't reach data server"
                                            : "No Internet connection");
                                    break;
                                }
                            }
                            platform().showMessage(message, true);
                        }
                    }
                }
            }).start();

        }

        // This runs right after the thread starts, so lastCityUpdate still holds the time of the
        // previous fetch.
        long now = weatherRequestMillis = System.currentTimeMillis();

        // Without a city, or with data older than two hours, the shown values are reset
        if (noCity || now - lastCityUpdate > 7_200_000L) {
            resetUnits();
        }
    }

    /**
     * Fetches weather data for the secondary city (city index = 1 - cityIndex)
     * and shows a two-line summary of both cities.
     * Also populates cityNameSuffixes[ ] for the inactive city.
     */
    private void refreshOtherCity() {
        // Fetches the other city and shows one line per city, as Name: 22C/45%; the first line
        // uses the current city's last fetched values and the second the fresh ones, which are not
        // stored.
        int otherCity = (cityIndex == 0) ? 1 : 0;

        if (!cityNames[otherCity].isEmpty()) {

            new Thread(new Runnable() {
                @Override
                public void run() {
                    HttpURLConnection connection = null;
                    try {
                        // If city name starts with digit → city ID mode; otherwise city name mode
                        boolean idMode = Character.isDigit(cityNames[otherCity].charAt(0));

                        String requestUrl = weatherHost + "/data/2.5/weather?"
                                + (idMode ? "id=" : "q=")
                                + URLEncoder.encode(cityNames[otherCity], "UTF-8")
                                + "&APP" + appId;

                        connection = (HttpURLConnection)
                                new URL(requestUrl).openConnection();

                        // Download
                        InputStream in = new BufferedInputStream(connection.getInputStream());
                        BufferedReader reader = new BufferedReader(new InputStreamReader(in));
                        StringBuilder jsonBuf = new StringBuilder();
                        String line;
                        while ((line = reader.readLine()) != null) {
                            jsonBuf.append(line);
                        }
                        in.close();

                        // Parse
                        JSONObject weatherData = null;
                        try {
                            weatherData = new JSONObject(jsonBuf.toString());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        // Unlike refreshWeather, failures here show nothing.
                        if (weatherData == null) return; // silently ignore errors

                        int apiResponseCode = weatherData.optInt("cod");
                        String secTemp = "";
                        int secHumidity = 0;

                        if (apiResponseCode == 200) {
                            JSONObject mainBlock = weatherData.getJSONObject("main");
                            secTemp = Math.round((float) mainBlock.optDouble("temp") - 273.15f) + "C";
                            secHumidity = mainBlock.getInt("humidity");
                            if (secHumidity > 99) secHumidity = 99;
                            else if (secHumidity < 0) secHumidity = 0;
                        }

                        // The suffix is stored whatever code the service returned.
                        cityNameSuffixes[otherCity] = idMode ? " " + weatherData.optString("name") : "";

                        // Build a compact two-line summary: "City: TEMP/HUM%"
                        String primaryTemp = cityNames[cityIndex] + cityNameSuffixes[cityIndex]
                                + ": " + celsiusText + "/" + humidity + "%\n";
                        String secondaryTemp = cityNames[otherCity] + cityNameSuffixes[otherCity]
                                + ": " + secTemp + "/" + secHumidity + "%";
                        platform().showMessage(primaryTemp + secondaryTemp, true);

                    } catch (IOException e) {
                        e.printStackTrace();
                    } catch (JSONException e) {
                        throw new RuntimeException(e);
                    } finally {
                        if (connection != null)
                            connection.disconnect();
                    }
                }
            }).start();
        }
    }

    /**
     * Asks the news service for the latest item on a new thread. typeCode 0 is the automatic check
     * from resume(), 1 the first-launch check, and 5, 6 and 7 force English, German or Spanish
     * text.
     */
    private void fetchNews(final int typeCode) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection connection = null;
                try {
                    // Types below 5 use the regular endpoint, 5 and up the test endpoint.
                    String endpoint = (typeCode < 5)
                            ? newsHost + "/fns/csw"
                            : newsHost + "/fns/csw_test";
                    URL url = new URL(endpoint);
                    connection = (HttpURLConnection) url.openConnection();

                    // Download
                    InputStream in = new BufferedInputStream(connection.getInputStream());
                    BufferedReader reader = new BufferedReader(new InputStreamReader(in));
                    StringBuilder jsonBuf = new StringBuilder();
                    String line;
                    while ((line = reader.readLine()) != null) {
                        jsonBuf.append(line);
                    }
                    in.close();

                    // Parse
                    JSONObject response = null;
                    try {
                        response = new JSONObject(jsonBuf.toString());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    if (response != null) {
                        // The stamp is stored and flushed before the comparison, so an automatic
                        // item is offered only once.
                        int dstamp = response.optInt("dstamp");
                        prefs.putInteger("fns_date_last", dstamp);
                        prefs.flush();

                        // Automatic checks show only newer items; any typeCode above 0 always
                        // shows the dialog.
                        if (dstamp > fnsDateLast || typeCode > 0) {
                            fnsDateLast = dstamp;
                            String detailText, category, linkUrl;
                            String flagInfo = response.optString("fl");

                            // A fl of 0 sends an empty text, though the flag itself is still
                            // passed on.
                            if (!flagInfo.equals("0")) {
                                switch (typeCode) {
                                    case 5:
                                        detailText = response.optString("m_u");
                                        break; // English
                                    case 6:
                                        detailText = response.optString("m_d");
                                        break; // German
                                    case 7:
                                        detailText = response.optString("m_e");
                                        break; // Spanish
                                    default: {
                                        switch (language) {
                                            case 1: { // German (de + AT)
                                                detailText = response.optString("m_d");
                                                break;
                                            }
                                            case 2: { // Spanish (es + MX)
                                                detailText = response.optString("m_e");
                                                break;
                                            }
                                            default: { // 0 = US English
                                                detailText = response.optString("m_u");
                                                break;
                                            }
                                        }
                                        break;
                                    }
                                }
                            } else {
                                detailText = "";
                            }
                            category = response.optString("ty");
                            linkUrl = response.optString("lnk");
                            // Only typeCode 1 asks for the no-message dialog when no message applies.
                            platform().showDialog(detailText, flagInfo, category, linkUrl, typeCode == 1);
                        }
                    }

                } catch (IOException e) {
                    // Errors are reported only for requests above type 0; a message starting with
                    // Unable becomes OFFL, anything else 404.
                    if (typeCode > 0) {
                        String reason = e.getMessage();
                        String errCode = reason != null && reason.startsWith("Unable") ? "OFFL" : "404";
                        platform().showDialog("", "-1", errCode, "", typeCode == 1);
                    }
                    e.printStackTrace();
                } finally {
                    if (connection != null) connection.disconnect();
                }
            }
        }).start();
    }


    /**
     * Steps or resets the mode: 1 and -1 move clockMode by one and wrap it within 0 to 4, 10
     * returns to clock mode with a click unless something was just dismissed, 20 does so silently,
     * and 0 only dismisses. The same input first closes a ringing state, the calendar or sun view,
     * or the compass.
     */
    private void handleInput(int deltaScroll) {

        // An active countdown or alarmState == 1 consumes the input here, so clockMode does not
        // change. The post-tap updates below still run.
        if (countdownState > 0) {
            resetCountdown(true);
        } else if (alarmState == 1) {
            stopAlarm(3, 0);
        } else {
            // Normal mode logic
            boolean dismissed = false;

            if (alarmRingState > 0) {

                // ▶ DISMISS ALARM/SNOOZE

                alarmRingState = 0;

                if (buttonMode == 2) {
                    // Reset counter, disarm alarm → clock mode
                    resetCountdown(false);
                    alarmState = 0;
                    updateState(1, alarmOn, true);

                } else if (buttonMode == 3) {
                    // Disarm only
                    alarmState = 0;
                    updateState(1, alarmOn, true);
                }

                playSound(1, true);
                dismissed = true;
            } else if (calendarView != 0) {
                // Leave the secondary display
                calendarView = 0;
                dateDirty = true;
                calendarDirty = true;
                playSound(1, false);
                dismissed = true;
            } else if (compassMode) {
                // Exit compass
                compassMode = false;
                playSound(1, false);
                dismissed = true;
            }


            // Only clockMode changes here; render() copies it to buttonMode 250 ms after
            // lastInputMillis, which is set below.
            if (deltaScroll == 10) {
                //  tap — return to base screen
                buttonMode = 0;
                clockMode = 0;
                if (!dismissed) playSound(1, false);
            } else if (deltaScroll == 20) {
                // return to base screen without click sound
                buttonMode = 0;
                clockMode = 0;

            } else {
                //  (deltaScroll == 1 or -1)  → step clock mode up / down, wrapping in 0..4
                if (deltaScroll == 1) clockMode = clockMode + 1;
                else if (deltaScroll == -1) clockMode = clockMode - 1;

                // Stepping back from 0 gives 4 and forward from 4 gives 0.
                int mode = clockMode;

                if (mode >= 5) {
                    clockMode = 0;
                } else if (mode < 0) {
                    clockMode = 4;
                }

            }

            // ▶ update volume-key catch (caught while clockMode == 1)
            boolean stopwatchMode = (clockMode == 1);
            if (keysCaught != stopwatchMode) {
                keysCaught = stopwatchMode;
                // The volume keys are caught only in the stopwatch, where keyDown uses them as the
                // third and fifth buttons.
                Gdx.input.setCatchKey(Input.Keys.VOLUME_UP, stopwatchMode);
                // clockMode == 1 here has the same value as stopwatchMode.
                Gdx.input.setCatchKey(Input.Keys.VOLUME_DOWN, clockMode == 1);
            }


        }

        // POST-TAP SIDE EFFECTS

        if (batteryShown)
            batteryShown = false;

        if (needsRedraw)
            needsRedraw = false;

        if (andrWatchMode)
            lastPaintMillis = System.currentTimeMillis();
        if (inputPending)
            inputPending = false;

        // lastInputMillis holds back the buttonMode switch in render() for 250 ms after this call.
        lastInputMillis = System.currentTimeMillis();
        if (clockMode != 0 && clockMode != 1)
            editStep = 0;
    }

    /**
     * Applies a setting changed from the platform side: 1 restarts the battery hand from 0, 2
     * reselects day or night textures, 3 applies the status-bar flag, 4 sends the notification
     * state, 5 to 8 switch texture variants; other values do nothing.
     */
    public static void dispatchCommand(int command) {
        switch (command) {
            case 1:
                ClockApp.shownBattery = 0;
                break;

            case 2:
                ClockApp.selectFaceTextures();
                break;

            case 3:
                ClockApp.applyStatusBar();
                break;

            case 4: {
                PlatformBridge bridge = ClockApp.platform();
                boolean enabled = notificationOn;
                // While notifications are off, the mode is always sent as 0.
                bridge.updateNotification(enabled, enabled ? notifyState : 0);
                break;
            }

            case 5:
                // Cases 5 to 8 read useLogo2, modernDateRings, solidHands and noonOnTop, the same
                // choices readConfig makes at start.
                currentFace = useLogo2 ? faceLogo2 : faceRegion;
                break;

            case 6:
                weekdayRing = modernDateRings ? altDayRingRegion : dayRingRegion;
                break;

            case 7: {
                hourHand = solidHands ? hourHandSolid : hourHandPlain;
                minuteHand = solidHands ? minuteHandSolid : minuteHandPlain;
                break;
            }

            case 8:
                hand24h = noonOnTop ? hand24hSun : hand24hTop;
                break;

            default:
                break;
        }
    }

    /**
     * Plays sound 0, 1 or 2 and, if requested, calls saveTimers().
     */
    private void playSound(int soundId, boolean doSave) {
        // Sound 0 is beep.wav, 1 beepHi.wav and 2 beep2x.wav, all loaded in create(). doSave
        // writes and flushes the timer preferences, so every call with it costs a flush.
        switch (soundId) {
            case 0:
                beepSound.play();
                break;
            case 1:
                alarmSound.play();
                break;
            case 2:
                beepDoubleSound.play();
                break;
        }
        if (doSave) saveTimers();
    }

    /**
     * Edges count as inside; a rectangle not yet built by layoutElements or computeRectangles is
     * null and never matches.
     */
    private static boolean containsPoint(Rectangle rect, float px, float py) {
        return rect != null &&
                rect.x <= px && rect.x + rect.width >= px &&
                rect.y <= py && rect.y + rect.height >= py;
    }

    /**
     * Formats hour:minute either as 24h ("HH:MM") or as 12h with AM/PM.
     */
    public static String formatTime(int hour, int minute, boolean use24h) {
        // 12-hour results are padded to two characters: 13:05 gives " 1:05 PM", 00:30 gives "12:30
        // AM" and 12:00 gives "12:00 PM".
        if (use24h) {
            return String.format(Locale.US, "%02d:%02d", hour, minute);
        }
        int h = hour > 12 ? hour - 12 : hour;
        if (h == 0) h += 12; // 0 AM/PM = 12 AM/PM
        String ampm = (hour >= 12) ? "PM" : "AM";
        return new StringBuilder()
                .append(String.format(Locale.US, "%2d:%02d", h, minute))
                .append(" ").append(ampm)
                .toString();
    }

	private String weatherCityName = "";

	private Rectangle exitHubBounds, presetsHubBounds, settingsHubBounds;
	public static String alarmLogStop = "";
	public static String alarmLogSet = "";
	public static String batteryLog = "";
	public static int batteryLevel;
	private static long batteryTime;
	/**
	 * Set on the first run with accelEnabled; the first opening of the menu then shows the
	 * long-press hint.
	 */
	private static boolean graphMenuHintPending;
	/**
	 * firstAlarmCdUse and notifPermissionPending make updateState show the hint and ask for the
	 * notification permission, each only once, and clear their keys.
	 */
	private static boolean firstAlarmCdUse;
	private static boolean notifPermissionPending;

	public static int currColIdx = 0;

	/**
	 * Stored alarm play mode; 1 keeps the alarm out of the notification state, and a pending
	 * start-mode alarm sets 2.
	 */
	private static int alarmPlayMode = 0;

	public static boolean expFeatures = false;
	private boolean compassBezel;
	public static boolean reportAlarmState;
	private boolean appliedWatchMode;

	/**
	 * Index of the active colour preset, 0 to 4.
	 */
	public static int presetIndex;
	/**
	 * Number of preset slots read and written, 8 with accelEnabled and 2 otherwise; create() sets
	 * it before readConfig.
	 */
	private static int presetCount;
	private long fnsLastCheck;
	private static float baseSize;
	public static boolean nightMode2;
	private static boolean freshInstall;
	public static int quickHelpPage;
	private long lastTouchMillis;

	// hub center locations
	private float presetsHubX, presetsHubY;
	private float exitHubY;
	private float settingsHubX;
	private boolean lapPending;

	public static boolean batteryCharging;

	public static int weekNoDef;
	public static boolean alarmSet;
	private int menuPage;
	private int layoutVariant;
	/**
	 * Posted from outside; render() acts on 3 and clears it.
	 */
	public static int pendingAction;
	private int skinVariant;
	private int frameCounter;
	private int tapCount = 0;
	private boolean touchActive;
	private TextureRegion markerRegion;

	/**
	 * Places the exit, presets and settings hubs: in portrait a row at y -424 × baseSize with x
	 * -80, 80 and 0; in landscape a column at x worldHeight/8 + 300 × baseSize with y 80, -80 and
	 * 0. Each hit area is 90 × 100 × baseSize around its centre; baseSize 0.62 and worldHeight 455
	 * put the column at x 242.9.
	 */
	private void computeRectangles() {
		float portraitHubOffset, startOffset;

		startOffset = worldHeight/8f;
		portraitHubOffset = 424*baseSize;

		exitHubX = (startOffset + 300f*baseSize);
		if (portrait) {
			exitHubX = -80;
			exitHubY = -portraitHubOffset;
		}
		else exitHubY = 80;
		exitHubBounds = new Rectangle(exitHubX - 45f * baseSize, exitHubY - 50f * baseSize, 90 * baseSize, 100 * baseSize);

		presetsHubX = (portrait ? 80 : startOffset + 300f * baseSize);
		presetsHubY = (portrait ? -portraitHubOffset : -80);
		presetsHubBounds = new Rectangle(presetsHubX - 45f * baseSize, presetsHubY - 50f * baseSize, 90 * baseSize, 100 * baseSize);

		settingsHubX = (portrait ? 0 : startOffset + 300f * baseSize);
		// settingsHubY serves here as the lower hub's y coordinate.
		settingsHubY = (portrait ? -portraitHubOffset : 0);
		settingsHubBounds = new Rectangle(settingsHubX - 45f * baseSize, settingsHubY - 50f * baseSize, 90 * baseSize, 100 * baseSize);
	}

	/**
	 * Returns the clock time relTime ms from now in the default locale, so the AM/PM text follows
	 * the device language.
	 */
	public static String formatTime(long relTime, boolean h24) {
		Calendar currentDate = Calendar.getInstance();
		String timePattern;

		currentDate.setTimeInMillis(System.currentTimeMillis() + relTime);
		timePattern = (h24 ? "HH:mm" : "hh:mm a");
		SimpleDateFormat timeFormat = new SimpleDateFormat(timePattern);
		return timeFormat.format(currentDate.getTime());
	}

	/**
	 * Loads modes, timers, presets and options from preferences and applies them. It needs prefs
	 * open and the bridge set, and it flushes only when it has written a first-run flag.
	 */
	private void readConfig() {
		boolean flushNeeded;

		// buttonMode keeps the mode as loaded, separate from later changes to clockMode.
		buttonMode = clockMode = prefs.getInteger("clockmode", 0);
		alarmOn = prefs.getBoolean("b_alarm_on", false);
		alarmHour = prefs.getInteger("alHour", 12);
		alarmMinute = prefs.getInteger("alMinute", 0);

		alarmPlayMode = prefs.getInteger("f_play_alarm", 0);
		// A pending start-mode alarm overrides the stored play mode with 2.
		if (alarmPlayPending) {
			alarmPlayPending = false;
			alarmPlayMode = 2;
		}

		stopwatchRunning = prefs.getBoolean("b_SW_is_running", false);
		runStartMillis = prefs.getLong("lastSWdate", 0);
		long now = System.currentTimeMillis();
		// a start time in the future is clamped to the current time
		if (runStartMillis > now) runStartMillis = now;
		// A negative stored total is treated as 0.
		if ((elapsedMillis = prefs.getLong("SWaccum", 0)) < 0) elapsedMillis = 0;
		displayMillis = elapsedMillis;
		swSecondHand = (elapsedMillis%60000)/1000f;
		// Dial angles are rebuilt from the stored total. For 125500 ms: swSecondHand 5.5, swFractionHand
		// round(500/50) = 10 (20 steps per second), swMinuteHand 2 + (5.5 - 5.5)/60 = 2, swHourHand 0
		// + 2/60.
		swFractionHand = Math.round((elapsedMillis%1000)/50f);
		swMinuteHand = (float) Math.floor((elapsedMillis/1000d)%3600d/60d) +
				(swSecondHand - (swSecondHand%10))/60f;
		swHourHand = (float) Math.floor((elapsedMillis/1000d)%43200d/3600d) +	// mod 12h
				swMinuteHand/60f;
		countdownRepeat = prefs.getBoolean("b_CD_repeat", false);
		countdownSeconds = prefs.getInteger("i_cdTime_s", 5*60);
		// The stored length is clamped between countdownLimitSeconds and 12 hours.
		if (countdownSeconds < countdownLimitSeconds)
			countdownSeconds = countdownLimitSeconds;
		else if (countdownSeconds > 12*60*60) countdownSeconds = 12*60*60;
		countdownRunning = prefs.getBoolean("b_CD_is_running", false);
		countdownLastDate = prefs.getLong("lastCDdate", 0);
		accumulatedRunMillis = prefs.getLong("CDaccum", 0);
		// This ignores the time since lastCDdate; while the countdown runs render() recomputes the
		// remaining time every frame.
		countdownRemaining = countdownSeconds*1000 - accumulatedRunMillis;
		zoneOffsets[0] = prefs.getFloat("WTdelta_UTC0_h", 0);

		if (accelEnabled) {
			// Colour presets, the second zone, the compass reference and the weather options exist
			// only with accelEnabled.
			presetIndex = prefs.getInteger("currColorIdx", 0);
			presets[0] = prefs.getInteger("colorP0", DEFAULT_PRESET_COLORS[0]);
			presets[1] = prefs.getInteger("colorP1", DEFAULT_PRESET_COLORS[1]);
			presets[2] = prefs.getInteger("colorP2", DEFAULT_PRESET_COLORS[2]);
			presets[3] = prefs.getInteger("colorP3", DEFAULT_PRESET_COLORS[3]);
			presets[4] = prefs.getInteger("colorP4", DEFAULT_PRESET_COLORS[4]);
			zoneOffsets[1] = prefs.getFloat("WTdelta_UTC1_h", 0);
			worldTimeIndex = prefs.getInteger("currWTIdx", 0);
	
			// 400 is the no-heading value.
			compassHeading = prefs.getFloat("refAzimuth", 400);

			tachymeterOn = prefs.getBoolean("telemeter_enbld", false);
			expFeatures = prefs.getBoolean("b_EXP_Features", false);

			// first run of the graph menu: pick a random weather time offset
			if (prefs.getBoolean("freshInstall_graphMenu", true)) {
				prefs.putBoolean("freshInstall_graphMenu", false);
				graphMenuHintPending = true;
				weatherMinuteOffset = new Random().nextInt(30);
				prefs.putInteger("wxTimeOffset", weatherMinuteOffset);
				flushNeeded = true;
			} else {
				weatherMinuteOffset = prefs.getInteger("wxTimeOffset", 0);
				flushNeeded = false;
			}

			// refreshWeather appends this after &APP, so the request carries an APPID parameter.
			appId = "ID=" + "YOUR_APP_ID";
			weatherDataMode = prefs.getInteger("wx_ShowData", 0);
			cityNames[0] = prefs.getString("wx_city_0", "");
			cityNames[1] = prefs.getString("wx_city_1", "");
	
			cityNameSuffixes[0] = cityNameSuffixes[1] = "";
			cityIndex = prefs.getInteger("ctyIdx", 0);
			weatherCityName = cityNames[cityIndex];
			// With weather display on and a city set, a fetch starts immediately.
			if (weatherDataMode > 0 && !weatherCityName.isEmpty())
				refreshWeather(false);
	
			// Latitude 99 is the no-coordinates value that computeSunTimes checks.
			cityLats[0] = prefs.getFloat("wx_city_lat_0", 99);
			cityLons[0] = prefs.getFloat("wx_city_lon_0", 0);
	
			cityLats[1] = prefs.getFloat("wx_city_lat_1", 99);
			cityLons[1] = prefs.getFloat("wx_city_lon_1", 0);

			bezelTelemeter = prefs.getBoolean("b_bezelTelemeter", false);
			compassBezel = prefs.getBoolean("b_showCompassBezel", false);
		} else {
			// Without accelEnabled the extras are fixed off and only preset 0 is filled, which
			// presetIndex 0 selects.
			presetIndex = 0;
			presets[0] = DEFAULT_PRESET_COLORS[0];
			tachymeterOn = false;
			weatherDataMode = 0;
			worldTimeIndex = 0;
			expFeatures = false;
			bezelTelemeter = false;
			modernDateRings = false;
			flushNeeded = false;
		}

		dynamicBezel = prefs.getBoolean("b_P_dynamicBezel", false);
		// Reads presetCount entries, so all five alarm and preset arrays must hold at least that
		// many.
		for (int idx = 0; idx < presetCount; idx++) {
			alarmHours[idx] = prefs.getInteger("P_alH_" + idx, defaultAlarmHours[idx]);
			alarmMinutes[idx] = prefs.getInteger("P_alM_" + idx, defaultAlarmMinutes[idx]);
			durationSeconds[idx] = prefs.getInteger("P_cd_" + idx, defaultDurationSeconds[idx]);
		}

		// loadSettings runs before the texture variant flags below are read, so whatever values
		// they hold at that point are applied.
		ClockApp.platform().loadSettings();

		appliedWatchMode = andrWatchMode;

		// Texture choice depends on flags already set. In the non-PRO branch modernDateRings has been
		// forced false before weekdayRing is picked.
		currentFace = (useLogo2 ? faceLogo2 : faceRegion);
		weekdayRing = modernDateRings ? altDayRingRegion : dayRingRegion;
		hourHand = solidHands ? hourHandSolid : hourHandPlain;
		minuteHand = solidHands ? minuteHandSolid : minuteHandPlain;
		hand24h = noonOnTop ? hand24hSun : hand24hTop;

		weekNoDef = prefs.getInteger("weekNoDefinition", 0);
		zoomLevel = prefs.getInteger("zoomed_in", 0);
		// This first call runs before create() measures the regions and before updateScale sets
		// baseSize; create() calls updateDialScale again afterwards.
		updateDialScale();

		nightMode1 = prefs.getBoolean("nightmode", false);
		nightMode2 = prefs.getBoolean("nightmode_2", false);

		alarmLogStop = prefs.getString("AlarmLogStop_str", "");
		alarmLogSet = prefs.getString("AlarmLogSet_str", "");

		// nightMode1 is loaded just above, so the face textures follow it.
		selectFaceTextures();

		// On the first start quickHelpPage is 0; on every later start it is -1.
		if (prefs.getBoolean("b_freshInstall", true)) {
			prefs.putBoolean("b_freshInstall", false);
			freshInstall = true;
			quickHelpPage = 0;
			ClockApp.platform().showBanner(false);
			freshInstallFlag = 1;
			flushNeeded = true;
		} else quickHelpPage = -1;

		if (prefs.getBoolean("bt_first_ALCD_use", true)) {
			firstAlarmCdUse = true;
		}

		if (prefs.getBoolean("bt_NotifPermission_pending", true)) {
			notifPermissionPending = true;
		}

		configLoaded = true;

		if (flushNeeded)
			prefs.flush();

		// fetchNews compares against the fnsDateLast read here.
		fnsLastCheck = prefs.getLong("fns_tchk_last", 0);
		fnsDateLast = prefs.getInteger("fns_date_last", 0);
	}

	private void updateScale() {
		// baseSize keeps the unzoomed scale, so the hubs sized from it keep their size when
		// zoomLevel enlarges the dial.
		dialScale = (andrWatchMode) ? 0.7853f : (case3d ? 0.64f : 0.62f);
		baseSize = dialScale;
	}

	private void updateBatteryText() {
		currentBatteryLevel = ClockApp.platform().getBatteryLevel();
		// Locale.US keeps ASCII digits. For example, charging with level 57.4 gives "b57A", and
		// not charging with 5 gives "  5A".
		batteryText = String.format(Locale.US, "%c%2.0fA", (batteryCharging ? 'b' : ' '), currentBatteryLevel);
	}

	/**
	 * Clears the shown weather, including the name suffix of whichever city is selected now.
	 */
	private void resetUnits() {
		celsiusText = "--C";
		fahrenheitText = "--F";
		humidity = 0;
		cityNameSuffixes[cityIndex] = "";

	}

	/**
	 * Stops a ringing countdown through the platform, returns to the full length and clears past
	 * runs; withSound plays sound 1 and persists the timers.
	 */
	private void resetCountdown(boolean withSound) {
		if (countdownState > 0) ClockApp.platform().stopRinging();
		countdownState = 0;
		countdownRunning = false;
		updateCountdownHands();
		accumulatedRunMillis = 0;
		if (withSound) {
			playSound(1, true);
		}
		countdownRemaining = countdownSeconds * 1000;
	}

	private void resetStopwatch(boolean negativeTime) {
		runStartMillis = System.currentTimeMillis();
		swFractionHand = 0;
		swSecondHand = 0;
		swMinuteHand = 0;
		swHourHand = 0;
		elapsedMillis = 0;
		displayMillis = 0;
		citySelected = false;
		lapPending = false;
		if (negativeTime) {
			String msg = "SW RESET (System time change caused negative value)";
			if (language == 1) msg = "SW RESET (Systemzeitänderung verursachte negativen Wert)";
			else if (language == 2) msg = "SW RESET (El cambio de hora del sistema " +
					"causó un valor negativo)";
			ClockApp.platform().showMessage(msg, true);
			stopwatchRunning = false; playSound(1, false);
		}
	}

	private void clearCountdown() {
		accumulatedRunMillis = 0;
		updateCountdownHands();
	}

	private void writeConfig() {
		ClockApp.platform().askOverlayPermission();

		if (!configLoaded) readConfig();

		if (configLoaded) {
			saveTimers();
			prefs.putInteger("clockmode", clockMode);

			if (accelEnabled) {
				prefs.putInteger("currColorIdx", presetIndex);
				prefs.putInteger("colorP0", presets[0]); prefs.putInteger("colorP1", presets[1]);
				prefs.putInteger("colorP2", presets[2]); prefs.putInteger("colorP3", presets[3]);
				prefs.putInteger("colorP4", presets[4]);
	
				prefs.putFloat("refAzimuth", compassHeading);
	
				prefs.putBoolean("telemeter_enbld", tachymeterOn);
				prefs.putBoolean("b_EXP_Features", expFeatures);
	
				prefs.putBoolean("b_bezelTelemeter", bezelTelemeter);
				prefs.putBoolean("b_showCompassBezel", compassBezel);
	
				prefs.putString("wx_city_0", cityNames[0]);
				prefs.putString("wx_city_1", cityNames[1]);
				prefs.putFloat("wx_city_lat_0", cityLats[0]);
				prefs.putFloat("wx_city_lon_0", cityLons[0]);
				prefs.putFloat("wx_city_lat_1", cityLats[1]);
				prefs.putFloat("wx_city_lon_1", cityLons[1]);
				prefs.putInteger("ctyIdx", cityIndex);
				prefs.putInteger("wx_ShowData", weatherDataMode);
			}

			prefs.putBoolean("b_P_dynamicBezel", dynamicBezel);
			for (int idx = 0; idx < presetCount; idx++) {
				prefs.putInteger("P_alH_" + idx, alarmHours[idx]);
				prefs.putInteger("P_alM_" + idx, alarmMinutes[idx]);
				prefs.putInteger("P_cd_" + idx, durationSeconds[idx]);
			}

			prefs.putInteger("weekNoDefinition", weekNoDef);
			prefs.putInteger("zoomed_in", zoomLevel);

			prefs.putBoolean("nightmode", nightMode1);
			prefs.putBoolean("nightmode_2", nightMode2);

			prefs.putString("AlarmLogStop_str", alarmLogStop);
			prefs.putString("AlarmLogSet_str", alarmLogSet);

			prefs.flush();
		} else {
			System.out.println(">---> CRONOSURF WAVE" + (accelEnabled ? " PRO" : "")
					+ ": readConfig could not be completed");
		}
	}

	private void saveTimers() {
		prefs.putBoolean("b_alarm_on", alarmOn);
		prefs.putInteger("alHour", alarmHour);
		prefs.putInteger("alMinute", alarmMinute);
		prefs.putInteger("f_play_alarm", alarmPlayMode);
		prefs.putFloat("WTdelta_UTC0_h", zoneOffsets[0]);

		if (accelEnabled) {
			prefs.putFloat("WTdelta_UTC1_h", zoneOffsets[1]);
			prefs.putInteger("currWTIdx", worldTimeIndex);
		}

		prefs.putBoolean("b_SW_is_running", stopwatchRunning);
		prefs.putLong("lastSWdate", runStartMillis);
		prefs.putLong("SWaccum", elapsedMillis);
		prefs.putBoolean("b_CD_is_running", countdownRunning);
		prefs.putLong("lastCDdate", countdownLastDate);
		prefs.putLong("CDaccum", accumulatedRunMillis);
		prefs.putBoolean("b_CD_repeat", countdownRepeat);
		prefs.putInteger("i_cdTime_s", countdownSeconds);

		prefs.flush();
	}

	private void adjustAlarmHour(int direction) {
		alarmHour += direction;

		// wrap the hour to 0..23
		if (alarmHour < 0) alarmHour = 23;
		else if (alarmHour > 23) alarmHour = 0;
		// when stepping back and computeAlarmOffset() moves the hour, step past it
		if (direction < 0) {
			int hourBefore = alarmHour;
			computeAlarmOffset();
			if (alarmHour != hourBefore) alarmHour -= 2;
		}

		alarmOn = true; computeAlarmOffset();

		if (nudgeTimer > 0) nudgeTimer = 0;
	}

	private void adjustAlarmMinute(int direction) {
		alarmMinute += direction;
		if (alarmMinute < 0) {
			alarmMinute = 59;
			if (--alarmHour < 0) alarmHour = 23;
		} else if (alarmMinute > 59) {
			alarmMinute = 0;
			if (++alarmHour > 23) alarmHour = 0;
		}
		alarmOn = true; computeAlarmOffset();
		if (nudgeTimer > 0) nudgeTimer = 0;
	}

	private void updateState(int state, boolean service, boolean force) {
		// Stays -1 unless a service call with exact alarms allowed fills in an alarm time or the countdown
		// remaining.
		long currentTime = -1;

		if (service) {
			// With exact alarms allowed, an alarm request recomputes millisToAlarm and records the set time and
			// battery level for the log.
			if (ClockApp.platform().canScheduleExactAlarms()) {
				if (state == 1) {
					computeAlarmOffset();
					currentTime = millisToAlarm;

					SimpleDateFormat appFmt = new SimpleDateFormat("yyyy-MM-dd   HH:mm:ss");
					Calendar currentDate = Calendar.getInstance();
					alarmLogSet = appFmt.format(currentDate.getTime());
					batteryLevel = (int) currentBatteryLevel;
					batteryTime = System.currentTimeMillis();
					batteryLog = "Bat: " + batteryLevel + "%";
				} else if (state == 2) {
					currentTime = countdownRemaining;
				}

			} else {
				// Without exact alarms, the requested alarm or countdown is switched off instead of
				// scheduled.
				ClockApp.platform().askExactAlarmPermission();
				if (state == 1) alarmOn = false;
				else if (state == 2) countdownRunning = false;
			}
		}

		boolean notifyAlarm = alarmOn && alarmPlayMode != 1;
		boolean notifyCdown = countdownRunning && countdownState == 0;
		notifyState = (notifyAlarm ? 1 : 0) + (notifyCdown ? 2 : 0);

		// Both are active and the countdown remaining is below millisToAlarm, so it is reported as 4,
		// "countdown ends first".
		if (notifyState == 3 && countdownRemaining < millisToAlarm)
			notifyState = 4;

		updateAlarmCountdownTexts();

		if (firstAlarmCdUse) {
			firstAlarmCdUse = false;
			ClockApp.platform().showLongPressHint();

			prefs.putBoolean("bt_first_ALCD_use", false);
			prefs.flush();
		} else if (service && notifPermissionPending) {
			notifPermissionPending = false;
			ClockApp.platform().askNotificationPermission();

			prefs.putBoolean("bt_NotifPermission_pending", false);
			prefs.flush();
		}

		// entry point to the alarm/countdown notification service
		ClockApp.platform().scheduleAlarm(state, currentTime, notificationOn ? notifyState : 0, force);
	}

	private void adjustCountdown(int direction) {
		countdownSeconds += direction;

		if (countdownSeconds <= 0) countdownSeconds += 12*3600;
		else if (countdownSeconds > 12*3600) countdownSeconds -= 12*3600;

		if (direction > 0) {
			if (countdownSeconds < countdownLimitSeconds)
				countdownSeconds = countdownLimitSeconds;
		} else if (countdownSeconds < countdownLimitSeconds)
			countdownSeconds = 12*3600;

		if (nudgeTimer > 0) nudgeTimer = 0;
		countdownRepeat = false;
	}

    public static boolean repeatAlarm;
    private Timer alarmTimer;
    private Timer timeoutTimer;
    private int presetMode;
    private boolean alarmStopped;
    private boolean dimmed;
    private int activePage;
    private int pendingPage;
    private int tickCount;

    private void togglePreset(int slot) {
        int idx = (secondAlarmPage ? 4 : 0) + slot;
        boolean colorFlag = true;
        boolean changed;
        if ( idx < 6 ) {
	        if ( alarmHours[idx]==alarmHour && alarmMinutes[idx]==alarmMinute ) {
	        	alarmHours[idx] = defaultAlarmHours[idx];
	        	alarmMinutes[idx] = defaultAlarmMinutes[idx];
	        	changed = false;
	        	playSound(1, true);
	        } else {
	        	changed = true;
	        	colorFlag = false;
	        	alarmHours[idx] = alarmHour;
	        	alarmMinutes[idx] = alarmMinute;
	        	playSound(0, true);
	        }
	        this.alarmButtons[slot].setText(formatTime(alarmHours[idx], alarmMinutes[idx], ClockApp.timeMode));
	        this.alarmButtons[slot].getLabel().setColor(!colorFlag ? Color.WHITE : this.defaultColor);
	        // Hide the button, and the label when something changed, for 200 ms as tap feedback.
	        // libGDX's timer shows them again on the render thread.
	        this.alarmButtons[slot].setVisible(false);
	        if ( changed ) ClockApp.leftLabel.setVisible(false);
	        com.badlogic.gdx.utils.Timer.schedule(new com.badlogic.gdx.utils.Timer.Task() {
	            public void run() {
	            	ClockApp.this.alarmButtons[slot].setVisible(true);
	            	ClockApp.leftLabel.setVisible(true);
	            }}, 0.2F);
        } else {
        	String msg = "Presets 7 and 8 are reserved\nfor sunrise/sunset times";
        	if ( ClockApp.language==1 ) msg = "Presets 7 und 8 sind für\nSonnenauf-/-untergangszeiten reserviert";
        	if ( ClockApp.language==2 ) msg = "Preajustes 7 y 8 están reservados\npara salida/puesta del sol";
        	platform().showMessage(msg, true);
        }
    }

    private void toggleTimePreset(int slot) {
    	int idx = (secondAlarmPage ? 4 : 0)+slot;
    	boolean colorFlag = true;
    	boolean changed;
    	if ( durationSeconds[idx]==countdownSeconds ) {
    		durationSeconds[idx] = defaultDurationSeconds[idx];
    		changed = false;
    		playSound(1, true);
    	} else {
    		changed = true;
    		colorFlag = false;
        	durationSeconds[idx] = countdownSeconds;
        	playSound(0, true);
    	}
    	durationButtons[slot].setText(formatDuration(1000*durationSeconds[idx], 2));
    	durationButtons[slot].getLabel().setColor(!colorFlag ? Color.WHITE : defaultColor);
        durationButtons[slot].setVisible(false);
        if ( changed ) ClockApp.cityLabel.setVisible(false);
        com.badlogic.gdx.utils.Timer.schedule(new com.badlogic.gdx.utils.Timer.Task() {
            public void run() {
            	durationButtons[slot].setVisible(true);
            	ClockApp.cityLabel.setVisible(true);
            }}, 0.2F);
    }

    public static void setPlatformBridge(PlatformBridge bridge) {
        platform = bridge;
    }

    private void applyScroll(float delta) {
        int zid = ClockApp.worldTimeIndex;
        // Keep the offset within -12 to +14, the span of UTC offsets in use. Any scroll also ends
        // the set hand's wiggle.
        ClockApp.zoneOffsets[zid] += delta;
        if ( ClockApp.zoneOffsets[zid] < -12.0f ) {
        	ClockApp.zoneOffsets[zid] = -12.0f;
        } else if ( ClockApp.zoneOffsets[zid] > 14.0f ) {
        	ClockApp.zoneOffsets[zid] = 14.0f;
        }
        if ( this.nudgeTimer>0.0f ) {
        	this.nudgeTimer = 0.0f;
        }
    }

    private void startRefreshTimer() {
        this.alarmTimer = new Timer();
        this.alarmTimer.schedule(new TimerTask() {
            public void run() {
                ClockApp.this.updateBatteryText();
                ++ClockApp.this.tickCount;
                if ( ClockApp.this.tickCount>2 ) {
	                ClockApp.this.tickCount = 0;
	                if ( ClockApp.this.screenTimerMinutes==0 ) {
	                    platform().setKeepScreenOn(false);
	                }
                }
            }}, 200L, 60000L * 2L);
    }

    private void startScreenTimer() {
        this.timeoutTimer = new Timer();
        this.timeoutTimer.schedule(new TimerTask() {
            @Override
            public void run() {
            	// screenTimerMinutes is in minutes and drops by one per minute, the first after a full
            	// minute. Starting from 5, the screen is released 5 minutes later and the timer
            	// cancels itself.
            	--ClockApp.this.screenTimerMinutes;
                if ( ClockApp.this.screenTimerMinutes<=0 ) {
                	ClockApp.this.timeoutTimer.cancel();
                    platform().setKeepScreenOn(false);
                }
            }
        }, 60000L, 60000L);
    }

    private void stopAlarm(int reason, int code) {
    	alarmState = reason;
        platform().stopRinging();
        playSound(1, true);
        alarmLogStop = new SimpleDateFormat("yyyy-MM-dd   HH:mm:ss").format(Calendar.getInstance().getTime());
        alarmLogStop += ((ClockApp.alarmState==3) ? "  MAN" : "  TIME-OUT");
        alarmLogStop += (" ["+code+"]");
        int dlevel = ClockApp.batteryLevel - (int) this.currentBatteryLevel;
        float dT_hr = (System.currentTimeMillis() - ClockApp.batteryTime)/(1000f*60f*60f);
        float dT_level = dlevel/dT_hr;
        ClockApp.batteryLog = "Bat: "+ClockApp.batteryLevel+"% ⇀ "+(int) this.currentBatteryLevel+"% Rate: "+String.format(Locale.US, "%.2f",dT_level)+"%/h\n dlevel: "+dlevel+" dT_hr: "+dT_hr;
        if ( ClockApp.repeatAlarm ) {
            updateState(1, true, true);
        } else {
            ClockApp.alarmOn = false;
            writeConfig();
        }
    }

    private String formatValue(float f) {
        String str = "";
        if ( f<9.995f ) {
            str = String.format(Locale.US, "%.2f",f);
        } else if ( f<99.95f ) {
            str = String.format(Locale.US, "%.1f",f);
        } else {
            str = String.format(Locale.US, "%.0f",f);
        }
        return str;
    }

    public static String formatDuration(long ms, int format) {
        String s = "";
        int total = (int)(ms/1000);
        int H = total/3600;
        int M = total/60 % 60;
        int S = total % 60;
        if ( format==2 ) {
        	s = H+":"+String.format(Locale.US, "%02d",M)+":"+String.format(Locale.US, "%02d",S);
        } else {
            if ( H>0 ) s += (H+"h");
            if ( total>=60 ) s += String.format(Locale.US, "%02d",M)+"m";
            if ( total<60 ) s += String.format(Locale.US, "%02d",S)+"s";
        }
        return s;
    }

    private void cycleTimer(boolean tap, boolean longPress) {
        if ( tap ) {
            if ( this.screenTimerMinutes <=0 ) {
                if ( longPress ) { // min
                	this.screenTimerMinutes = 30;
                } else {
                	this.screenTimerMinutes = 5; // min
                }
                platform().setKeepScreenOn(true);
            } else {
                if ( longPress ) {
                	this.screenTimerMinutes = 0; // min
                } else if (this.screenTimerMinutes <5) {
                	this.screenTimerMinutes = 5; // min
                } else if (this.screenTimerMinutes <15) {
                	this.screenTimerMinutes = 15; // min
                } else if (this.screenTimerMinutes <30) {
                	this.screenTimerMinutes = 30; // min
                } else {
                	this.screenTimerMinutes = 0; // min
                }
            }
        } else if (this.screenTimerMinutes >0) {
            if (this.screenTimerMinutes >15) {
            	this.screenTimerMinutes = 15; // min
            } else if (this.screenTimerMinutes >5) {
            	this.screenTimerMinutes = 5; // min
            } else {
            	this.screenTimerMinutes = 0; // min
            }
        }
        // Cancel first so only one timer ever decrements screenTimerMinutes.
        if (this.timeoutTimer !=null) this.timeoutTimer.cancel();
        if ( this.screenTimerMinutes ==0 ) {
            platform().setKeepScreenOn(false);
            if ( ClockApp.andrWatchMode ) ClockApp.this.lastPaintMillis = System.currentTimeMillis();
        } else {
        	startScreenTimer();
        }
        this.flashTimer = 0;
    }

    private void loadPreset(int idx) {
        if ( this.secondAlarmPage ) idx += 4;
    	this.activePage = 0;
        if (ClockApp.this.calendarView !=0) {
        	ClockApp.this.calendarView = 0;
            ClockApp.this.calendarDirty = true;
            ClockApp.this.dateDirty = true;
        }
        if (ClockApp.this.adjustStep !=0) {
        	ClockApp.this.adjustStep = 0;
        }
        ClockApp.buttonMode = 3;
        ClockApp.this.clockMode = 3;
        ClockApp.alarmHour = this.alarmHours[idx];
        ClockApp.alarmMinute = this.alarmMinutes[idx];
        ClockApp.alarmOn = false;
        if ( idx==6 ) {
        	String msg = "SUNRISE ";
        	if ( ClockApp.language==1 ) msg = "SONNENAUFGANG ";
        	if ( ClockApp.language==2 ) msg = "SALIDA DEL SOL ";
        	platform().showMessage(msg+alarmButtons[2].getText(), true);
        } else if ( idx==7 ) {
        	String msg = "SUNSET ";
        	if ( ClockApp.language==1 ) msg = "SONNENUNTERGANG ";
        	if ( ClockApp.language==2 ) msg = "PUESTA DEL SOL ";
        	platform().showMessage(msg+alarmButtons[3].getText(), true);
        }
        handleTouchAction();
    }

    private void loadTimePreset(int idx) {
        if ( this.secondAlarmPage ) idx += 4;
    	this.activePage = 0;
        if (ClockApp.this.calendarView !=0) {
        	ClockApp.this.calendarView = 0;
            ClockApp.this.calendarDirty = true;
            ClockApp.this.dateDirty = true;
        }
        if (ClockApp.this.adjustStep !=0) {
        	ClockApp.this.adjustStep = 0;
        }
        ClockApp.buttonMode = 2;
        ClockApp.this.clockMode = 2;
        ClockApp.countdownSeconds = this.durationSeconds[idx];
        resetCountdown(false);
        ClockApp.countdownRepeat = false;
        handleTouchAction();
    }


	public static boolean musicMuted;
	private static TextureRegion subdial_24top;
	private static TextureRegion new_moon;
	private static TextureRegion new_moon_black;
	public static int pauseState;
	private static BitmapFont dot_font;
	private static BitmapFont m_digit_font;
	private static float dialStep;
	// menu dim colour
	private static Color dimColor = Color.valueOf("00000000");

	private TextureRegion btn3d_c_hilites;
	private TextureRegion btn3d_s;
	private TextureRegion btn_d;
	private TextureRegion ring_dayw_hilites;
	private TextureRegion ring_days31;
	private TextureRegion ring_telemeter;
	private TextureRegion ring_tachymeter;
	private float minuteCircleRadius;
	private TextureRegion ring_compass;
	private TextureRegion easterEggRing;
	private TextureRegion handModes;
	private float secHandWidth;
	private TextureRegion handM24;
	private float secHandHeight;
	private TextureRegion hand_sec_white;
	private TextureRegion hand_sec_shdw;
	private TextureRegion bn_settings;
	private TextureRegion bn_menu;
	private TextureRegion bn_presets;
	private TextureRegion bn_exit_andr;
	private TextureRegion hispeed_ind;
	private Rectangle swipeTextArea;
	private TextureRegion batbug;
	private TextureRegion symb_keepon;
	private TextureRegion symb_compass;
	private TextureRegion symb_sun;
	private TextureRegion schem_watch;
	private TextureRegion graphmenu1;
	private TextureRegion graphmenu1_pro;
	private int modeIndex;
	private TextureRegion graphmenu1_asa;
	private boolean started;
	private TextureRegion torch_logo1;
	private TextureRegion torch_logo2;
	private Texture backgroundTex;
	private long savedTime;
	private Texture buttonTexture;
	private boolean changed;
	private TextureRegion faceBg3dP0;
	private TextureRegion bg_mask;
	private TextureRegion faceMain_hilites;
	private TextureRegion faceMain_hilites_fine;
	private TextureRegion outerRing;
	private long presetPressMillis;
	private TextureRegion outerRing3d;
	private TextureRegion btn_l;
	private int dialSize;
	private TextureRegion btn_c_nohilites;
	private int buttonSize;
	private TextureRegion btn_c_hilites;
	private int menuButtonSize;
	private boolean toggled;
	private TextureRegion btn_s;
	private int symbolSize;
	private TextureRegion btn_r;
	private TextureRegion btn_a;
	private TextureRegion btn_b;
	private TextureRegion btn3d_c_nohilites;
	private boolean loaded = false;
	private TextureRegion[] quickHelp = new TextureRegion[2];
	private TextureRegion[] m_quickHelpTxt = new TextureRegion[2];
	private Coordinates hourCircleCenter = new Coordinates();
	private Coordinates secHandPivot = new Coordinates();
	private Coordinates secShadowPivot = new Coordinates();
	private Coordinates handModesCenter = new Coordinates();
	private Coordinates buttonCenter = new Coordinates();
	private Coordinates menuButtonCenter = new Coordinates();
	private Coordinates batbugCenter = new Coordinates();
	private Coordinates moonCenter = new Coordinates();
	// '0' = none, '1'.. alarm buttons, '6'.. time buttons, 'L' = long press handled
	private char pressedPreset = '0';
	private int[] slotIds = new int[4];
	private float delayRotSpeed = 15.0f;
	private float rotationOffset = 0.0f;
	private int scrollIndex;
	private int holdCount;
	private int repeatCount;
	private int maxSlots;
	private int[] slotDefaults;

	/**
	 * Loads textures, fonts and sounds, builds the preset page and sets up input.
	 **/
	@Override
	public void create() {
		// Only accelEnabled gets 8 alarm slots. Slots 2..7 are filled only then, and the arrays
		// must already hold at least presetCount entries.
		presetCount = accelEnabled ? 8 : 2;
		defaultAlarmHours[0]=6;
		defaultAlarmMinutes[0]=30;
		defaultAlarmHours[1]=8;
		defaultAlarmMinutes[1]=0;
		defaultDurationSeconds[0]=3*60;
		defaultDurationSeconds[1]=10*60;
		if (accelEnabled) {
			defaultAlarmHours[2]=10;
			defaultAlarmMinutes[2]=30;
			defaultAlarmHours[3]=12;
			defaultAlarmMinutes[3]=0;
			defaultAlarmHours[4]=16;
			defaultAlarmMinutes[4]=0;
			defaultAlarmHours[5]=18;
			defaultAlarmMinutes[5]=0;
			defaultAlarmHours[6]=20;
			defaultAlarmMinutes[6]=0;
			defaultAlarmHours[7]=22;
			defaultAlarmMinutes[7]=0;
			// preset timer defaults
			defaultDurationSeconds[2]=15*60;
			defaultDurationSeconds[3]=30*60;
			defaultDurationSeconds[4]=45*60;
			defaultDurationSeconds[5]=60*60;
			defaultDurationSeconds[6]=90*60;
			defaultDurationSeconds[7]=120*60;
		}

		backgroundTex=new Texture(Gdx.files.internal("cronosurf_all.png"));
		backgroundTex.setFilter(TextureFilter.Linear, TextureFilter.Linear);

		atlas=new TextureAtlas(Gdx.files.internal("cronosurf_all.atlas"));

		alarmOverlay=atlas.findRegion("touchareas");
		quickHelp[0]=atlas.findRegion("quick_help");
		quickHelp[1]=atlas.findRegion("quick_help1");

		switch (language) {
		case 0:
			m_quickHelpTxt[0]=atlas.findRegion("quick_help_lbl_EN");
			m_quickHelpTxt[1]=atlas.findRegion("quick_help_1_lbl_EN");
			break;
		case 1: // DE
			m_quickHelpTxt[0]=atlas.findRegion("quick_help_lbl_DE");
			m_quickHelpTxt[1]=atlas.findRegion("quick_help_1_lbl_DE");
			break;
		case 2: // ES
			m_quickHelpTxt[0]=atlas.findRegion("quick_help_lbl_ES");
			m_quickHelpTxt[1]=atlas.findRegion("quick_help_1_lbl_ES");
			break;
		}

		// Face backgrounds
		baseTextureDay=atlas.findRegion("facebg_p0");
		faceBg3dP0 = atlas.findRegion("facebg3d_p0");
		baseTextureNight = atlas.findRegion("facebg_black");
		// Alpha-overlaid watchfaces:
		faceRegion = atlas.findRegion("faceMain_nohilites");
		faceLogo2 = atlas.findRegion("faceMain_nohilites_logo2");
		subdial_24top= atlas.findRegion("subdial_24top");
		bg_mask = atlas.findRegion("mask");
		faceMain_hilites = atlas.findRegion("faceMain_hilites");
		faceMain_hilites_fine = atlas.findRegion("faceMain_hilites_fine");
		outerRing = atlas.findRegion("outerring");
		outerRing3d = atlas.findRegion("outerring3d");
		btn_l = atlas.findRegion("button_l");
		btn_a = atlas.findRegion("button3d_a");
		btn_b = atlas.findRegion("button3d_b");
		btn_c_nohilites = atlas.findRegion("button_c_nohilites");
		btn_c_hilites = atlas.findRegion("button_c_hilites");
		btn_s = atlas.findRegion("button_s");
		btn_r = atlas.findRegion("button_r");
		btn3d_c_nohilites = atlas.findRegion("button3d_c_nohilites");
		btn3d_c_hilites = atlas.findRegion("button3d_c_hilites");
		btn3d_s = atlas.findRegion("button3d_s");
		btn_d = atlas.findRegion("button3d_d");
		dayRingRegion = atlas.findRegion("ring_dayw_nohilites");
		altDayRingRegion = atlas.findRegion("ring_dayw_nohilites_modern");
		ring_dayw_hilites = atlas.findRegion("ring_dayw_hilites");
		ring_days31 = atlas.findRegion("ring_days31");
		ring_telemeter = atlas.findRegion("ring_telemeter");
		ring_tachymeter = atlas.findRegion("ring_tachymeter");
		ring_compass = atlas.findRegion("ring_compass");
		easterEggRing = atlas.findRegion("ring_easter_egg");
		new_moon=atlas.findRegion("moon_new");
		moonFullRegion=atlas.findRegion("moon_full");
		new_moon_black=atlas.findRegion("moon_new_black");
		moonFullBlackRegion=atlas.findRegion("moon_full_black");
		handModes = atlas.findRegion("handModes");
		hand24hSun = atlas.findRegion("handH24_sun");
		hand24hTop = atlas.findRegion("handH24_24top");
		handM24 =atlas.findRegion("handM24");
		hourHandPlain=atlas.findRegion("hand_hour");
		minuteHandPlain=atlas.findRegion("hand_min");
		hourHandSolid = atlas.findRegion("hand_hour_solid");
		minuteHandSolid = atlas.findRegion("hand_min_solid");
		hand_sec_white = atlas.findRegion("hand_sec_white");
		hand_sec_shdw = atlas.findRegion("hand_sec_shdw");
		bn_settings = atlas.findRegion("bn_settings");
		bn_menu = atlas.findRegion("bn_menu");
		bn_presets = atlas.findRegion("bn_presets");
		bn_exit_andr = atlas.findRegion("bn_exit_andr");
		hispeed_ind = atlas.findRegion("hispeed_ind");
		symb_keepon = atlas.findRegion("symb_keepon");
		symb_compass = atlas.findRegion("symb_compass");
		symb_sun = atlas.findRegion("symb_sun");
		graphmenu1 = atlas.findRegion("graphmenu1");
		graphmenu1_pro = atlas.findRegion("graphmenu1_pro");
		graphmenu1_asa = atlas.findRegion(accelEnabled ? "graphmenu1_asa_pro" : "graphmenu1_asa");
		torch_logo1 = atlas.findRegion("torch_logo1");
		torch_logo2 = atlas.findRegion("torch_logo2");
		batbug = atlas.findRegion("batbug");
		schem_watch = atlas.findRegion("schem_watch");

		stage = new Stage();
		camera = new OrthographicCamera();

		digitFont = new BitmapFont(Gdx.files.internal("dseg7.fnt"));
		digitFont.getRegion().getTexture().setFilter(TextureFilter.Linear, TextureFilter.Linear);
		prefs = Gdx.app.getPreferences("cronosurf-conf");
		readConfig();
		Gdx.input.setCatchKey(Input.Keys.BACK, true);
		Gdx.input.setCatchKey(Input.Keys.VOLUME_UP, buttonMode==1);
		Gdx.input.setCatchKey(Input.Keys.VOLUME_DOWN, buttonMode==1);

		BitmapFont ubuntuArrows = new BitmapFont(Gdx.files.internal("ubuntu_arrows.fnt"));
		ubuntuArrows.getRegion().getTexture().setFilter(TextureFilter.Linear, TextureFilter.Linear);
		ubuntuArrows.getData().setScale(0.8f);
		Label.LabelStyle txtBtnStyle = new Label.LabelStyle(); txtBtnStyle.font = ubuntuArrows;
		leftLabel=new Label("", txtBtnStyle);
		cityLabel=new Label("", txtBtnStyle);
		buttonTable=new Table();
		Texture whiteTexture = new Texture("white.png");

		ImageButton.ImageButtonStyle myImageButtonStyle = new ImageButton.ImageButtonStyle();
		buttonTexture = new Texture(Gdx.files.internal("bn-presets-page.png"));
		buttonTexture.setFilter(TextureFilter.Linear,TextureFilter.Linear);
		myImageButtonStyle.up = new TextureRegionDrawable(new TextureRegion(buttonTexture));
		ImageButton pageButton = new ImageButton(myImageButtonStyle);
		if (accelEnabled) {
			// pageButton gets bounds and a listener only with accelEnabled, and is added to the
			// stage only then.
			pageButton.setBounds(146.40001f, -38.399998f, 60,60);
			pageButton.addListener(new ChangeListener() {
				@Override
				public void changed(ChangeEvent event, Actor actor) {
					secondAlarmPage=!secondAlarmPage;
					refreshAlarmButtons();
				}
			});
		}

		myImageButtonStyle = new ImageButton.ImageButtonStyle();
		buttonTexture = new Texture(Gdx.files.internal("bn-close.png"));
		buttonTexture.setFilter(TextureFilter.Linear,TextureFilter.Linear);
		myImageButtonStyle.up = new TextureRegionDrawable(new TextureRegion(buttonTexture));
		ImageButton closeButton = new ImageButton(myImageButtonStyle);
		closeButton.setBounds(-24f, (!accelEnabled && !andrWatchMode ? 0.32f:0.28f)*480f, 48,48);
		closeButton.addListener(new ChangeListener() {
			@Override
			public void changed(ChangeEvent event, Actor actor) { activePage=0; }
		});

		TextButton.TextButtonStyle myTextButtonStyle = new TextButton.TextButtonStyle();
		myTextButtonStyle.font=ubuntuArrows;
		myTextButtonStyle.up = new TextureRegionDrawable(new TextureRegion (buttonTexture=new Texture("bn-up.png")) );
		myTextButtonStyle.down = new TextureRegionDrawable(new TextureRegion (buttonTexture=new Texture("bn-dn.png")) );
		myTextButtonStyle.pressedOffsetX=1.0f;
		myTextButtonStyle.pressedOffsetY=-1.0f;
		// durationButtons is indexed with the same idx, so it must be at least as long as
		// alarmButtons.
		for (int idx=0;idx<alarmButtons.length;idx++) {
			alarmButtons[idx]=new TextButton("",myTextButtonStyle);
			durationButtons[idx]=new TextButton("",myTextButtonStyle);
			final int slot = idx;
			alarmButtons[idx].addListener(new InputListener() {
				boolean onButton=false;
				@Override
				public boolean touchDown (InputEvent event, float x, float y, int pointer, int button) {
					onButton=true;
					ClockApp.this.presetPressMillis=System.currentTimeMillis();
					ClockApp.this.pressedPreset=(char) ('1'+slot); return true; }
				@Override
				public void touchDragged (InputEvent event, float x, float y, int pointer) { onButton=false;}
				@Override
				public void touchUp (InputEvent event, float x, float y, int pointer, int button) {
					// a plain tap loads the preset unless a long press was handled or the slot is empty
					if (onButton)
						if (ClockApp.this.pressedPreset!='L')
							if (alarmButtons[slot].getText().charAt(0) !='-')
								ClockApp.this.loadPreset(slot);
					ClockApp.this.pressedPreset='0';
				}});
			durationButtons[idx].addListener(new InputListener() {
				@Override
				public boolean touchDown (InputEvent event, float x, float y, int pointer, int button) {
					ClockApp.this.presetPressMillis=System.currentTimeMillis();
					ClockApp.this.pressedPreset=(char) ('6'+slot);
					return true; }
				@Override
				public void touchUp (InputEvent event, float x, float y, int pointer, int button) {
					if (ClockApp.this.pressedPreset!='L')
						ClockApp.this.loadTimePreset(slot);
					ClockApp.this.pressedPreset='0';}});
		}

		// These labels ask to restore the alarm or countdown presets on touch-down, not on release.
		Label alarmResetLabel = new Label("AL", txtBtnStyle);
		Label countdownResetLabel = new Label("CD", txtBtnStyle);
		alarmResetLabel.addListener(new InputListener() {
			@Override
			public boolean touchDown (InputEvent event, float x, float y, int pointer, int button) {
				ClockApp.platform().confirmRestoreDefaults(true);
				return true;
			}});
		countdownResetLabel.addListener(new InputListener() {
			@Override
			public boolean touchDown (InputEvent event, float x, float y, int pointer, int button) {
				ClockApp.platform().confirmRestoreDefaults(false);
				return true;
			}});

		buttonTable.setBackground(new TextureRegionDrawable(new TextureRegion(whiteTexture)));
		buttonTable.setColor(Color.valueOf("222222f4"));
		buttonTable.add(alarmResetLabel);
		buttonTable.add(); // spacer
		buttonTable.add(countdownResetLabel).row();
		buttonTable.add(leftLabel);
		buttonTable.add(new Label( "" ,txtBtnStyle)).padBottom(7.2f); // spacer
		buttonTable.add(cityLabel).row();
		// Without accelEnabled only two rows are built, so indexLabels is filled only for slots 0 and
		// 1.
		for (int ii=0;ii<(accelEnabled? alarmButtons.length:2);ii++) {
			indexLabels[ii]=new Label("",txtBtnStyle);
			buttonTable.add(alarmButtons[ii]);
			buttonTable.add(indexLabels[ii]).pad(14.4f);
			buttonTable.add(durationButtons[ii]).padTop(4.7999997f).row();
		}
		String restoreHint;
		String overwriteHint;

		switch (language) {
		default:
		case 0:
			overwriteHint="Long press to overwrite.";
			restoreHint="2nd time restores default";
			break;
		case 1:
			overwriteHint="Langer Druck: neu setzen.";
			restoreHint="2. Mal: Defaultwert";
			break;
		case 2: // es
			overwriteHint="Pulsar largo: sobrescribir.";
			restoreHint="2da vez: valor por defecto";
			break;
		}

		Label overwriteHintLabel=new Label(overwriteHint ,txtBtnStyle);
		overwriteHintLabel.setFontScale(0.6f);
		buttonTable.add(overwriteHintLabel).padTop((accelEnabled? 0.02f:0.06f)*480f).colspan(3).row();
		Label restoreHintLabel=new Label(restoreHint ,txtBtnStyle);
		restoreHintLabel.setFontScale(0.6f);
		buttonTable.add(restoreHintLabel).colspan(3);
		stage.addActor(buttonTable);
		stage.addActor(closeButton);
		if (accelEnabled)
			stage.addActor(pageButton);

		m_digit_font= new BitmapFont(Gdx.files.internal("ubuntu_arrows.fnt"));
		m_digit_font.getRegion().getTexture().setFilter(TextureFilter.Linear, TextureFilter.Linear);
		m_digit_font.setColor(Color.WHITE);
		m_digit_font.getData().setScale(0.45f);
		dot_font= new BitmapFont(Gdx.files.internal("ubuntu_arrows.fnt"));
		dot_font.getRegion().getTexture().setFilter(TextureFilter.Linear, TextureFilter.Linear);
		dot_font.setColor(Color.GRAY);
		dot_font.getData().setScale(0.45f);

		highlightFont= new BitmapFont(Gdx.files.internal("ubuntu_arrows.fnt"));
		highlightFont.getRegion().getTexture().setFilter(TextureFilter.Linear, TextureFilter.Linear);
		highlightFont.getData().setScale(0.45f);

		swipeTextArea=new Rectangle(-240,240,480,144);

		// presetIndex must be within 0..4, the length of presets.
		setThemeColor(presets[presetIndex]);

		dimColor.a=0.0f;
		this.scheduler = Executors.newScheduledThreadPool(1);

		// currentFace is assigned by readConfig above.
		dialSize=currentFace.getRegionWidth();
		buttonSize=btn_l.getRegionWidth();
		menuButtonSize=bn_settings.getRegionWidth();
		symbolSize=(int) (symb_keepon.getRegionWidth()*0.65f);
		dialStep=dialSize*0.64f*1.33f/18f;
		beepSound = Gdx.audio.newSound(Gdx.files.internal("beep.wav"));
		beepDoubleSound = Gdx.audio.newSound(Gdx.files.internal("beep2x.wav"));
		alarmSound = Gdx.audio.newSound(Gdx.files.internal("beepHi.wav"));

		batch = new SpriteBatch();
		clockCenter=new Coordinates(dialSize/2, dialSize/2);
		buttonCenter=new Coordinates(buttonSize/2, buttonSize/2);
		menuButtonCenter=new Coordinates(menuButtonSize/2, menuButtonSize/2);
		secHandPivot=new Coordinates(hand_sec_white.getRegionWidth()/2, hand_sec_white.getRegionHeight()/4);
		secHandWidth=hand_sec_white.getRegionWidth();
		secHandHeight=hand_sec_white.getRegionHeight();
		secShadowPivot=new Coordinates(hand_sec_shdw.getRegionWidth()/2, hand_sec_shdw.getRegionHeight()/4);
		handModesCenter=new Coordinates(handModes.getRegionWidth()/2, handModes.getRegionHeight()/2);
		hourCircleCenter=new Coordinates(subdial_24top.getRegionWidth()/2, subdial_24top.getRegionHeight()/2);
		minuteCircleRadius=32f;
		batbugCenter=new Coordinates(batbug.getRegionWidth()/2, (int)(dialSize*0.36f));
		moonCenter=new Coordinates(moonFullRegion.getRegionWidth()/2, (int)(dialSize*0.622f));

		recalculateRotDisk(false);
		updateScale();
		// The banner is set here only without accel and when quickHelpPage is -1.
		if (!accelEnabled && quickHelpPage == -1)
			platform().showBanner(!musicMuted);

		updateDialScale();
		updateCountdownHands();

		// offset from local time to UTC, in hours
		timezoneOffset=-(Calendar.getInstance().get(Calendar.ZONE_OFFSET)+Calendar.getInstance().get(Calendar.DST_OFFSET))/3600000f;

		Gdx.graphics.setVSync(false);
		inputHandler = new InputHandler();
		tapListener = new TapListener();
		// Two processor sets share inputHandler, which comes first in each and sees events
		// before the others. inputMultiplexer drives the clock face with gestures; menuInputMultiplexer swaps
		// in the stage for the preset page.
		inputMultiplexer = new InputMultiplexer();
		inputMultiplexer.addProcessor(inputHandler);
		inputMultiplexer.addProcessor(new GestureDetector(tapListener));

		menuInputMultiplexer = new InputMultiplexer();
		menuInputMultiplexer.addProcessor(inputHandler);
		menuInputMultiplexer.addProcessor(stage);
		Gdx.input.setInputProcessor(inputMultiplexer);
		applyStatusBar();
		if (this.exitCallback != null)
			this.exitCallback.onFinished();
		this.startRefreshTimer();
		this.drawBgClock();

		for (int idx=0;idx<4;idx++){
			slotIds[idx]=-1;
		}

		calendar=Calendar.getInstance();
	}

	/**
	 * Disposes textures, sounds, stage, batch and atlas, then exits.
	 **/
	@Override
	public void dispose() {
		backgroundTex.dispose();
		buttonTexture.dispose();
		beepSound.dispose();
		beepDoubleSound.dispose();
		alarmSound.dispose();
		stage.dispose();
		batch.dispose();
		atlas.dispose();
		Gdx.input.setInputProcessor(null);
		System.exit(0);
	}

	@Override
	public void pause(){
		if (pauseState!=1)
			this.writeConfig();
		if (pauseState!=0)
			pauseState=0;
		// Past state 1 the countdown is reset only once countdownRemaining has gone negative. Otherwise a
		// pending alarm fires only when alarmOffsetMillis is below -8000.
		if (countdownState>1){
			if (countdownRemaining<0)
				this.resetCountdown(true);
		} else
			if (alarmState==1)
				if (this.alarmOffsetMillis<-8000)
					this.stopAlarm(3, 25);
		Gdx.input.setInputProcessor(null);
		if (this.alarmTimer!=null) {
			this.alarmTimer.cancel(); this.alarmTimer.purge();
		}
		if (this.compassMode) {
			this.compassMode=false;
			this.playSound(1, false);
		}
		if (this.adjustStep>0) {
			this.adjustStep=0;
			this.playSound(1, true);
		}
	}

	public static boolean firstLaunch;		// First-launch flag
	private static boolean frozen;			// True while a drag is rotating the dial
	private static boolean dragMoved;		// True once the current touch has been dragged
	private static float touchDownX;
	private static float touchDownY;
	public static boolean weatherUpdated;
	public static boolean instantHands;
	public static boolean onFireTv;
	public static boolean restartBatteryLog;
	private static TextureRegion clockFaceBg;
	public static boolean configDirty;
	private long lastTickTime;
	private boolean calibrationReleased;
	private boolean needsSave;
	private float canvasCenterTop;
	boolean lastDynamicBezel;				// Previous dynamicBezel state (monitored in resume)
	private float canvasCenterBot;
	private TextureRegion faceBg;
	private boolean editMode;
	private TextureRegion dial;
	private long lastKeyEventMs;
	boolean poseMode;
	private TextureRegion buttonL;
	private String alarmIconText;
	private TextureRegion buttonS;
	private TextureRegion buttonCHilites;
	private TextureRegion buttonCNoHilites;
	private TextureRegion colonRegion;
	private TextureRegion alarmIconRegion;
	private long lastTouchTime;
	private TextureRegion gridTexture;
	private TextureRegion arrowsLeftRight;
	private TextureRegion sepLeftTop;
	private TextureRegion sepLeftBot;
	private boolean scrollToBottom;
	private TextureRegion handBackA;
	private boolean gameStarted	= false;
	private float scaleA		= 1.0F;
	private float scaleB		= 1.0F;
	private float scaleS		= 1.0F;
	private float scaleD		= 1.0F;
	private double touchAngle	= 0.0;		// Angle of the touch at the last dial step
	private char pressedKey		= '0';		// Identifies which button is being pressed (or '0')
	private Calendar currentCalendar	= Calendar.getInstance();
	private float theta		= 0.0F;
	private float arcStart		= 0.0F;
	private float arrowInhibit	= 0.0F;
	private int refreshCounter	= 0;
	private int previousSelection	= -1;
	private int tickOffset		= 0;
	private String phase;
	private int slotIndexStep;
	private boolean completedA;
	private boolean completedB;
	private int baseOffset;
	private boolean needsResize;
	private boolean inputReady;

    private static boolean fastRefreshRequested;
    private static boolean dateTextVisible;
    public static int lastSplashIndex = -5;
    public static boolean quickAlarmOff = false;
    private static int dateMode = 0;
    private int weekNumber;
    private boolean markersHidden;
    boolean stopwatchTextDirty;
    private float timerBadgeX;
    private float timerBadgeY;
    private int currentSecond;
    private boolean firstUpdate;
    private boolean alarmPresetToggle;
    private boolean autoReturnOff;
    private int bezelState;
    private boolean countdownDirty;
    private int dateTextDelay;
    private float dayFraction;
    /**
     * Frames per second that render() paces itself to: 5 when idle, 40 while something moves.
     */
    private int fps = 5;
    private long frameDuration;
    private long sleepMillis;
    private boolean handsHidden;
    private long handsHiddenSince;
    private boolean introAnimating;
    private boolean keepScreenOn;
    private int lastDayOfYear = -1;
    private int lastMinute = -1;
    private int lastMonth = -1;
    private int lastScreenState;
    private int lastSecond = -1;
    private int[] markerDays = {-1, -1, -1, -1};
    private boolean needsFastRefresh;
    /**
     * The wiggle of a hand whose value is being set, indexed by nudgeTimer (20 down to 0).
     */
    private final float[] nudgeCurve = {0, 0.3F, 0.6F, 0.9F, 1.1F, 1.2F, 1.1F, 0.8F, 0.3F, -0.3F, -0.9F,
            -1.4F, -1.8F, -2.0F, -1.9F, -1.5F, -0.8F, 0.1F, 1.1F, 2.0F, 2.6F, 2.9F};
    private long poseStart;
    private float shownMode;
    private float shown24Hour;
    private float shownSubMinutes;
    private float shownHours;
    private float shownMinutes;
    private float shownSeconds;
    private float shownIndicator;

    @Override
    public void render() {
        Gdx.gl.glClearColor(0.0F, 0.0F, 0.0F, 1.0F);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
        camera.update();
        long frameStart = System.currentTimeMillis();
        frameDuration = frameStart - lastFrameTime - sleepMillis;
        lastFrameTime = frameStart;
        // Requests posted through the static pendingAction are handled once and cleared: 3 is the
        // proximity sensor's wave, which dismisses a ringing countdown or alarm.
        if (pendingAction == 3) {
            pendingAction = 0;
            if (countdownState > 0) {
                resetCountdown(true);
            } else if (alarmState == 1) {
                stopAlarm(3, 20);
            }
        }
        // Requests from AndroidLauncher, the alarm receiver and the input handlers.
        if (pauseState == 2) {
            pauseState = 0;
            Gdx.app.exit();
        }
        if (listAction != 0) {
            // restore every alarm (1) or countdown (2) preset to its default
            for (int slot = 0; slot < 8; slot++) {
                if (listAction == 1 && slot < 6) {
                    alarmHours[slot] = defaultAlarmHours[slot];
                    alarmMinutes[slot] = defaultAlarmMinutes[slot];
                } else if (listAction == 2) {
                    durationSeconds[slot] = defaultDurationSeconds[slot];
                }
            }
            listAction = 0;
            playSound(1, true);
            refreshAlarmButtons();
        }
        if (powerChanged) {
            powerChanged = false;
            updateBatteryText();
        }
        if (needsSave) {
            needsSave = false;
            saveTimers();
        }
        if (dateDirty) {
            recalculateRotDisk(true);
        }
        // a released key ends the hold-repeat
        if (autoRepeat && (scheduler == null || scheduler.isShutdown())) {
            autoRepeat = false;
        }
        // a long press on a preset slot stores the current alarm or countdown there
        if (pressedPreset != '0' && pressedPreset != 'L' && System.currentTimeMillis() - presetPressMillis > 1000L) {
            if (pressedPreset < '6') {
                togglePreset(pressedPreset - '1');
            } else {
                toggleTimePreset(pressedPreset - '6');
            }
            pressedPreset = 'L';
        }
        // keep the frame rate by sleeping off the rest of the frame
        int sleep = 1000 / fps - (int) frameDuration;
        sleepMillis = sleep;
        if (sleep > 0 && sleep < 1000) {
            try {
                Thread.sleep(sleep);
            } catch (InterruptedException e) {
                System.out.println(">---> CRONOSURF WAVE" + (accelEnabled ? " PRO" : "") + ": Error in sleepTime logic");
                e.printStackTrace();
            }
        } else {
            sleepMillis = 0;
        }
        // long presses of the hardware keys
        if (this.pressedKey != '0') {
            long held = System.currentTimeMillis() - this.lastTouchTime;
            char key = this.pressedKey;
            if (key == 'D' && weatherDataMode > 0 && ClockApp.buttonMode == 0 && this.calendarView == 0) {
                if (held > 5000L) {
                    refreshWeather(true);
                    playSound(0, false);
                    this.pressedKey = 'L';
                }
            } else if (held > 1000L) {
                switch (key) {
                    case 'A':
                        if (ClockApp.buttonMode != 0) {
                            handleInput(10);
                        }
                        break;
                    case 'B':
                        if (quickAlarmOff && ClockApp.buttonMode == 0 && alarmOn) {
                            alarmOn = false;
                            playSound(0, true);
                            updateState(1, false, true);
                        } else if (ClockApp.buttonMode != 0 && andrWatchMode) {
                            String message;
                            if (this.autoReturnOff) {
                                int lang = ClockApp.language;
                                message = lang != 1
                                        ? lang != 2 ? "Auto-Return already OFF"
                                        : "Regreso autom\u00e1tico\nya APAGADO" : "Auto-Return bereits AUS";
                            } else {
                                int lang = ClockApp.language;
                                message = lang != 1 ? lang != 2 ? "Auto-Return OFF" : "Regreso autom\u00e1tico\nAPAGADO"
                                        : "Auto-Return AUS";
                                this.autoReturnOff = true;
                                playSound(0, false);
                            }
                            platform().showMessage(message, false);
                        }
                        break;
                    case 'E':
                        // Without an exit dialog the app exits after 1 s from a java.util.Timer
                        // thread. Otherwise the dialog is shown and activePage goes to 0, the
                        // state in which the buttons are drawn.
                        if (!platform().isLiveWallpaperSet()) {
                            Timer timer = new Timer();
                            TimerTask exitTask = new TimerTask() {
                                @Override
                                public void run() {
                                    Gdx.app.exit();
                                }
                            };
                            timer.schedule(exitTask, 1000L);
                        } else {
                            this.activePage = 0;
                            platform().updateNotification(false, 9919);
                        }
                        break;
                    case 'H':
                        watchInfoShown = true;
                        this.activePage = 0;
                        break;
                    case 'P':
                        this.activePage = 0;
                        poseMode = true;
                        platform().showMessage("POSE MODE ENABLED", false);
                        poseStart = System.currentTimeMillis();
                        break;
                    case 'V':
                        handsHiddenSince = System.currentTimeMillis();
                        handsHidden = true;
                        break;
                    case 'Z':
                        if (--ClockApp.dateMode < 0) {
                            ClockApp.dateMode = 2;
                        }
                        recalculateRotDisk(true);
                        this.activePage = 0;
                        break;
                    case 'M':
                        this.activePage = 0;
                        platform().showPage(1);
                        break;
                    case 'N': {
                        // day -> night 1 -> night 2 -> day
                        if (nightMode1) {
                            if (nightMode2) {
                                nightMode2 = false;
                            } else {
                                nightMode1 = false;
                            }
                        } else {
                            nightMode2 = true;
                            nightMode1 = true;
                        }
                        platform().syncWear(true);
                        selectFaceTextures();
                        int lang = ClockApp.language;
                        String message = lang != 1
                                ? lang != 2
                                ? nightMode2 ? "NIGHT MODE 2" : nightMode1 ? "NIGHT MODE 1" : "DAY MODE"
                                : nightMode2 ? "MODO NOCHE 2" : nightMode1 ? "MODO NOCHE 1" : "MODO DIA"
                                : nightMode2 ? "NACHTMODUS 2" : nightMode1 ? "NACHTMODUS 1" : "TAGMODUS";
                        platform().showMessage(message, false);
                        this.activePage = 0;
                        break;
                    }
                    case 'S': {
                        int activeMode = ClockApp.buttonMode;
                        if (activeMode == 2 && !countdownRunning) {
                            playSound(0, true);
                            ClockApp.countdownSeconds = ClockApp.countdownSeconds == 300 ? 600 : 300;
                            countdownRepeat = false;
                            resetCountdown(false);
                            break;
                        }
                        boolean pro = accelEnabled;
                        if (pro && activeMode == 1 && !stopwatchRunning && swFractionHand == 0.0F && ClockApp.swSecondHand == 0.0F
                                && swMinuteHand == 0.0F) {
                            tachymeterOn ^= true;
                            platform().showMessage("Tachymeter/Telemeter pop-up \n"
                                    + (tachymeterOn ? "ENABLED" : "DISABLED"), true);
                        } else if (activeMode == 3 && this.adjustStep != 0) {
                            playSound(0, false);
                            alarmOn = true;
                            if (alarmPresetToggle) {
                                alarmMinute = this.calendar.get(Calendar.MINUTE);
                                alarmHour = this.calendar.get(Calendar.HOUR_OF_DAY) + 8;
                            } else {
                                alarmMinute = this.calendar.get(Calendar.MINUTE) + 2;
                                alarmHour = this.calendar.get(Calendar.HOUR_OF_DAY);
                            }
                            alarmPresetToggle ^= true;
                            if (alarmMinute >= 60) {
                                alarmMinute -= 60;
                                alarmHour++;
                            }
                            if (alarmHour >= 24) {
                                alarmHour -= 24;
                            }
                        } else if (activeMode == 4 && !this.compassMode && pro) {
                            playSound(0, true);
                            worldTimeIndex = worldTimeIndex == 0 ? 1 : 0;
                        } else if (activeMode == 0) {
                            int calMode = this.calendarView;
                            if (calMode == 0) {
                                weekNumberShown = true;
                                weekNumber = -1;
                            } else if (calMode == 2 && !cityNames[0].isEmpty() && !cityNames[1].isEmpty()) {
                                if (++cityIndex > 1) {
                                    cityIndex = 0;
                                }
                                if (!weatherCityName.equals(cityNames[cityIndex])) {
                                    weatherCityName = cityNames[cityIndex];
                                    if (weatherDataMode == 1 || cityLats[cityIndex] == 99.0F) {
                                        refreshWeather(false);
                                    }
                                    sunriseSeconds = 0L;
                                    weatherDataMillis = 0L;
                                    computeSunTimes();
                                }
                                playSound(0, false);
                                prefs.putInteger("ctyIdx", cityIndex);
                                prefs.flush();
                                platform().showMessage(cityNames[cityIndex] + cityNameSuffixes[cityIndex], false);
                            }
                        }
                        break;
                    }
                    case 'T':
                        cycleTimer(true, true);
                        this.activePage = 0;
                        break;
                    default:
                        break;
                }
                this.pressedKey = 'L';
            }
            // holding C or D while setting starts auto-repeat
            if (held > 600L && (this.calendarView == 1 || this.adjustStep != 0)) {
                char repeatKey = this.pressedKey;
                if (repeatKey == 'C') {
                    scheduler = Executors.newScheduledThreadPool(1);
                    scheduler.scheduleAtFixedRate(new RepeatAction(0), 0L, 140L, TimeUnit.MILLISECONDS);
                    autoRepeat = true;
                    this.pressedKey = 'L';
                } else if (repeatKey == 'D') {
                    scheduler = Executors.newScheduledThreadPool(1);
                    scheduler.scheduleAtFixedRate(new RepeatAction(1), 0L, 140L, TimeUnit.MILLISECONDS);
                    autoRepeat = true;
                    this.pressedKey = 'L';
                }
            }
        }
        this.batch.setProjectionMatrix(camera.combined);
        needsFastRefresh = false;
        // instance and calendar are the same object, so in pose mode the set() calls change
        // calendar itself.
        Calendar instance = Calendar.getInstance();
        this.calendar = instance;
        if (poseMode) {
            // fixed time for product shots
            if (this.poseLocked) {
                instance.set(instance.get(Calendar.YEAR), this.calendar.get(Calendar.MONTH),
                        this.calendar.get(Calendar.DAY_OF_MONTH), 10, 12);
            } else {
                instance.set(instance.get(Calendar.YEAR), this.calendar.get(Calendar.MONTH),
                        this.calendar.get(Calendar.DAY_OF_MONTH), 9, 7);
            }
            if (System.currentTimeMillis() - poseStart > 60000L) {
                poseMode = false;
                platform().showMessage("POSE MODE DISABLED", false);
                playSound(1, false);
            }
        }
        int second = this.calendar.get(Calendar.SECOND);
        currentSecond = second;
        float secondsValue;
        if (sweepSeconds) {
            float whole;
            float fraction;
            if (fps == 5) {
                whole = second;
                fraction = this.calendar.get(Calendar.MILLISECOND) / 1000.0F;
            } else {
                whole = second;
                fraction = (int) (this.calendar.get(Calendar.MILLISECOND) / 1000.0F * 5.0F) / 5.0F;
            }
            secondsValue = whole + fraction;
        } else {
            secondsValue = second;
        }
        if (currentSecond != lastSecond) {
            // once per second
            lastSecond = currentSecond;
            onSecondTick();
            if (this.bezelState > 0 && this.bezelState < 3) {
                this.bezelState--;
            }
            long nowMillis = System.currentTimeMillis();
            // alarmState 3 clears once the second of the current minute, in ms, passes the ring
            // time. With ringLimitMillis at 50000 that is after second 50.
            if (alarmState == 3 && currentSecond * 1000 > ringLimitMillis) {
                alarmState = 0;
            }
            if ((this.adjustStep != 0 || this.calendarView != 0) && nowMillis - this.lastActivityMillis > 90000L) {
                this.adjustStep = 0;
                handleInput(0);
            }
            if (andrWatchMode && ClockApp.buttonMode != 0 && !this.autoReturnOff && screenTimerMinutes == 0
                    && nowMillis - this.lastTouchTime > 90000L) {
                handleInput(10);
            }
            if (this.compassMode && nowMillis - this.lastAzimuthMillis > 300000L) {
                this.compassMode = false;
                playSound(1, false);
            }
            // dateTextVisible follows showDate only on the second tick that sees them
            // differ, so a change appears after about 2 s. The counter is reset only when the
            // switch happens.
            if (dateTextVisible != ClockApp.showDate && ++dateTextDelay > 1) {
                dateTextDelay = 0;
                dateTextVisible = ClockApp.showDate;
            }
            if (calendarDirty && !autoRepeat) {
                calendarDirty = false;
                markersHidden = false;
                markerDays = moonPhaseDays(this.calendar.get(Calendar.YEAR),
                        this.calendar.get(Calendar.MONTH) + (this.calendarView == 1 ? monthOffset : 0));
            }
            if (lastMonth != this.calendar.get(Calendar.MONTH)) {
                lastMonth = this.calendar.get(Calendar.MONTH);
                markersHidden = true;
                calendarDirty = true;
            }
            if (keepAwakeMode && nowMillis - keepAwakeSince > 180000L) {
                keepAwakeMode = false;
                if (screenTimerMinutes == 0) {
                    platform().setKeepScreenOn(false);
                }
            }
            if (handsHidden && nowMillis - handsHiddenSince > 3500L) {
                handsHidden = false;
            }
            // This runs once per minute. Weather mode 1 refreshes twice an hour, at weatherMinuteOffset
            // and weatherMinuteOffset + 30; 7 gives :07 and :37. A weatherMinuteOffset of 30 or more never
            // matches.
            if (this.calendar.get(Calendar.MINUTE) != lastMinute) {
                int minute = lastMinute = this.calendar.get(Calendar.MINUTE);
                if (weatherDataMode == 1 && minute % 30 == weatherMinuteOffset) {
                    refreshWeather(false);
                }
            }
            boolean busy;
            if (this.adjustStep <= 0 && this.calendarView == 0 && !this.compassMode) {
                busy = false;
            } else {
                busy = true;
            }
            if (busy != keepScreenOn) {
                keepScreenOn = busy;
                if (screenTimerMinutes == 0) {
                    platform().setKeepScreenOn(busy);
                }
            }
            // tapCooldown and flashTimer count down once per second; tapCooldown above 0 holds the
            // 40 fps rate.
            if (this.tapCooldown > 0) {
                this.tapCooldown--;
            }
            if (this.flashTimer > 0) {
                this.flashTimer--;
            }
            // In the free version a quick-help page of -1 is reported once. lastSplashIndex starts at
            // -5 so the first tick always sees a change.
            if (!accelEnabled) {
                int index = quickHelpPage;
                if (index != lastSplashIndex) {
                    lastSplashIndex = index;
                    if (index == -1) {
                        platform().showBanner(true);
                    }
                }
            }
            if (ClockApp.buttonMode == 1 || stopwatchRunning) {
                stopwatchTextDirty = true;
            }
        }
        int dayOfYear = this.calendar.get(Calendar.DAY_OF_YEAR);
        // This runs once per day. currentMonthIndex counts months since January 2000, so March 2024 gives
        // 24 × 12 + 2 = 290. timezoneOffset is minus the local offset in hours, so adding it to
        // local time gives UTC. In UTC+1 with DST it is -(3600000 + 3600000) / 3600000 = -2. Both
        // values refresh only when the day of year changes.
        if (dayOfYear != lastDayOfYear) {
            lastDayOfYear = dayOfYear;
            currentMonthIndex = (this.calendar.get(Calendar.YEAR) - 2000) * 12 + this.calendar.get(Calendar.MONTH);
            this.timezoneOffset = -(Calendar.getInstance().get(Calendar.ZONE_OFFSET)
                    + Calendar.getInstance().get(Calendar.DST_OFFSET)) / 3.6E06F;
        }
        if (this.calendarView == 1) {
            if (browsedCalendar == null) {
                browsedCalendar = Calendar.getInstance();
            }
            browsedCalendar.set(2000, currentMonthIndex + monthOffset, 1);
        }
        float minutesValue = this.calendar.get(Calendar.MINUTE) + (secondsValue - secondsValue % 10.0F) / 60.0F;
        float hoursValue = minutesValue / 60.0F + this.calendar.get(Calendar.HOUR_OF_DAY);
        float indicatorDefault;
        long countdownElapsed;
        if (countdownRunning) {
            long nowMillis = System.currentTimeMillis();
            int seconds = ClockApp.countdownSeconds;
            indicatorDefault = 10.0F;
            long start = ClockApp.countdownLastDate;
            // Remaining time subtracts both the time since start and accumulatedRunMillis.
            // Example: 300 s set, 42 s since start and 0 paused gives 258000 ms. A single-run
            // countdown finishes at 0; a repeating one is reset 30 s past zero.
            long remaining = seconds * 1000 - (nowMillis - start + accumulatedRunMillis);
            countdownRemaining = remaining;
            countdownElapsed = nowMillis - start;
            if (!countdownRepeat) {
                if (remaining <= 0L) {
                    finishCountdown();
                }
            } else if (remaining <= -30000L) {
                resetCountdown(true);
            }
        } else {
            indicatorDefault = 10.0F;
            countdownElapsed = 0L;
        }
        if (countdownState == 2) {
            countdownState = 1;
            updateState(2, false, false);
        }
        if (alarmOn) {
            long delta = alarmOffsetMillis;
            // The alarm starts when alarmOffsetMillis lies between 0 and minus the ring time and the
            // alarm is not being set. State 2 becomes 1 in the same frame, so it rings once. A
            // ringing alarm stops when the second of the minute passes the ring time while still
            // below 58.
            if (delta <= 0L && delta > -ringLimitMillis && alarmState == 0 && this.adjustStep == 0) {
                alarmState = 2;
            } else if (alarmState == 1 && secondsValue < 58.0F
                    && secondsValue * 1000.0F > ringLimitMillis) {
                stopAlarm(0, 10);
            }
            if (alarmState == 2) {
                alarmState = 1;
                // not forced: the receiver's alarm for this minute must still go off and ring
                updateState(1, false, false);
            }
        }
        // A mode change takes effect only 250 ms after lastInputMillis.
        if (clockMode != ClockApp.buttonMode && System.currentTimeMillis() - this.lastInputMillis > 250L) {
            ClockApp.buttonMode = clockMode;
        }
        int currentMode = ClockApp.buttonMode;
        float subMinutesValue;
        float dayHoursValue;
        float indicatorValue;
        values: {
            if (currentMode != 0) {
                if (currentMode == 1) {
                    // stopwatch
                    if (stopwatchRunning) {
                        long sinceStart = this.calendar.getTimeInMillis() - runStartMillis;
                        if (sinceStart < 0L) {
                            resetStopwatch(true);
                        } else {
                            long total = sinceStart + elapsedMillis;
                            displayMillis = total;
                            if (total < 300000L) {
                                needsFastRefresh = true;
                                ClockApp.swSecondHand = total % 60000L / 1000.0F;
                                swFractionHand = Math.round(total % 1000L / 50.0F);
                            } else {
                                if (sweepSeconds) {
                                    if (fps == 5) {
                                        ClockApp.swSecondHand = total % 60000L / 1000.0F;
                                    } else {
                                        ClockApp.swSecondHand = (int) (total % 60000L / 1000.0F * 5.0F) / 5.0F;
                                    }
                                } else {
                                    ClockApp.swSecondHand = (float) Math.floor(total % 60000L / 1000.0F);
                                }
                                swFractionHand = 0.0F;
                            }
                            float wholeMinutes = (float) Math.floor(displayMillis / 1000.0 % 3600.0 / 60.0);
                            float seconds = ClockApp.swSecondHand;
                            swMinuteHand = wholeMinutes + (seconds - seconds % 10.0F) / 60.0F;
                            swHourHand = (float) Math.floor(displayMillis / 1000.0 % 43200.0 / 3600.0) + swMinuteHand / 60.0F;
                        }
                    } else {
                        if (!sweepSeconds) {
                            ClockApp.swSecondHand = (int) (elapsedMillis % 60000L / 1000.0F * 5.0F) / 5.0F;
                        }
                        long elapsed;
                        float fraction;
                        if (showMillis && (elapsed = displayMillis) < 3600000L) {
                            fraction = elapsed % 1000L / 50.0F;
                        } else {
                            fraction = Math.round(displayMillis % 1000L / 50.0F);
                        }
                        swFractionHand = fraction;
                    }
                    float fraction;
                    float seconds;
                    float minutes;
                    float hours;
                    if (splitView) {
                        fraction = splitFraction;
                        seconds = splitSeconds;
                        minutes = splitMinutes;
                        hours = splitHours;
                    } else {
                        fraction = swFractionHand;
                        seconds = ClockApp.swSecondHand;
                        minutes = swMinuteHand;
                        hours = swHourHand;
                    }
                    subMinutesValue = minutesValue;
                    minutesValue = minutes;
                    dayHoursValue = hoursValue;
                    hoursValue = hours;
                    indicatorValue = fraction;
                    secondsValue = seconds;
                    break values;
                }
                if (currentMode == 2) {
                    // countdown
                    if (countdownRunning || countdownDirty) {
                        countdownDirty = false;
                        long remaining = countdownRemaining;
                        if (remaining > 0L) {
                            if (remaining >= 300000L && countdownElapsed >= 60000L) {
                                if (sweepSeconds) {
                                    if (fps == 5) {
                                        ClockApp.countdownSecondHand = (int) remaining % 60000 / 1000.0F;
                                    } else {
                                        ClockApp.countdownSecondHand = (int) ((int) remaining % 60000 / 1000.0F * 5.0F) / 5.0F;
                                    }
                                } else {
                                    ClockApp.countdownSecondHand = (int) Math.ceil(remaining % 60000L / 1000.0F);
                                }
                            } else {
                                needsFastRefresh = true;
                                ClockApp.countdownSecondHand = (int) remaining % 60000 / 1000.0F;
                            }
                            float wholeMinutes = (int) Math.floor(countdownRemaining / 1000.0F % 3600.0F / 60.0F);
                            float seconds = ClockApp.countdownSecondHand;
                            ClockApp.countdownMinuteHand = wholeMinutes + (seconds - seconds % 10.0F) / 60.0F;
                            countdownHourHand = (int) countdownRemaining / 1000.0F / 3600.0F;
                        } else {
                            countdownHourHand = 0.0F;
                            ClockApp.countdownMinuteHand = 0.0F;
                            ClockApp.countdownSecondHand = 0.0F;
                        }
                    }
                    secondsValue = ClockApp.countdownSecondHand;
                    float minutes = ClockApp.countdownMinuteHand;
                    float hours = countdownHourHand;
                    if (!countdownRepeat) {
                        indicatorValue = 4.0F;
                    } else {
                        indicatorValue = 6.0F;
                    }
                    // nudgeTimer indexes nudgeCurve and falls by 0.7 per frame below. It bumps the
                    // hand being set: step 1 moves hours (×0.04), step 2 minutes and step 3
                    // seconds (×0.2).
                    float nudge = nudgeTimer;
                    if (nudge > 0.0F && !countdownRunning) {
                        int step = this.adjustStep;
                        if (step != 1) {
                            if (step != 2) {
                                if (step == 3) {
                                    secondsValue += nudgeCurve[(int) nudge] * 0.2F;
                                }
                            } else {
                                minutes += nudgeCurve[(int) nudge] * 0.2F;
                            }
                        } else {
                            hours += nudgeCurve[(int) nudge] * 0.04F;
                        }
                    }
                    float clockHours = hoursValue;
                    hoursValue = hours;
                    dayHoursValue = clockHours;
                    subMinutesValue = minutesValue;
                    minutesValue = minutes;
                    break values;
                }
                if (currentMode != 3 && currentMode != 4) {
                    subMinutesValue = minutesValue;
                    dayHoursValue = hoursValue;
                    indicatorValue = 0.0F;
                    break values;
                }
            }
            int calMode = this.calendarView;
            float minutesTarget;
            float hoursTarget;
            if (calMode == 1) {
                Calendar monthEnd = Calendar.getInstance();
                monthEnd.set(browsedCalendar.get(Calendar.YEAR), browsedCalendar.get(Calendar.MONTH) + 1, 0);
                secondsValue = (monthEnd.get(Calendar.DAY_OF_MONTH)
                        - (monthOffset == 0 ? this.calendar.get(Calendar.DAY_OF_MONTH) + dayFraction : 1.0F)) * 1.7134F;
                if (secondsValue < 0.0F) {
                    secondsValue += 60.0F;
                }
                float monthMinutes = (browsedCalendar.get(Calendar.MONTH) + 1) * 5;
                float yearHours = browsedCalendar.get(Calendar.YEAR) % 10;
                indicatorDefault = (int) ((browsedCalendar.get(Calendar.YEAR) - 1900) % 100 / 10.0F) * 2;
                hoursTarget = yearHours;
                minutesTarget = monthMinutes;
            } else if (calMode != 2) {
                float indicator = alarmOn ? 16.0F : 14.0F;
                minutesTarget = minutesValue;
                indicatorDefault = indicator;
                hoursTarget = hoursValue;
            } else {
                float eventMinutes;
                float eventHours;
                if (cityLats[cityIndex] != 99.0F && sunriseSeconds != 0L) {
                    float minutes = browsedCalendar.get(Calendar.MINUTE) + browsedCalendar.get(Calendar.SECOND) / 60.0F;
                    float hours = browsedCalendar.get(Calendar.HOUR) + minutes / 60.0F;
                    float hoursUntil = ((showSunset ? sunsetSeconds : sunriseSeconds) - System.currentTimeMillis() / 1000L) / 3600.0F;
                    eventMinutes = minutes;
                    secondsValue = !(hoursUntil >= 0.0F) || !(hoursUntil < 24.0F) ? 45.0F : hoursUntil;
                    eventHours = hours;
                } else {
                    browsedCalendar = Calendar.getInstance();
                    eventMinutes = 45.0F;
                    eventHours = 9.0F;
                    secondsValue = 45.0F;
                }
                if (!showSunset) {
                    indicatorDefault = 0.0F;
                }
                hoursTarget = eventHours;
                minutesTarget = eventMinutes;
            }
            int activeMode = ClockApp.buttonMode;
            if (activeMode != 4 && activeMode != 0) {
                if (activeMode == 3) {
                    // alarm setting
                    float hours = alarmHour;
                    int minute = alarmMinute;
                    float alarmHours = hours + minute / 60.0F;
                    float alarmMinutes = minute;
                    float nudge = nudgeTimer;
                    if (nudge > 0.0F) {
                        int step = this.adjustStep;
                        if (step != 1) {
                            if (step == 2) {
                                alarmMinutes += nudgeCurve[(int) nudge] * 0.2F;
                            }
                        } else {
                            alarmHours += nudgeCurve[(int) nudge] * 0.04F;
                        }
                    }
                    float offsetHours = millisToAlarm / 3.6E06F;
                    subMinutesValue = minutesValue;
                    minutesValue = alarmMinutes;
                    dayHoursValue = hoursValue;
                    hoursValue = alarmHours;
                    secondsValue = offsetHours;
                } else {
                    subMinutesValue = minutesValue;
                    minutesValue = minutesTarget;
                    dayHoursValue = hoursValue;
                    hoursValue = hoursTarget;
                }
            } else {
                // time in the second zone
                float utcOffset = this.timezoneOffset;
                float zoneOffset = zoneOffsets[worldTimeIndex];
                float shift = utcOffset + zoneOffset;
                float zoneHours = (hoursValue + shift) % 24.0F;
                subMinutesValue = (shift - (int) shift) * 60.0F + minutesValue;
                if (zoneHours < 0.0F) {
                    zoneHours += 24.0F;
                }
                if (subMinutesValue < 0.0F) {
                    subMinutesValue += 60.0F;
                } else if (subMinutesValue > 60.0F) {
                    subMinutesValue %= 60.0F;
                }
                float nudge = nudgeTimer;
                if (nudge > 0.0F) {
                    int step = this.adjustStep;
                    if (step != 1) {
                        if (step == 2) {
                            subMinutesValue += nudgeCurve[(int) nudge] * 0.2F;
                        }
                    } else {
                        zoneHours += nudgeCurve[(int) nudge] * 0.04F;
                    }
                }
                if (activeMode == 4) {
                    if (this.adjustStep != 0) {
                        float swappedMinutes = subMinutesValue;
                        subMinutesValue = minutesValue;
                        minutesValue = swappedMinutes;
                        float swappedHours = zoneHours;
                        zoneHours = hoursValue;
                        hoursValue = swappedHours;
                        secondsValue = zoneOffset < 0.0F ? zoneOffset + 60.0F : zoneOffset;
                    } else {
                        float swappedMinutes = subMinutesValue;
                        subMinutesValue = minutesValue;
                        minutesValue = swappedMinutes;
                        float swappedHours = zoneHours;
                        zoneHours = hoursValue;
                        hoursValue = swappedHours;
                    }
                } else {
                    if (this.calendarView == 0) {
                        minutesValue = minutesTarget;
                    } else {
                        subMinutesValue = minutesValue;
                        minutesValue = minutesTarget;
                        zoneHours = hoursValue;
                    }
                    hoursValue = hoursTarget;
                }
                dayHoursValue = zoneHours;
            }
            indicatorValue = indicatorDefault;
        }
        if (hoursValue > 12.0F) {
            hoursValue %= 12.0F;
        }
        if (this.compassMode) {
            // The azimuth in degrees, plus 90 per rotation step, is turned into minute units of 6°
            // each. One wrap is enough while the sum stays between -360 and 720. Example: azimuth
            // 90 with no rotation gives heading 15, so the minute hand sits at 45 and the hour
            // hand at 3. A compassHeading of 400 makes the second hand follow the heading; any other
            // value holds it at shownMinutes plus that offset.
            float heading = (Gdx.input.getAzimuth() + screenRotation * 90) / 6.0F;
            if (heading < 0.0F) {
                heading += 60.0F;
            } else if (heading > 60.0F) {
                heading -= 60.0F;
            }
            float hold = this.compassHeading;
            float secondsTarget = hold == 400.0F ? 60.0F - heading : (shownMinutes + hold) % 60.0F;
            hoursValue = 6.0F - heading / 5.0F;
            secondsValue = secondsTarget;
            minutesValue = 60.0F - heading;
        } else if (ClockApp.buttonMode == 0) {
            if (batteryShown) {
                secondsValue = currentBatteryLevel / 2.0F;
                if (weatherDataMode == 1 && minutesValue > 16.5F && minutesValue < 20.25F) {
                    minutesValue = 15.0F;
                }
            } else if (weekNumberShown) {
                if (weekNumber == -1) {
                    int numbering = weekNoDef;
                    // numbering 1 uses UK week rules, 2 uses US rules, and anything else the
                    // default locale. The number is computed once per request and shown as a
                    // message.
                    weekNumber = (numbering != 1 ? numbering != 2 ? Calendar.getInstance() : Calendar.getInstance(Locale.US)
                            : Calendar.getInstance(Locale.UK)).get(Calendar.WEEK_OF_YEAR);
                    platform().showMessage("Week " + weekNumber + " (" + dateFormatNames[weekNoDef] + ")", false);
                }
                minutesValue = weekNumber;
            }
        }
        // This picks the source for the date ring. Pose mode uses the fixed time; other months and
        // the sun view use the browsed calendar. Zone mode shifts by the zone offset and alarm
        // mode by the alarm offset. In pose mode this object is calendar itself, so the zone
        // shift changes calendar too.
        Calendar calendar = poseMode ? this.calendar : Calendar.getInstance();
        int calMode = this.calendarView;
        if (calMode == 1 && monthOffset != 0 || calMode == 2) {
            calendar = browsedCalendar;
        } else {
            int activeMode = ClockApp.buttonMode;
            if (activeMode == 4) {
                calendar.add(Calendar.MINUTE, (int) ((this.timezoneOffset + zoneOffsets[worldTimeIndex]) * 60.0F));
            } else if (activeMode == 3) {
                calendar.add(Calendar.MILLISECOND, (int) millisToAlarm);
            }
        }
        if (this.calendarView == 1 && monthOffset != 0) {
            dayFraction = 0.0F;
        } else {
            dayFraction = (calendar.get(Calendar.HOUR_OF_DAY) + calendar.get(Calendar.MINUTE) / 60.0F - 12.0F) / 24.0F;
        }
        if (!autoRepeat || this.calendarView != 1) {
            if (ClockApp.dateMode != 2) {
                float date = calendar.get(Calendar.DAY_OF_MONTH) - 1 + dayFraction;
                dateTarget = date;
                if (date < 0.0F) {
                    dateTarget = date + 35.0F;
                }
            }
            if (ClockApp.dateMode == 0) {
                Calendar firstOfMonth = Calendar.getInstance();
                firstOfMonth.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), 1);
                int weekday = firstOfMonth.get(Calendar.DAY_OF_WEEK) - 1;
                if (weekday == 0) {
                    weekday = 7;
                }
                if (!markersHidden) {
                    weekdayTarget = (weekday - 1 + dateTarget) % 7.0F;
                }
            }
        }
        if (countdownState == 1) {
            if (countdownRemaining > -500L) {
                needsFastRefresh = true;
            }
            if (poseMode) {
                poseMode = false;
            }
            indicatorValue = 5.0F;
        } else if (alarmState == 1) {
            if (alarmOffsetMillis > -500L) {
                needsFastRefresh = true;
            }
            if (poseMode) {
                poseMode = false;
            }
            indicatorValue = 15.0F;
        }
        float nudge = nudgeTimer;
        if (nudge > 0.0F) {
            needsFastRefresh = true;
            nudgeTimer = nudge - 0.7F;
        }
        // move the shown hands towards their targets
        if (firstUpdate) {
            firstUpdate = false;
            this.shownMode = clockMode;
            shown24Hour = dayHoursValue;
            shownSubMinutes = subMinutesValue;
            shownHours = hoursValue;
            shownMinutes = minutesValue;
            shownSeconds = secondsValue;
            shownIndicator = indicatorValue;
        } else {
            if (Math.abs(clockMode - this.shownMode) >= 0.1F) {
                needsFastRefresh = true;
                this.shownMode += Easing.approach(this.shownMode, clockMode, 0.1F, 5);
            } else {
                this.shownMode = clockMode;
            }
            if (Math.abs(dayHoursValue - shown24Hour) >= 0.2F) {
                needsFastRefresh = true;
                shown24Hour += Easing.approach(shown24Hour, dayHoursValue, 0.2F, 24);
            } else {
                shown24Hour = dayHoursValue;
            }
            if (Math.abs(subMinutesValue - shownSubMinutes) >= 1.0F) {
                needsFastRefresh = true;
                shownSubMinutes += Easing.approach(shownSubMinutes, subMinutesValue, 1.0F, 60);
            } else {
                shownSubMinutes = subMinutesValue;
            }
            // The compass steps the hour and minute hands with approachWrapped and skips the
            // threshold; compassMode keeps the frame rate high instead.
            if (this.compassMode) {
                shownHours += approachWrapped(shownHours, hoursValue, 12);
            } else if (Math.abs(hoursValue - shownHours) >= 0.2F) {
                needsFastRefresh = true;
                shownHours += Easing.approach(shownHours, hoursValue, 0.2F, 12);
            } else {
                shownHours = hoursValue;
            }
            if (this.compassMode) {
                shownMinutes += approachWrapped(shownMinutes, minutesValue, 60);
            } else if (Math.abs(minutesValue - shownMinutes) >= 1.0F) {
                needsFastRefresh = true;
                shownMinutes += Easing.approach(shownMinutes, minutesValue, 1.0F, 60);
            } else {
                shownMinutes = minutesValue;
            }
            if (this.compassMode && this.compassHeading == 400.0F) {
                shownSeconds += approachWrapped(shownSeconds, secondsValue, 60);
            } else if (Math.abs(secondsValue - shownSeconds) > 1.0F) {
                needsFastRefresh = true;
                shownSeconds += Easing.approach(shownSeconds, secondsValue, 1.0F, 60);
            } else {
                shownSeconds = secondsValue;
            }
            if (analogBattery) {
                if (Math.abs(currentBatteryLevel - shownBattery) > 1.0F) {
                    needsFastRefresh = true;
                    shownBattery += Easing.approach(shownBattery, currentBatteryLevel, 1.0F, 240);
                } else {
                    shownBattery = currentBatteryLevel;
                }
            }
            if (Math.abs(indicatorValue - shownIndicator) > 1.0F) {
                needsFastRefresh = true;
                shownIndicator += Easing.approach(shownIndicator, indicatorValue, 1.0F, 20);
            } else {
                shownIndicator = indicatorValue;
            }
            if (ClockApp.dateMode != 2) {
                if (Math.abs(dateTarget - shownDate) >= 0.15F) {
                    needsFastRefresh = true;
                    shownDate += Easing.approach(shownDate, dateTarget, 0.15F, 35);
                } else {
                    shownDate = dateTarget;
                }
            }
            if (ClockApp.dateMode == 0) {
                if (Math.abs(weekdayTarget - shownWeekday) >= 0.15F) {
                    needsFastRefresh = true;
                    shownWeekday += Easing.approach(shownWeekday, weekdayTarget, 0.15F, 7);
                } else {
                    shownWeekday = weekdayTarget;
                }
            }
        }
        this.batch.begin();
        if (!andrWatchMode) {
            if (case3d) {
                batch.draw(btn_a, -buttonCenter.x + buttonAX * this.scaleA,
                        -buttonCenter.y + buttonAY * this.scaleA, buttonCenter.x, buttonCenter.y,
                        this.buttonSize, this.buttonSize, buttonScale, buttonScale, 0.0F);
                batch.draw(btn_b, -buttonCenter.x + buttonBX * this.scaleB,
                        -buttonCenter.y + buttonBY * this.scaleB, buttonCenter.x, buttonCenter.y,
                        this.buttonSize, this.buttonSize, buttonScale, buttonScale, 0.0F);
                batch.draw(btn3d_c_nohilites, -buttonCenter.x + button3dCX * this.scaleC,
                        -buttonCenter.y + button3dCY * this.scaleC, buttonCenter.x, buttonCenter.y,
                        this.buttonSize, this.buttonSize, buttonCScale, buttonCScale, 0.0F);
                batch.draw(btn3d_s, -buttonCenter.x + buttonSX * this.scaleS, -buttonCenter.y,
                        buttonCenter.x, buttonCenter.y, this.buttonSize, this.buttonSize, buttonScale, buttonScale, 0.0F);
                batch.draw(btn_d, -buttonCenter.x + buttonDX * this.scaleD * 0.97F,
                        -buttonCenter.y + buttonDY * this.scaleD * 0.97F, buttonCenter.x, buttonCenter.y,
                        this.buttonSize, this.buttonSize, buttonScale, buttonScale, 0.0F);
            } else {
                // The default style draws btn_l twice, rotated -30° and 30°.
                batch.draw(btn_l, -buttonCenter.x + buttonAX * this.scaleA,
                        -buttonCenter.y + buttonAY * this.scaleA, buttonCenter.x, buttonCenter.y,
                        this.buttonSize, this.buttonSize, buttonScale, buttonScale, -30.0F);
                batch.draw(btn_l, -buttonCenter.x + buttonBX * this.scaleB,
                        -buttonCenter.y + buttonBY * this.scaleB, buttonCenter.x, buttonCenter.y,
                        this.buttonSize, this.buttonSize, buttonScale, buttonScale, 30.0F);
                batch.draw(btn_c_nohilites, -buttonCenter.x + buttonCX * this.scaleC,
                        -buttonCenter.y + buttonCY * this.scaleC, buttonCenter.x, buttonCenter.y,
                        this.buttonSize, this.buttonSize, buttonCScale, buttonCScale, 35.0F);
                batch.draw(btn_s, -buttonCenter.x + buttonSX * this.scaleS, -buttonCenter.y,
                        buttonCenter.x, buttonCenter.y, this.buttonSize, this.buttonSize, buttonScale, buttonScale, 0.0F);
                batch.draw(this.btn_r, -buttonCenter.x + buttonDX * this.scaleD,
                        -buttonCenter.y + buttonDY * this.scaleD, buttonCenter.x, buttonCenter.y,
                        this.buttonSize, this.buttonSize, buttonScale, buttonScale, -30.0F);
            }
        }
        if (!blackBackground && !nightMode1) {
            if (case3d) {
                batch.draw(faceBg3dP0, -clockCenter.x, -clockCenter.y, clockCenter.x, clockCenter.y, this.dialSize,
                        this.dialSize, this.faceBgScale, this.faceBgScale, 0.0F);
            } else {
                batch.draw(baseTextureDay, -clockCenter.x, -clockCenter.y, clockCenter.x, clockCenter.y, this.dialSize,
                        this.dialSize, this.faceBgScale, this.faceBgScale, 0.0F);
            }
        } else {
            batch.draw(baseTextureNight, -clockCenter.x, -clockCenter.y, clockCenter.x, clockCenter.y, this.dialSize,
                    this.dialSize, this.faceBgScale, this.faceBgScale, 0.0F);
        }
        if (!nightMode1) {
            batch.draw(ClockApp.currentFace, -clockCenter.x, -clockCenter.y, clockCenter.x, clockCenter.y, this.dialSize,
                    this.dialSize, dialScale, dialScale, 0.0F);
            if (!noonOnTop) {
                batch.draw(ClockApp.subdial_24top, -clockCenter.x, -clockCenter.y, clockCenter.x, clockCenter.y,
                        this.dialSize, this.dialSize, dialScale, dialScale, 0.0F);
            }
            if (hasCompass) {
                batch.draw(symb_compass, -dialScale * 140.0F, dialScale * 36.0F, dialScale * 7.5F, dialScale * 7.5F);
            }
            if (accelEnabled) {
                batch.draw(torch_logo2, -dialScale * 82.8F, dialScale * 79.6F, dialScale * 12.0F, dialScale * 12.0F);
            }
        }
        // colorNormal stays on the batch up to the colour reset below. In day mode that still covers
        // the top layer, the weekday disc and the timer badge.
        this.batch.setColor(ClockApp.colorNormal);
        if (nightMode1) {
            batch.draw(ClockApp.currentFace, -clockCenter.x, -clockCenter.y, clockCenter.x, clockCenter.y, this.dialSize,
                    this.dialSize, dialScale, dialScale, 0.0F);
            if (!noonOnTop) {
                batch.draw(ClockApp.subdial_24top, -clockCenter.x, -clockCenter.y, clockCenter.x, clockCenter.y,
                        this.dialSize, this.dialSize, dialScale, dialScale, 0.0F);
            }
            if (hasCompass) {
                batch.draw(symb_compass, -dialScale * 140.0F, dialScale * 36.0F, dialScale * 7.5F, dialScale * 7.5F);
            }
            if (accelEnabled) {
                batch.draw(torch_logo2, -dialScale * 82.8F, dialScale * 79.6F, dialScale * 12.0F, dialScale * 12.0F);
            }
        }
        batch.draw(faceMain_hilites, -clockCenter.x, -clockCenter.y, clockCenter.x, clockCenter.y, this.dialSize, this.dialSize,
                dialScale, dialScale, 0.0F);
        if (ClockApp.dateMode == 0 && (ClockApp.buttonMode != 1 || !dynamicBezel)) {
            batch.draw(weekdayRing, -clockCenter.x, -clockCenter.y, clockCenter.x, clockCenter.y, this.dialSize,
                    this.dialSize, weekdayRingScale, weekdayRingScale, shownWeekday * 10.285714F);
        }
        if (screenTimerMinutes > 0 && this.flashTimer == 0) {
            batch.draw(symb_keepon, timerBadgeX, timerBadgeY, 0.0F, 0.0F, this.symbolSize, this.symbolSize,
                    dialScale, dialScale, 0.0F);
        }
        if (!andrWatchMode) {
            this.batch.setBlendFunction(GL20.GL_ZERO, GL20.GL_ONE_MINUS_SRC_COLOR);
            this.batch.setColor(colorHighlight);
            if (case3d) {
                batch.draw(btn3d_c_hilites, -buttonCenter.x + button3dCX * this.scaleC,
                        -buttonCenter.y + button3dCY * this.scaleC, buttonCenter.x, buttonCenter.y,
                        this.buttonSize, this.buttonSize, buttonCScale, buttonCScale, 0.0F);
            } else {
                batch.draw(btn_c_hilites, -buttonCenter.x + buttonCX * this.scaleC,
                        -buttonCenter.y + buttonCY * this.scaleC, buttonCenter.x, buttonCenter.y,
                        this.buttonSize, this.buttonSize, buttonCScale, buttonCScale, 35.0F);
            }
            this.batch.setBlendFunction(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA);
        }
        if (!nightMode2) {
            this.batch.setColor(Color.WHITE);
        } else {
            this.batch.setColor(ClockApp.colorNormal);
        }
        if (fps == 40) {
            batch.draw(hispeed_ind, dialScale * 86.0F, -dialScale * 234.6F, dialScale * 6.0F, dialScale * 6.0F);
        }
        int shownDateMode = ClockApp.dateMode;
        if (shownDateMode != 2) {
            if (ClockApp.buttonMode == 1 && dynamicBezel && shownDateMode == 0) {
                batch.draw(bezelTelemeter ? ring_telemeter : ring_tachymeter, -clockCenter.x, -clockCenter.y,
                        clockCenter.x, clockCenter.y, this.dialSize, this.dialSize, ringScale, ringScale, 0.0F);
            } else if (this.compassMode && compassBezel && shownDateMode == 0) {
                batch.draw(ring_compass, -clockCenter.x, -clockCenter.y, clockCenter.x, clockCenter.y, this.dialSize,
                        this.dialSize, ringScale, ringScale, -shownMinutes * 6.0F);
            } else if (this.bezelState == 4 && shownDateMode == 0) {
                batch.draw(easterEggRing, -clockCenter.x, -clockCenter.y, clockCenter.x, clockCenter.y, this.dialSize,
                        this.dialSize, ringScale, ringScale,
                        ClockApp.buttonMode == 1 && accelEnabled ? (-shownSeconds + 15.0F) * 6.0F : 0.0F);
            } else {
                if (shownDateMode == 0) {
                    batch.draw(this.ring_dayw_hilites, -clockCenter.x, -clockCenter.y, clockCenter.x, clockCenter.y,
                            this.dialSize, this.dialSize, weekdayRingScale, weekdayRingScale, shownWeekday * 10.285714F);
                }
                batch.draw(ring_days31, -clockCenter.x, -clockCenter.y, clockCenter.x, clockCenter.y, this.dialSize,
                        this.dialSize, ringScale, ringScale, shownDate * 10.285714F);
                if (moonPhases && !markersHidden) {
                    for (int marker = 0; marker < 4; marker++) {
                        if (markerDays[marker] != -1) {
                            batch.draw(marker < 2 ? new_moon : currMoonTexture, -moonCenter.x, moonCenter.y,
                                    moonCenter.x, -moonCenter.y, symbolSize, symbolSize, moonMarkerScale,
                                    moonMarkerScale, (shownDate - markerDays[marker]) * 10.285714F);
                        }
                    }
                }
                if (ClockApp.dateMode == 1) {
                    batch.draw(bg_mask, -clockCenter.x, -clockCenter.y, clockCenter.x, clockCenter.y, this.dialSize,
                            this.dialSize, this.faceBgScale * 1.17F, this.faceBgScale * 1.17F, 0.0F);
                }
            }
        } else {
            batch.draw(bg_mask, -clockCenter.x, -clockCenter.y, clockCenter.x, clockCenter.y, this.dialSize,
                    this.dialSize, this.faceBgScale * 1.07F, this.faceBgScale * 1.07F, 0.0F);
        }
        int textMode = ClockApp.buttonMode;
        leftText: {
            if (textMode == 1 && showMillis) {
                long elapsed = displayMillis;
                if (elapsed < 900000L) {
                    String text = String.format(Locale.US, " %03d", (splitView ? splitMillis : elapsed) % 1000L);
                    ClockApp.digitFont.draw(batch, text, -180.0F * dialScale, dialScale * -52.0F);
                } else {
                    if (stopwatchTextDirty) {
                        stopwatchTextDirty = false;
                        updateElapsedText();
                    }
                    ClockApp.digitFont.draw(batch, elapsedText, -180.0F * dialScale, dialScale * -52.0F);
                }
            } else if (ClockApp.stopwatchOnClock && stopwatchRunning && textMode == 0 && this.calendarView == 0
                    && !batteryShown) {
                if (stopwatchTextDirty) {
                    stopwatchTextDirty = false;
                    updateElapsedText();
                }
                ClockApp.digitFont.draw(batch, elapsedText, -180.0F * dialScale, dialScale * -52.0F);
            } else {
                if (textMode == 4) {
                    boolean compass = this.compassMode;
                    if (!compass || accelEnabled) {
                        if (compass) {
                            String heading = String.format(Locale.US, "%03d",
                                    (int) (360.0F - shownMinutes * 6.0F));
                            ClockApp.digitFont.draw(batch, heading, -180.0F * dialScale, dialScale * -52.0F);
                            break leftText;
                        }
                        float zone = zoneOffsets[worldTimeIndex];
                        int zoneMinutes = (int) Math.abs((zone - (int) zone) * 60.0F);
                        float offset = zoneOffsets[worldTimeIndex];
                        String text = String.format(Locale.US, "%s%d%c%s", offset >= 0.0F ? "+" : "",
                                (int) offset, worldTimeIndex == 0 ? 'h' : 'H',
                                zoneMinutes == 0 ? "" : zoneMinutes);
                        ClockApp.digitFont.draw(batch, text, dialScale * -180.0F, dialScale * -52.0F);
                        break leftText;
                    }
                }
                if (this.calendarView == 1) {
                    try {
                        String year = String.format(Locale.US, " %4d", browsedCalendar.get(Calendar.YEAR));
                        ClockApp.digitFont.draw(batch, year, dialScale * -180.0F, dialScale * -52.0F);
                    } catch (Exception e) {
                        e.printStackTrace();
                        System.out.println(">---> CRONOSURF WAVE" + (accelEnabled ? " PRO" : "") + ": CATCH AT POS 1001");
                    }
                } else if (dateTextVisible) {
                    ClockApp.digitFont.draw(batch, this.dateText, dialScale * -180.0F, dialScale * -52.0F);
                }
            }
        }
        if (screenTimerMinutes > 0 && this.flashTimer == 0) {
            ClockApp.digitFont.draw(batch, screenTimerMinutes + "m", 172.0F * dialScale, dialScale * -52.0F);
        } else if (this.calendarView == 2) {
            ClockApp.digitFont.draw(batch, this.dayLengthText, 135.0F * dialScale, dialScale * -52.0F);
        } else if (weatherDataMode == 1 && !cityNames[cityIndex].isEmpty()) {
            String text = batteryShown && humidity > 0 ? humidity + "rh" : fahrenheit ? fahrenheitText : celsiusText;
            ClockApp.digitFont.draw(batch, text, 150.0F * dialScale, dialScale * -52.0F);
        }
        if (this.calendarView != 0) {
            batch.draw(handModes, modeHandX, modeHandY, handModesCenter.x, handModesCenter.y, handModesCenter.x * 2,
                    handModesCenter.y * 2, dialScale, dialScale,
                    (this.calendarView == 1 ? dialStep : -dialStep) * 0.25F);
        } else if (ClockApp.buttonMode == 1 && splitView) {
            batch.draw(handModes, modeHandX, modeHandY, handModesCenter.x, handModesCenter.y, handModesCenter.x * 2,
                    handModesCenter.y * 2, dialScale, dialScale, -(this.shownMode - 0.16F) * dialStep);
        } else {
            batch.draw(handModes, modeHandX, modeHandY, handModesCenter.x, handModesCenter.y, handModesCenter.x * 2,
                    handModesCenter.y * 2, dialScale, dialScale,
                    -(this.shownMode + (this.compassMode ? -0.25F : this.adjustStep != 0 ? 0.25F : 0.0F)) * dialStep);
        }
        batch.draw(handM24, -handModesCenter.x, indicatorHandY, handModesCenter.x, handModesCenter.y,
                handModesCenter.x * 2.0F, handModesCenter.y * 2.0F, dialScale, dialScale, -shownIndicator * 18.0F);
        batch.draw(ClockApp.hand24h, subdialX, subdialY, hourCircleCenter.x, hourCircleCenter.y, hourCircleCenter.x * 2.0F,
                hourCircleCenter.y * 2.0F, dialScale, dialScale, -shown24Hour * 15.0F);
        batch.draw(handM24, subdialX, subdialY, hourCircleCenter.x, hourCircleCenter.y, hourCircleCenter.x * 2.0F,
                hourCircleCenter.y * 2.0F, dialScale, dialScale, -shownSubMinutes * 6.0F);
        if (!handsHidden) {
            batch.draw(ClockApp.hourHand, -secHandPivot.x, -secHandPivot.y, secHandPivot.x, secHandPivot.y, secHandWidth,
                    secHandHeight, this.mainHandScale, this.mainHandScale, -shownHours * 30.0F);
        }
        batch.draw(hand_sec_shdw, -secShadowPivot.x + dialScale * 6.4F, -secShadowPivot.y - dialScale * 6.4F,
                secShadowPivot.x, secShadowPivot.y, secShadowPivot.x * 2.0F, secShadowPivot.y * 4.0F, this.mainHandScale,
                this.mainHandScale, -shownSeconds * 6.0F);
        if (!handsHidden) {
            batch.draw(ClockApp.minuteHand, -secHandPivot.x, -secHandPivot.y, secHandPivot.x, secHandPivot.y, secHandWidth,
                    secHandHeight, this.mainHandScale, this.mainHandScale, -shownMinutes * 6.0F);
        }
        this.batch.setColor(ClockApp.colorNormal);
        batch.draw(hand_sec_white, -secHandPivot.x, -secHandPivot.y, secHandPivot.x, secHandPivot.y, secHandWidth, secHandHeight,
                this.mainHandScale, this.mainHandScale, -shownSeconds * 6.0F);
        // a low battery hand blinks unless charging
        if (analogBattery && (currentBatteryLevel > 20.0F || batteryCharging || currentSecond % 2 == 0)) {
            if (batteryCharging) {
                this.batch.setColor(Color.WHITE);
            }
            batch.draw(batbug, -batbugCenter.x, batbugCenter.y, batbugCenter.x,
                    -batbugCenter.y, symbolSize, symbolSize, alarmOffsetY, alarmOffsetY,
                    -shownBattery * 3.0F);
            if (!batteryCharging) {
                this.batch.setColor(Color.WHITE);
            }
        } else {
            this.batch.setColor(Color.WHITE);
        }
        if (this.activePage == 0) {
            // Buttons are drawn only in activePage 0.
            if (!onFireTv) {
                batch.draw(bn_exit_andr, -menuButtonCenter.x + exitHubX, -menuButtonCenter.y + this.exitHubY,
                        menuButtonCenter.x, menuButtonCenter.y, this.menuButtonSize, this.menuButtonSize, buttonScale, buttonScale, 0.0F);
                batch.draw(bn_presets, -menuButtonCenter.x + this.presetsHubX, -menuButtonCenter.y + presetsHubY,
                        menuButtonCenter.x, menuButtonCenter.y, this.menuButtonSize, this.menuButtonSize, buttonScale, buttonScale, 0.0F);
            }
            if (!onFireTv) {
                batch.draw(andrWatchMode ? bn_menu : bn_settings, -menuButtonCenter.x + this.settingsHubX,
                        -menuButtonCenter.y + this.settingsHubY, menuButtonCenter.x, menuButtonCenter.y, this.menuButtonSize,
                        this.menuButtonSize, buttonScale, buttonScale, 0.0F);
            }
        }
        if (watchInfoShown) {
            batch.draw(schem_watch, -clockCenter.x, -clockCenter.y, clockCenter.x, clockCenter.y, this.dialSize,
                    this.dialSize, this.overlayScale, this.overlayScale, 0.0F);
        } else if (keepAwakeMode) {
            batch.draw(nightMode1 ? torch_logo2 : torch_logo1, -clockCenter.x, -clockCenter.y,
                    clockCenter.x, clockCenter.y, this.dialSize, this.dialSize, this.overlayScale, this.overlayScale, 0.0F);
        } else if (this.activePage == 1) {
            if (nightMode2) {
                this.batch.setColor(ClockApp.colorNormal);
            }
            batch.draw(graphmenu1, -clockCenter.x, -clockCenter.y, clockCenter.x, clockCenter.y, this.dialSize,
                    this.dialSize, faceBgScale, faceBgScale, 0.0F);
            if (accelEnabled) {
                batch.draw(graphmenu1_pro, -clockCenter.x, -clockCenter.y, clockCenter.x, clockCenter.y, this.dialSize,
                        this.dialSize, faceBgScale, faceBgScale, 0.0F);
            }
            if (andrWatchMode) {
                batch.draw(graphmenu1_asa, -clockCenter.x, -clockCenter.y, clockCenter.x, clockCenter.y, this.dialSize,
                        this.dialSize, faceBgScale, faceBgScale, 0.0F);
            }
            if (nightMode2) {
                this.batch.setColor(Color.WHITE);
            }
        }
        if (!andrWatchMode) {
            if (case3d) {
                batch.draw(outerRing3d, -clockCenter.x, -clockCenter.y, clockCenter.x, clockCenter.y, this.dialSize,
                        this.dialSize, outerRingScale, outerRingScale, 0.0F);
            } else {
                batch.draw(outerRing, -clockCenter.x, -clockCenter.y, clockCenter.x, clockCenter.y, this.dialSize,
                        this.dialSize, outerRingScale, outerRingScale, 0.0F);
            }
        }
        int splash = quickHelpPage;
        if (splash >= 0 && !andrWatchMode) {
            if (this.portrait) {
                // The portrait quick help is worldWidth wide and 1.6 times that high. Landscape keeps
                // the same ratio from the height, so 800 high gives 500 wide.
                batch.draw(quickHelp[splash], -this.worldWidth / 2.0F, -this.worldWidth * 0.8F - verticalOffset,
                        this.worldWidth, this.worldWidth * 1.6F);
                batch.draw(m_quickHelpTxt[quickHelpPage], -this.worldWidth / 2.0F, -this.worldWidth * 0.8F - verticalOffset,
                        this.worldWidth, this.worldWidth * 1.6F);
            } else {
                int height = this.worldHeight;
                float width = height / 1.6F;
                float left = -width / 2.0F;
                batch.draw(quickHelp[splash], left, -height / 2.0F, width, height);
                batch.draw(m_quickHelpTxt[quickHelpPage], left, -this.worldHeight / 2.0F, width,
                        this.worldHeight);
            }
        }
        this.batch.end();
        if (introAnimating) {
            // pieces slide in one after another
            if (this.scaleA <= 0.999F) {
                this.scaleA += 0.01F;
            } else if (this.scaleB <= 0.999F) {
                this.scaleB += 0.01F;
            } else if (this.scaleC <= 0.999F) {
                this.scaleC += 0.01F;
            } else if (this.scaleS <= 0.999F) {
                this.scaleS += 0.01F;
            } else if (this.scaleD <= 0.999F) {
                this.scaleD += 0.01F;
            } else {
                introAnimating = false;
            }
            if (batteryShown) {
                batteryShown = false;
            }
            if (weekNumberShown) {
                weekNumberShown = false;
            }
        }
        fps = !needsFastRefresh && this.tapCooldown == 0 && !introAnimating && !this.compassMode
                && !fastRefreshRequested && !autoRepeat ? 5 : 40;
        // Input is rerouted only when activePage changes. 9 is the settings screen, and its
        // labels are refreshed on entry.
        if (this.lastScreenState != this.activePage) {
            if (this.activePage == 9) {
                Gdx.input.setInputProcessor(menuInputMultiplexer);
                leftLabel.setText(formatTime(alarmHour, alarmMinute, timeMode));
                cityLabel.setText(formatDuration(ClockApp.countdownSeconds * 1000L, 2));
                refreshAlarmButtons();
            } else {
                Gdx.input.setInputProcessor(inputMultiplexer);
            }
            this.lastScreenState = this.activePage;
        }
        if (this.activePage == 9) {
            stage.draw();
        }
    }

    /**
     * A single-run countdown has reached zero: it stops, and render() rings it on the next frame.
     */
    private void finishCountdown() {
        countdownRunning = false;
        countdownState = 2;
    }

    /**
     * Once a second: the time left to the alarm and the texts that show seconds.
     */
    private void onSecondTick() {
        computeAlarmOffset();
        updateStatusTexts();
        updateAlarmCountdownTexts();
        updateElapsedText();
    }

	@Override
	public void resize(int width, int height) {
		updateLayout(false);
		stage.getViewport().update(width, height);
	}

	@Override
	public void resume() {
		if (configDirty) {
			configDirty = false;
			writeConfig();
		}
		if (instantHands)
			active = true;
		if (poseMode)
			poseMode = false;
		if (bezelTelemeter && !dynamicBezel) bezelTelemeter = false;

		if (appliedWatchMode != andrWatchMode) {
			appliedWatchMode = andrWatchMode;
			if (appliedWatchMode)
				freshInstallFlag = 0;
			else
				zoomLevel = 0;

			updateScale();

			updateDialScale();
			if (!accelEnabled && quickHelpPage == -1)
				platform().showBanner(!musicMuted);
		}

		if (activePage != 0)
			activePage = 0;

		if (andrWatchMode) {
			if (dynamicBezel != lastDynamicBezel) {
				lastDynamicBezel = dynamicBezel;
				if (dynamicBezel) {
					zoomLevel = 0;
					updateDialScale();
				}
			}
		}
		pressedKey = '0';        // Reset any button state

		if (freshInstallFlag != 0) needsSave = true;
		if (alarmTimer != null) {
			alarmTimer.cancel();
			alarmTimer.purge();
		}
		startRefreshTimer();
		Gdx.input.setInputProcessor(inputMultiplexer);
		if (screenTimerMinutes > 0)
			platform().setKeepScreenOn(true);

		if (weatherDataMode > 0) {
			if (!weatherCityName.equals(cityNames[cityIndex])) {
				weatherCityName = cityNames[cityIndex];
				if (weatherDataMode == 1 || cityLats[cityIndex] == 99.0F)
					refreshWeather(false);
				if (calendarView == 2)
					refreshOtherCity();
				else
					sunsetSeconds = 0L;
			} else if (weatherUpdated) {
				weatherUpdated = false;
				updateTemperatureTexts();
			} else if (weatherDataMode == 1 && System.currentTimeMillis() - deadlineMillis > 600000L && System.currentTimeMillis() - lastCityUpdate > 1800000L) {
				// Refresh at most every 10 min after the deadline and 30 min after the last city update
				refreshWeather(false);
			}
		} else if (calendarView == 2) {
			calendarView = 0;
		}
		// Negated UTC offset in hours, including daylight saving time
		timezoneOffset = -(Calendar.getInstance().get(Calendar.ZONE_OFFSET) + Calendar.getInstance().get(Calendar.DST_OFFSET)) / 3.6E06F;

		if (restartBatteryLog) {
			restartBatteryLog = false;
			restartBatteryMeasurement();
		}

		if (countdownState == 0 && alarmState == 0) {
			// No countdown / alarm running
			long currentTimeMillis = System.currentTimeMillis();
			lastTickTime = currentTimeMillis;
			fnsLastCheck = currentTimeMillis;
			prefs.putLong("fns_tchk_last", currentTimeMillis);
			if (firstLaunch) {
				firstLaunch = false;
				fetchNews(1);
				return;
			}
			fetchNews(0);
		}
	}

	public class InputHandler implements InputProcessor {

		@Override
		public boolean keyDown(int keycode) {
			// While an alarm or countdown is ringing, any key silences it first. BACK additionally
			// calls updateNotification instead of navigating.
			if (alarmState == 1) {
				stopAlarm(3, 14);
				if (keycode == Keys.BACK)
					platform().updateNotification(false, 9921);
			} else if (countdownState == 1) {
				resetCountdown(true);
				if (keycode == Keys.BACK)
					platform().updateNotification(false, 9921);
			} else if (keycode == Keys.BACK) {
				// BACK unwinds one level at a time: the settings page, then the overlay screen,
				// then updateNotification.
				if (activePage > 0)
					activePage = 0;
				else if (quickHelpPage >= 0)
					quickHelpPage = -1;
				else
					platform().updateNotification(false, 9921);
			} else if (keycode == Keys.VOLUME_UP && buttonMode == 1) {
				handleTouchAction();
				scaleC = 0.97f;
			} else if (keycode == Keys.VOLUME_DOWN && buttonMode == 1) {
				handlePress();
				scaleD = 0.97f;
			} else if (onFireTv) {
				if (keycode == Keys.MENU) {
					if (activePage == 9) activePage = 0;
					else if (andrWatchMode) cycleTimer(true, false);
					else platform().showOptionsMenu();
				} else if (keycode == Keys.MEDIA_PLAY_PAUSE) {
					closeApp();
				} else if (keycode == Keys.DPAD_RIGHT) {
					nudgeForward();
					scaleA = 0.97f;
				} else if (keycode == Keys.DPAD_LEFT) {
					nudgeBackward();
					scaleB = 0.97f;
				} else if (keycode == Keys.DPAD_UP) {
					handleTouchAction();
					scaleC = 0.97f;
				} else if (keycode == Keys.DPAD_DOWN) {
					handlePress();
					scaleD = 0.97f;
				} else if (keycode == Keys.DPAD_CENTER) {
					handleRelease();
					scaleS = 0.97f;
				}
				if (keycode == Keys.MEDIA_REWIND && accelEnabled) {
					// Cycle through the color presets
					if (++presetIndex >= 5)
						presetIndex = 0;
					setThemeColor(presets[presetIndex]);
					platform().syncWear(false);
				} else if (keycode == Keys.MEDIA_FAST_FORWARD) {
					// Cycle: off -> night mode -> deeper night mode -> off
					if (nightMode1) {
						if (nightMode2)
							nightMode2 = nightMode1 = false;
						else nightMode2 = true;
					} else nightMode1 = true;
					selectFaceTextures();
				}
			}
			return true;
		}

		@Override
		public boolean keyUp(int keycode) {
			inputReady = true;
			introAnimating = true;
			return false;
		}

		@Override
		public boolean keyTyped(char character) {
			return false;
		}

		@Override
		public boolean touchDown(int screenX, int screenY, int pointer, int button) {
			Vector3 touchPos = new Vector3();
			touchPos.set(screenX, screenY, 0.0F);
			camera.unproject(touchPos);
			// The drag reference angle is captured at touch-down whenever touchDragged turns the
			// dial: while a field is being adjusted or the calibration offset is shown.
			if (adjustStep != 0 || calendarView == 1)
				touchAngle = Math.atan2(touchPos.y, touchPos.x);

			touchDownX = touchPos.x;
			touchDownY = touchPos.y;
			lastTouchTime = System.currentTimeMillis();
			inputReady = false;

			if (activePage == 0 && quickHelpPage == -1) {
				if (containsPoint(firstButtonBounds, touchPos.x, touchPos.y)) {
					scaleA = 0.97f;
					pressedKey = 'A';
				} else if (containsPoint(secondButtonBounds, touchPos.x, touchPos.y)) {
					scaleB = 0.97f;
					pressedKey = 'B';
				} else if (containsPoint(thirdButtonBounds, touchPos.x, touchPos.y)) {
					scaleC = 0.97f;
					pressedKey = 'C';
					if (buttonMode == 1) handleTouchAction();
				} else if (containsPoint(fourthButtonBounds, touchPos.x, touchPos.y)) {
					scaleS = 0.97f;
					pressedKey = 'S';
				} else if (containsPoint(fifthButtonBounds, touchPos.x, touchPos.y)) {
					scaleD = 0.97f;
					pressedKey = 'D';
					if ((buttonMode == 0 && calendarView == 0) || buttonMode == 1)
						handlePress();
				} else if (containsPoint(alarmRect, touchPos.x, touchPos.y)) {
					pressedKey = 'V';
				}
			} else if (activePage == 1) {
				if (containsPoint(gridRectCenter, touchPos.x, touchPos.y)) {
					pressedKey = 'E';
				} else if (andrWatchMode && containsPoint(gridRectBottomRight, touchPos.x, touchPos.y)) {
					pressedKey = 'Z';
				} else if (containsPoint(gridRectTopRight, touchPos.x, touchPos.y)) {
					pressedKey = 'N';
				} else if (containsPoint(gridRectRight, touchPos.x, touchPos.y)) {
					pressedKey = 'T';
				} else if (accelEnabled) {
					if (andrWatchMode && containsPoint(gridRectBottom, touchPos.x, touchPos.y)) {
						pressedKey = 'H';
					} else if (containsPoint(gridRectTop, touchPos.x, touchPos.y)) {
						pressedKey = 'M';
					} else if (experimentalFeatures && buttonMode == 0 && calendarView == 0 &&
							containsPoint(gridRectCenter, touchPos.x, touchPos.y)) {
						pressedKey = 'P';
					}
				}
			}
			return false;
		}

		@Override
		public boolean touchDragged(int screenX, int screenY, int pointer) {
			dragMoved = true;

			Vector3 touchPos = new Vector3();
			touchPos.set(screenX, screenY, 0.0F);
			camera.unproject(touchPos);
			float offsetX = touchPos.x, offsetY = touchPos.y;

			float distance = (float) Math.sqrt(offsetX * offsetX + offsetY * offsetY); // Distance from center of clock

			if (!inputReady && pressedKey != '0') { // ignore short/jittery drags
				// Moving more than 10 units from the touch-down point turns a press into a drag.
				// This drops the pressed button and stops the auto-repeat scheduler.
				if (Math.abs(touchPos.x - touchDownX) > 10.0F || Math.abs(touchPos.y - touchDownY) > 10.0F) {
					inputReady = true;

					pressedKey = '0';
					if (autoRepeat) {
						scheduler.shutdown();
						autoRepeat = false;
					}
				}
			}

			if (adjustStep != 0 || calendarView == 1) {
				if (frozen || andrWatchMode || (distance < faceRadius && distance > menuRadius)) { // dragging on the dial ring
					frozen = true;

					double angle = Math.atan2(touchPos.y, touchPos.x);
					double angleDif = (angle - touchAngle) / 1.5;
					if (Math.abs(angleDif) > 1.0) {
						// Jump across the +/-Pi boundary; restart from here
						touchAngle = angle;
						angleDif = 0;
					}
					if (buttonMode == 2) {
						int amount;
						double limit;
						switch (adjustStep) {
							case 1: amount = 3600; limit = 0.8; break;		// Hours
							case 2: amount = 60; limit = 0.15; break;			// Minutes
							case 3: amount = 1; limit = 0.15; break;			// Seconds
							default: amount = 0; limit = 1;
						}
						if (angleDif > limit) {
							adjustCountdown(-amount);
							updateCountdownHands();
							touchAngle = angle;
						} else if (angleDif < -limit) {
							adjustCountdown(amount);
							updateCountdownHands();
							touchAngle = angle;
						}
					} else if (buttonMode == 3) {
						switch (adjustStep) {
							case 1:
								if (angleDif > 0.8) {
									adjustAlarmHour(-1);
									touchAngle = angle;
								} else if (angleDif < -0.8) {
									adjustAlarmHour(1);
									touchAngle = angle;
								}
								break;
							case 2:
								if (angleDif > 0.15) {
									adjustAlarmMinute(-1);
									touchAngle = angle;
								} else if (angleDif < -0.15) {
									adjustAlarmMinute(1);
									touchAngle = angle;
								}
								break;
						}
					} else if (buttonMode == 4) {
						switch (adjustStep) {
							case 1:
								if (angleDif > 0.8) {
									applyScroll(-1f);
									touchAngle = angle;
								} else if (angleDif < -0.8) {
									applyScroll(1f);
									touchAngle = angle;
								}
								break;
							case 2:
								if (angleDif > 0.8) {
									applyScroll(-0.25f);
									touchAngle = angle;
								} else if (angleDif < -0.8) {
									applyScroll(0.25f);
									touchAngle = angle;
								}
								break;
						}
					} else if (calendarView == 1) {
						// Calibration offset, kept within -(currentMonthIndex + 600) .. 599 - currentMonthIndex
						if (angleDif > 0.8) {
							if (-monthOffset < currentMonthIndex + 600) {
								monthOffset--;
								calendarDirty = true;
							}
							touchAngle = angle;
						} else if (angleDif < -0.8) {
							// For example, with currentMonthIndex 0 the offset ranges over -600..599,
							// which is 1200 steps in total.
							if (monthOffset < 599 - currentMonthIndex) {
								monthOffset++;
								calendarDirty = true;
							}
							touchAngle = angle;
						}
					}
				}
			}
			return false;
		}

		@Override
		public boolean touchUp(int screenX, int screenY, int pointer, int button) {
			scheduler.shutdown();
			introAnimating = true;
			if (frozen) {
				frozen = false;
			} else {
				Vector3 touchPos = new Vector3();
				touchPos.set(screenX, screenY, 0.0F);
				camera.unproject(touchPos);
				inputReady = true;
				if (dragMoved) {
					// Horizontal swipe
					float offset = touchPos.x - touchDownX;
					// A swipe must cover more than 80 units horizontally. On the main page with no
					// field adjusting and screenTimerMinutes > 0, it cycles the timer. Otherwise it pages
					// the overlay screens.
					if (activePage == 0 && adjustStep == 0 && screenTimerMinutes != 0) {
						if (offset > 80.0F) {
							cycleTimer(true, false);
						} else if (offset < -80.0F) {
							cycleTimer(false, false);
						}
					} else {
						int mode = quickHelpPage;
						if (mode != -1) {
							// Swipe left advances (closing after the last screen), swipe right goes back (not past the first)
							if (offset < -80.0F) {
								if ((quickHelpPage = mode + 1) == 2) quickHelpPage = -1;
							} else if (offset > 80.0F && (quickHelpPage = mode - 1) == -1) {
								quickHelpPage = 0;
							}
						}
					}
				}
				if (dragMoved) dragMoved = false;
			}

			if (pressedKey != 'A' && pressedKey != 'B') needsSave = true;
			if (calendarView == 1) calibrationReleased = true;
			if (adjustStep != 0 || calendarView != 0) lastActivityMillis = System.currentTimeMillis();

			return false;
		}

		@Override
		public boolean touchCancelled(int screenX, int screenY, int pointer, int button) {
			return false;
		}

		@Override
		public boolean mouseMoved(int screenX, int screenY) {
			return false;
		}

		@Override
		public boolean scrolled(float amountX, float amountY) {
			return false;
		}
	}

  public static boolean altDisplay;
  private static int centerTapCount = 0;
  private static int hiddenTapCount = 0;
  private boolean altDisplayHold;
  private boolean secondaryView;
  private int selectedColor;
  private long keepAwakeSince;
  boolean poseLocked;
  private TextureRegion faceBgBlack;
  private boolean tapPending;
  private int tutorialStep;
  private TextureRegion buttonsSmooth;
  private TextureRegion buttonsHover;
  private TextureRegion tapOverlay;
  private TextureRegion button3dB;
  private boolean watchInfoShown = false;
  private boolean keepAwakeMode = false;
  private boolean secondaryViewAvailable = false;
  private float dragX = 0.0F;
  private float dragY = 0.0F;
  private int layoutWidth;
  private int layoutHeight;
  private int layoutMargin;
  private float scale;
  private int tapCooldown;
  int cooldownMode;
  private boolean repeating;
  private boolean tapped;
  private String[] helpLines;

  public class TapListener
    implements GestureDetector.GestureListener
  {
    @Override
    public boolean fling(float velocityX, float velocityY, int button)
    {
      return false;
    }

    @Override
    public boolean longPress(float screenX, float screenY)
    {
      return false;
    }

    @Override
    public boolean pan(float screenX, float screenY, float deltaX, float deltaY)
    {
      return false;
    }

    @Override
    public boolean panStop(float screenX, float screenY, int pointer, int button)
    {
      return false;
    }

    @Override
    public boolean pinch(Vector2 initialPointer1, Vector2 initialPointer2, Vector2 pointer1, Vector2 pointer2)
    {
      return false;
    }

    @Override
    public void pinchStop() {}

    @Override
    public boolean tap(float screenX, float screenY, int count, int button)
    {
      Vector3 vector = new Vector3();
      vector.set(screenX, screenY, 0.0F);
      ClockApp.this.camera.unproject(vector);
      float x = vector.x;
      float y = vector.y;
      // distance of the tap from the centre of the face
      float distance = (float) Math.sqrt(x * x + y * y);
      char key = ClockApp.this.pressedKey;
      int defaultCooldown = 5;
      if (key != 'L') {
        if (ClockApp.this.tapPending) {
          ClockApp.this.tapPending = false;
        }
        // While the countdown or the alarm is active, a tap inside the inner radius goes to
        // it before any intro, overlay or button handling; the three hub rectangles below repeat
        // the same priority.
        if (ClockApp.alarmState == 1 && distance < ClockApp.this.faceRadius) {
          ClockApp.this.stopAlarm(3, 15);
        } else if (ClockApp.countdownState == 1 && distance < ClockApp.this.faceRadius) {
          ClockApp.this.resetCountdown(true);
        } else {
          int introTaps = ClockApp.quickHelpPage;
          if (introTaps != -1) {
            // the intro is dismissed after two taps
            if ((ClockApp.quickHelpPage = introTaps + 1) == 2) {
              ClockApp.quickHelpPage = -1;
            }
          } else if (ClockApp.this.watchInfoShown) {
            ClockApp.this.watchInfoShown = false;
          } else if (ClockApp.this.keepAwakeMode) {
            ClockApp.this.keepAwakeMode = false;
            // The screen-on flag is only changed when screenTimerMinutes is 0; the same rule
            // applies when keep-awake starts.
            if (ClockApp.this.screenTimerMinutes == 0) {
              ClockApp.platform().setKeepScreenOn(false);
            }
          } else {
            ClockApp app = ClockApp.this;
            if (app.poseMode) {
              if (ClockApp.containsPoint(app.thirdButtonBounds, vector.x, vector.y)) {
                ClockApp.this.poseLocked ^= true;
              } else {
                ClockApp.this.poseMode = false;
                ClockApp.platform().showMessage("POSE MODE DISABLED", false);
                ClockApp.this.playSound(1, false);
              }
            } else if (app.activePage == 0) {
              // Hit tests run in this order and the first match wins: the five buttons, then the
              // menu circle, then the centre rectangle, then the hub areas. The centre rectangle
              // therefore only receives taps outside menuRadius.
              if (ClockApp.containsPoint(ClockApp.this.firstButtonBounds, vector.x, vector.y)) {
                ClockApp.this.nudgeForward();
              } else if (ClockApp.containsPoint(ClockApp.this.secondButtonBounds, vector.x, vector.y)) {
                ClockApp.this.nudgeBackward();
              } else if (ClockApp.containsPoint(ClockApp.this.thirdButtonBounds, vector.x, vector.y)) {
                if (ClockApp.buttonMode != 1) {
                  ClockApp.this.handleTouchAction();
                }
              } else if (ClockApp.containsPoint(ClockApp.this.fourthButtonBounds, vector.x, vector.y)) {
                ClockApp.this.handleRelease();
              } else if (ClockApp.containsPoint(ClockApp.this.fifthButtonBounds, vector.x, vector.y)) {
                if ((ClockApp.buttonMode != 0 || ClockApp.this.calendarView != 0) && ClockApp.buttonMode != 1) {
                  ClockApp.this.handlePress();
                }
              } else if (distance < ClockApp.this.menuRadius) {
                // a tap near the centre opens the menu
                ClockApp.this.activePage = 1;
                if (ClockApp.graphMenuHintPending) {
                  ClockApp.graphMenuHintPending = false;
                  ClockApp.platform().showLongPressHint();
                }
              } else if (ClockApp.containsPoint(ClockApp.this.gridRectCenter, vector.x, vector.y)) {
                if (ClockApp.this.adjustStep != 0) {
                  int mode = ClockApp.buttonMode;
                  if (mode == 2) {
                    int step = ClockApp.this.adjustStep;
                    if (step != 1) {
                      if (step != 2) {
                        if (step == 3) {
                          // round to the nearest minute
                          int seconds = ClockApp.countdownSeconds % 60;
                          if (seconds <= 30) {
                            ClockApp.this.adjustCountdown(-seconds);
                          } else {
                            ClockApp.this.adjustCountdown(60 - seconds);
                          }
                        }
                      } else {
                        // round to the nearest hour
                        int seconds = ClockApp.countdownSeconds % 3600;
                        if (seconds <= 1800) {
                          ClockApp.this.adjustCountdown(-seconds);
                        } else {
                          ClockApp.this.adjustCountdown(3600 - seconds);
                        }
                      }
                    } else {
                      ClockApp.countdownSeconds = 43200;
                    }
                    ClockApp.this.updateCountdownHands();
                  } else if (mode == 3 && ClockApp.this.adjustStep == 2) {
                    int saved = ClockApp.centerTapCount;
                    // Both checks read centerTapCount before it is cleared on the next lines; resetting
                    // it first would never enable acceleration and would always take the cancel
                    // branch.
                    boolean overLimit = saved > 30;
                    if (saved != 0) {
                      ClockApp.accelEnabled = true;
                    }
                    ClockApp.centerTapCount = 0;
                    if (overLimit) {
                      ClockApp.this.applyMode(1);
                    } else {
                      ClockApp.this.cancelMode();
                    }
                  } else if (ClockApp.buttonMode == 4) {
                    // Toggles the selected zone between an offset of 0 and -timezoneOffset;
                    // worldTimeIndex must stay 0 or 1 because zoneOffsets holds two entries.
                    ClockApp.zoneOffsets[ClockApp.worldTimeIndex] = ClockApp.zoneOffsets[ClockApp.worldTimeIndex] == 0.0F ? -ClockApp.this.timezoneOffset : 0.0F;
                    ClockApp.this.refreshDisplay();
                  }
                } else if (ClockApp.this.calendarView == 1) {
                  ClockApp.this.monthOffset = 0;
                  ClockApp.this.calendarDirty = ClockApp.this.dateDirty = true;
                } else if (ClockApp.zoomLevel == 0) {
                  if (ClockApp.buttonMode == 1) {
                    if (ClockApp.this.tutorialStep != 0) {
                      ClockApp.this.tutorialStep = 0;
                    }
                    if (ClockApp.accelEnabled) {
                      // cycles: off -> on -> on and held -> off
                      if (ClockApp.this.altDisplayHold) {
                        ClockApp.this.altDisplayHold = false;
                        ClockApp.altDisplay = false;
                      } else if (ClockApp.altDisplay) {
                        ClockApp.this.altDisplayHold = true;
                      } else {
                        ClockApp.altDisplay = true;
                      }
                    } else {
                      ClockApp.altDisplay ^= true;
                    }
                  } else if (ClockApp.this.secondaryViewAvailable && ClockApp.accelEnabled) {
                    ClockApp target = ClockApp.this;
                    target.secondaryView = !target.secondaryView;
                  } else if (ClockApp.buttonMode == 4 && ClockApp.this.tutorialStep < 3) {
                    ClockApp.this.tutorialStep++;
                    if (ClockApp.this.tutorialStep == 3) {
                      ClockApp.this.playSound(0, false);
                    }
                  }
                }
              } else if (ClockApp.buttonMode != 0 && ClockApp.accelEnabled && ClockApp.containsPoint(ClockApp.this.gridRectTop, vector.x, vector.y)) {
                if (ClockApp.this.tutorialStep == 3 && ClockApp.buttonMode == 4) {
                  ClockApp.this.tutorialStep = 4;
                }
                if (ClockApp.accelEnabled || ClockApp.this.tutorialStep == 4) {
                  ClockApp.this.handleInput(20);
                }
              } else if (ClockApp.containsPoint(ClockApp.this.exitHubBounds, vector.x, vector.y)) {
                if (ClockApp.alarmState == 1) {
                  ClockApp.this.stopAlarm(3, 11);
                } else if (ClockApp.countdownState == 1) {
                  ClockApp.this.resetCountdown(true);
                } else if (ClockApp.alarmSetMode && ClockApp.buttonMode == 3) {
                  ClockApp.this.fetchNews(5);
                } else {
                  ClockApp.this.closeApp();
                }
              } else if (ClockApp.containsPoint(ClockApp.this.presetsHubBounds, vector.x, vector.y)) {
                if (ClockApp.alarmState == 1) {
                  ClockApp.this.stopAlarm(3, 12);
                } else if (ClockApp.countdownState == 1) {
                  ClockApp.this.resetCountdown(true);
                } else if (ClockApp.alarmSetMode && ClockApp.buttonMode == 3) {
                  ClockApp.this.fetchNews(6);
                } else if (ClockApp.andrWatchMode) {
                  ClockApp.andrWatchMode = false;
                  ClockApp.prefs.putBoolean("andrWatchMode", false);
                  ClockApp.prefs.flush();
                  ClockApp.this.resume();
                  int lang = ClockApp.language;
                  String message = lang != 1
                          ? lang != 2 ? "Android Smartwatch Mode DEACTIVATED"
                          : "Modo de Smartwatch Android DESACTIVADO"
                          : "Android-Smartwatch Modus DEAKTIVIERT";
                  ClockApp.platform().showMessage(message, true);
                } else {
                  ClockApp.this.activePage = 9;
                }
              } else if (ClockApp.containsPoint(ClockApp.this.settingsHubBounds, vector.x, vector.y)) {
                if (ClockApp.alarmState == 1) {
                  ClockApp.this.stopAlarm(3, 13);
                } else if (ClockApp.countdownState == 1) {
                  ClockApp.this.resetCountdown(true);
                } else if (ClockApp.alarmSetMode && ClockApp.buttonMode == 3) {
                  ClockApp.this.fetchNews(7);
                } else {
                  ClockApp.platform().openSettings();
                }
              } else if (ClockApp.containsPoint(ClockApp.this.swipeTextArea, vector.x, vector.y) && !ClockApp.andrWatchMode) {
                ClockApp.hiddenTapCount++;
                if (ClockApp.hiddenTapCount > 2) {
                  ClockApp.hiddenTapCount = 0;
                }
                if (ClockApp.hiddenTapCount == 2) {
                  ClockApp.this.refreshDisplay();
                }
              }
            } else if (ClockApp.this.activePage == 1) {
              if (ClockApp.containsPoint(ClockApp.this.decrementBounds, vector.x, vector.y)) {
                if (ClockApp.accelEnabled) {
                  if (--ClockApp.presetIndex < 0) {
                    ClockApp.presetIndex = 4;
                  }
                  ClockApp.setThemeColor(ClockApp.presets[ClockApp.presetIndex]);
                  ClockApp.platform().syncWear(false);
                } else if (ClockApp.andrWatchMode) {
                  ClockApp.this.watchInfoShown = true;
                  ClockApp.this.activePage = 0;
                }
              } else if (ClockApp.containsPoint(ClockApp.this.gridRectTop, vector.x, vector.y)) {
                if (ClockApp.accelEnabled) {
                  if (++ClockApp.presetIndex >= 5) {
                    ClockApp.presetIndex = 0;
                  }
                  ClockApp.setThemeColor(ClockApp.presets[ClockApp.presetIndex]);
                  ClockApp.platform().syncWear(false);
                } else {
                  ClockApp.platform().showPage(1);
                }
              } else if (ClockApp.containsPoint(ClockApp.this.gridRectTopRight, vector.x, vector.y)) {
                // cycles: day -> night -> night 2 -> day
                if (ClockApp.nightMode1) {
                  if (ClockApp.nightMode2) {
                    ClockApp.nightMode2 = false;
                    ClockApp.nightMode1 = false;
                  } else {
                    ClockApp.nightMode2 = true;
                  }
                } else {
                  ClockApp.nightMode1 = true;
                }
                ClockApp.selectFaceTextures();
                int lang = ClockApp.language;
                String message = lang != 1
                        ? lang != 2 ? ClockApp.nightMode1 ? ClockApp.nightMode2 ? "NIGHT MODE 2" : "NIGHT MODE" : "DAY MODE"
                        : ClockApp.nightMode1 ? ClockApp.nightMode2 ? "MODO NOCHE 2" : "MODO NOCHE" : "MODO DIA"
                        : ClockApp.nightMode1 ? ClockApp.nightMode2 ? "NACHTMODUS 2" : "NACHTMODUS" : "TAGMODUS";
                ClockApp.platform().showMessage(message, false);
                ClockApp.platform().syncWear(true);
                ClockApp.this.activePage = 0;
              } else if (ClockApp.containsPoint(ClockApp.this.gridRectBottomLeft, vector.x, vector.y)) {
                ClockApp.this.closeApp();
              } else if (ClockApp.containsPoint(ClockApp.this.gridRectBottom, vector.x, vector.y)) {
                ClockApp.this.activePage = 9;
              } else if (ClockApp.containsPoint(ClockApp.this.gridRectRight, vector.x, vector.y)) {
                ClockApp.this.cycleTimer(true, false);
                ClockApp.this.activePage = 0;
              } else if (ClockApp.containsPoint(ClockApp.this.gridRectCenter, vector.x, vector.y)) {
                ClockApp.this.activePage = 0;
              } else if (ClockApp.containsPoint(ClockApp.this.gridRectLeft, vector.x, vector.y)) {
                ClockApp.this.keepAwakeMode = true;
                ClockApp.this.keepAwakeSince = System.currentTimeMillis();
                if (ClockApp.this.screenTimerMinutes == 0) {
                  ClockApp.platform().setKeepScreenOn(true);
                }
                ClockApp.this.activePage = 0;
              } else if (ClockApp.andrWatchMode && ClockApp.containsPoint(ClockApp.this.gridRectBottomRight, vector.x, vector.y)) {
                // zoomLevel cycles 0, 1, 2 and can only change in Android smartwatch mode.
                if (++ClockApp.zoomLevel > 2) {
                  ClockApp.zoomLevel = 0;
                }
                ClockApp.this.updateDialScale();
                ClockApp.this.activePage = 0;
              }
            }
          }
        }
      }
      ClockApp.this.tapped = true;
      ClockApp.this.pressedKey = '0';
      ClockApp.this.repeating = false;
      ClockApp.this.tapCooldown = ClockApp.this.cooldownMode == 1 ? 30 : defaultCooldown;
      return false;
    }

    @Override
    public boolean touchDown(float screenX, float screenY, int pointer, int button)
    {
      return false;
    }

    @Override
    public boolean zoom(float initialDistance, float distance)
    {
      return false;
    }
  }

  // Repeats the third (action 0) or fifth (action 1) button while it is held.
  class RepeatAction
    implements Runnable
  {
    int action;

    RepeatAction(int action)
    {
      this.action = action;
    }

    @Override
    public void run()
    {
      ClockApp.this.repeating = true;
      if (action == 0) {
        ClockApp.this.handleTouchAction();
        return;
      }
      if (action == 1) {
        ClockApp.this.handlePress();
      }
    }
  }
}
