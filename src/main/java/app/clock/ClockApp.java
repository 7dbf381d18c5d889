package app.clock;

import com.badlogic.gdx.ApplicationListener;
import com.badlogic.gdx.Game;
import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.utils.viewport.ExtendViewport;
import java.util.Calendar;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ScheduledExecutorService;

public class ClockApp extends Game implements ApplicationListener {

    /**
     * Platform bridge interface — allows shared-src code to call back into
     * platform-specific Activity code without direct Android imports.
     */
    public interface PlatformBridge {
        void setAlarmSound(boolean fromUser, int soundIndex);

        void dismissDialog();

        void keepScreenOn();

        void setLocked(boolean locked);

        void acquireWakeLock();

        void enableSound();

        void showDialog(String iconPath, String startTime, String endTime, String location, boolean show);

        void showMessage(String text, boolean showCancel);

        boolean isConnected();

        boolean isBatteryCharging();

        void hideBanner();

        void flushData();

        void clearAlerts();

        void closeApp();

        float getBatteryLevel();

        void setVibration(boolean enabled);

        void playTrack(boolean start);

        void disableAutoOff();

        void scheduleAlarm(int requestCode, long delayMs, int alarmType, boolean fromTimer);

        void setKeepScreenOn(boolean on);

        void syncState();

        void setBrightness(int brightness);

        void setAlarm(boolean enabled);
    }

    /**
     * Holds a pair of ints, zero by default, used for the origins of hands and dial elements.
     */
    private class Coordinates {
        private int col;
        private int minute;

        Coordinates() {
            this(0, 0);
        }

        Coordinates(int col, int minute) {
            this.col = col;
            this.minute = minute;
        }
    }

    /**
     * Called back through exitCallback, which is set only by the constructor.
     */
    public interface Callback {
        void onFinished();
    }

    /**
     * Most state is static, so it is shared across instances and stays alive as long as the class
     * is loaded.
     */
    private static float screenScale;
    private static float dialZoom;
    public static long alarmTimeMillis;
    public static boolean alarmRinging;
    private static boolean initialized;
    private static boolean paused;
    public static boolean chronoRunning;
    public static int faceStyle;
    private static float brightnessLevel;
    public static boolean timerRunning;
    public static boolean timerFinished;
    public static int handStyle;
    public static String cityName = "";
    private static boolean firstFrameDrawn;
    public static String countryName = "";
    public static boolean squareScreen;
    private static PlatformBridge platform;
    public static String timeZoneId = "";
    public static boolean hourlyChimeOn;
    private static boolean firstLaunch = true;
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
    public static boolean showMoonPhase;
    public static int activeMode;
    public static boolean showBattery;
    public static int utcOffsetHours = -5;
    public static boolean nightModeOn;
    public static int brightness;
    public static boolean autoNightMode;
    private static float touchStartX;
    public static boolean lumeOn;
    private static float touchStartY;
    public static float batteryLevel;
    public static boolean tickingSoundOn;
    public static boolean accelEnabled;
    public static boolean smoothSecondHand;
    public static boolean showTachymeter;
    public static boolean showCompass;
    public static int alarmSoundIndex;
    public static boolean worldTimeOn;
    public static boolean use24Hour = true;
    public static boolean dstActive;
    public static int alarmVolume;
    public static long savedChronoStart;
    public static boolean weekStartsMonday;
    private static TextureRegion dialFaceRegion;
    public static int eventMode;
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
    public static float[] zoneOffsets = {0.0F, 0.0F};
    public static int zoneIndex = 0;
    public static String[] cityNames = new String[2];
    public static String[] zoneNames = new String[2];
    public static int cityIndex = 0;
    public static float[] latitudes = new float[2];
    public static float[] longitudes = new float[2];
    public static long lastSaveMillis = 0L;
    private static Color colorNormal = Color.valueOf("00000000");
    private static Color colorHighlight = Color.valueOf("00000000");
    public static final int[] ALARM_COLORS = {-20480, -53200, -12714179, -16725761, -35584};
    /**
     * One entry for each entry in ALARM_COLORS, five in all.
     */
    public static int[] colorSlots = new int[5];
    public static boolean screenshotRequested = false;
    public static float accelX = 0.0F;
    public static float accelY = 0.0F;
    public static float accelZ = 0.0F;
    public static float compassHeading = 0.0F;
    public static boolean alarmSnoozed = false;
    private static int tickCount = 0;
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
    private static int blinkCounter = 0;
    static boolean configLoaded = false;
    private static int animationFrame = 0;
    public static int launchCount = 0;
    private static int saveCounter = 0;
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
    private float batteryScale;
    private long touchDownMillis;
    private boolean watchModeChanged;
    private Texture faceTexture;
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
    private long firstEventSeconds;
    private TextureRegion buttonUpRegion;
    private long secondEventSeconds;
    boolean weekNumberShown;
    private TextureRegion buttonDownRegion;
    private String eventText;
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
    private Calendar now = Calendar.getInstance();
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
    /**
     * The same text that refreshAlarmButtons writes for an empty event slot.
     */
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
    /**
     * The last index is one below the tick count, so indices run 0–599.
     */
    private final int ticksPerTurn = 600;
    private final int lastTickIndex = 599;
    private float blinkPhase = 0.0F;
    /**
     * Ramps up 1 to 5 and back down to 0 twice, then ends on 1, with 21 steps in all.
     */
    private final int[] blinkSequence = {1, 2, 3, 4, 5, 4, 3, 2, 1, 0, 1, 2, 3, 4, 5, 4, 3, 2, 1, 0, 1};
    private boolean fadeIn = false;
    private boolean fadeOut = false;
    private float batteryX = 0.0F;
    private float batteryY = 0.0F;
    private float batteryWidth = 0.0F;
    private float batteryHeight = 0.0F;
    String toastText = "";
    /**
     * 300000 ms is five minutes.
     */
    private final int idleTimeoutMillis = 300000;
    private boolean idle = false;
    /**
     * 30000 ms is thirty seconds.
     */
    private int backlightMillis = 30000;
    private int pendingAlarm = -1;
    private int swipeDirection = 0;
    private int scrollOffset = 0;
    private int helpPage = 0;
    private int aboutClicks = 0;
    private float textSize = 72.0F;
    int dialStyle = 0;
    /**
     * Like the long labels, rotation takes initialRotation only once, at construction.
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
    /**
     * The label arrays are indexed alike, one entry per mode, five modes in all. An empty string
     * leaves that position unlabelled.
     */
    private String[] buttonLabelsTop = new String[]{"", "START/STOP", "START/STOP", "AL ON/OFF", ""};
    private String[] buttonLabelsMid = new String[]{"CALENDAR", "", "SET", "SET", "SET"};
    private String[] buttonLabelsBottom = new String[]{"BAT LEVEL (HOLD)", "RESET", "RESET", "", ""};
    /**
     * Field initializers run once when the instance is built. The last label reflects accelEnabled
     * at that moment, and later changes to the flag do not update it.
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
     * Eight slots each for alarms and durations: 0–5 are fixed alarms and 6–7 hold the alarm times
     * derived from events. The default arrays hold the values that count as unedited.
     */
    private int[] alarmHours = new int[8];
    private int[] alarmMinutes = new int[8];
    private int[] defaultAlarmHours = new int[8];
    private int[] defaultAlarmMinutes = new int[8];
    private int[] durationSeconds = new int[8];
    private int[] defaultDurationSeconds = new int[8];
    /**
     * Four widgets each, reused for both pages of slots by refreshAlarmButtons.
     */
    private TextButton[] alarmButtons = new TextButton[4];
    private TextButton[] durationButtons = new TextButton[4];
    private Label[] indexLabels = new Label[4];
    private long pressStartMillis = 0L;
    private long releaseMillis = 0L;
    private int notificationId = 0;
    private int notificationCount = 0;
    private Callback exitCallback;

    /**
     * Only stores the callback.
     */
    public ClockApp(Callback callbackArg) {
        exitCallback = callbackArg;
    }

    /**
     * Redraws the alarm-time, duration and index widgets for the current page from the per-slot
     * arrays. Event slots can also write new alarmHours/alarmMinutes values here.
     */
    private void refreshAlarmButtons() {
        // Only two buttons per page are filled unless accelEnabled is set. In that case slots 2–3
        // and 6–7 are never refreshed here.
        for (int button = 0; button < (accelEnabled ? 4 : 2); button++) {
            // Two pages of up to four buttons cover the eight slots, 0–3 and 4–7. Slots 0–5 hold
            // fixed alarms and slots 6–7 follow calendar events.
            int slot = (secondAlarmPage ? 4 : 0) + button;
            if (slot < 6) {
                // An alarm still at its default time is drawn in defaultColor. An edited one is
                // drawn white, so the user can see which slots were changed.
                alarmButtons[button].getLabel().setColor(
                        alarmHours[slot] == defaultAlarmHours[slot] && alarmMinutes[slot] == defaultAlarmMinutes[slot]
                                ? defaultColor : Color.WHITE);
                alarmButtons[button].setText(formatTime(alarmHours[slot], alarmMinutes[slot], use24Hour));
            } else {
                // firstEventSeconds and secondEventSeconds are epoch seconds, so the clock is
                // divided by 1000 before comparing. Once the earlier of the two events has passed,
                // both are fetched again before this slot is drawn.
                if (eventMode > 0 && Math.min(firstEventSeconds, secondEventSeconds) < now.getTimeInMillis() / 1000L) {
                    updateEventTimes();
                }
                // An event slot shows "--:--" when events are off, when eventText starts with '-',
                // or when no first event time is set. Event slots always use colorNormal, whether
                // or not they were edited.
                if (eventMode > 0 && eventText.charAt(0) != '-' && firstEventSeconds != 0L) {
                    Calendar eventTime = Calendar.getInstance();
                    Calendar alarmTime = Calendar.getInstance();
                    // Event times are kept in seconds, so they are scaled to milliseconds here.
                    // The button shows the event's own time, but alarmHours/alarmMinutes store the
                    // alarm time ten minutes earlier: an event at 14:05 shows "14:05" and stores
                    // 13:55.
                    eventTime.setTimeInMillis((slot == 6 ? firstEventSeconds : secondEventSeconds) * 1000L);
                    // the alarm for an event goes off ten minutes before it
                    alarmTime.setTimeInMillis(eventTime.getTimeInMillis() - 600000L);
                    alarmHours[slot] = alarmTime.get(Calendar.HOUR_OF_DAY);
                    alarmMinutes[slot] = alarmTime.get(Calendar.MINUTE);
                    alarmButtons[button].setText(formatTime(eventTime.get(Calendar.HOUR_OF_DAY),
                            eventTime.get(Calendar.MINUTE), use24Hour));
                } else {
                    alarmButtons[button].setText("--:--");
                }
                alarmButtons[button].getLabel().setColor(colorNormal);
            }
            // durationSeconds is an int but is multiplied by a long, so the product is computed in
            // long milliseconds.
            durationButtons[button].setText(formatDuration(durationSeconds[slot] * 1000L, 2));
            durationButtons[button].getLabel().setColor(
                    durationSeconds[slot] == defaultDurationSeconds[slot] ? defaultColor : Color.WHITE);
            // Slot labels are shown 1-based, so slot 0 reads "1" and slot 7 reads "8".
            indexLabels[button].setText(String.valueOf(slot + 1));
        }
    }

    /**
     * Sizes the world to a fixed short side and scales the long side from the screen's aspect
     * ratio. It then re-centres the camera and button table, and on an orientation change
     * schedules one more layout pass.
     */
    private void updateLayout(boolean force) {
        int width = (int) stage.getWidth();
        int height = (int) stage.getHeight();
        // A square screen counts as portrait.
        portrait = width <= height;
        if (portrait) {
            worldWidth = 480;
            // The multiplication comes before the integer division, so little precision is lost. A
            // 1080×1920 screen gives 480 × 1920 / 1080 = 853.
            worldHeight = 480 * height / width;
            // In portrait, width/height is at most 1, so this only flags nearly square screens. A
            // 400×454 screen gives 0.88 and counts as square.
            squareScreen = stage.getWidth() / stage.getHeight() >= 0.85F;
            // a nearly square portrait screen switches to watch mode once
            if (detectWatchMode && squareScreen) {
                watchModeChanged = true;
                watchMode = true;
                // Clearing detectWatchMode and saving "andrWatchMode" keeps this switch from
                // running on later resizes. activeMode -1 marks that no mode is selected after the
                // switch.
                detectWatchMode = false;
                activeMode = -1;
                prefs.putBoolean("andrWatchMode", true);
                prefs.flush();
            }
        } else {
            worldHeight = 455;
            // A 1920×1080 landscape screen gives 455 × 1920 / 1080 = 808.
            worldWidth = 455 * width / height;
        }
        // A flip in orientation is only recorded here. The delayed task below does the second
        // layout pass.
        if (lastPortrait != portrait) {
            lastPortrait = portrait;
            resizePending = true;
        }
        // The stage viewport is replaced only when marked dirty or forced. The camera below is
        // reset on every call.
        if (viewportDirty || force) {
            viewportDirty = false;
            stage.setViewport(new ExtendViewport(worldWidth, worldHeight));
        }
        camera.setToOrtho(false, worldWidth, worldHeight);
        if (!accelEnabled && !watchMode) {
            // The translation puts world (0,0) at the screen centre. The extra verticalOffset
            // shift applies only outside accelerometer and watch modes.
            camera.translate(-worldWidth / 2.0F, -worldHeight / 2.0F - verticalOffset);
        } else {
            camera.translate(-worldWidth / 2.0F, -worldHeight / 2.0F);
        }
        // side is always the shorter screen edge, because portrait means width <= height.
        int side = portrait ? width : height;
        float negativeSide = -side;
        float size = side * 0.8F;
        // The table is 80% of side and starts at -0.4 × side, so it is centred horizontally.
        // Outside accelerometer and watch modes it starts at -0.324 × side instead, which moves it
        // up by 0.076 × side.
        buttonTable.setBounds(negativeSide * 0.4F,
                negativeSide * (!accelEnabled && !watchMode ? 0.324F : 0.4F), size, size);
        layoutButtons();
        // after an orientation change, lay out again once the screen size has settled
        new Timer().schedule(new TimerTask() {
            @Override
            public void run() {
                if (resizePending) {
                    // The flag is cleared before the nested updateLayout(true). That call
                    // schedules another task, but the task does nothing unless the orientation
                    // changes again.
                    resizePending = false;
                    // The screen size is read before the re-layout so that resize gets the size
                    // current when the task fires. The task runs on a java.util.Timer thread 100
                    // ms after the call.
                    int screenWidth = stage.getViewport().getScreenWidth();
                    int screenHeight = stage.getViewport().getScreenHeight();
                    updateLayout(true);
                    resize(screenWidth, screenHeight);
                }
            }
        }, 100L);
    }

    /**
     * Turns countdownSeconds into positions for the three countdown hands, measured in seconds,
     * minutes and hours rather than angles.
     */
    private void updateCountdownHands() {
        int total = countdownSeconds;
        countdownSecondHand = total % 60;
        // Whole minutes within the current hour: 754 s gives 754 % 3600 / 60 = 12.
        float minutes = (int) Math.floor(total % 3600 / 60.0F);
        float seconds = countdownSecondHand;
        // the minute hand moves in ten-second steps
        countdownMinuteHand = minutes + (seconds - seconds % 10.0F) / 60.0F;
        // The hour hand moves continuously over the whole countdown: 754 s gives 754 / 3600 ≈
        // 0.209, and the default 300 s gives about 0.083.
        countdownHourHand = countdownSeconds / 3600.0F;
    }
}
