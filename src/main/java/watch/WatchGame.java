package watch;

import com.badlogic.gdx.ApplicationListener;
import com.badlogic.gdx.Game;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Align;
import java.util.Calendar;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import motion.Easing;

/**
 * The watch face application. render() both draws and drives the timekeeping: it reads the clock,
 * updates stopwatch, countdown and alarm state, eases each hand toward its target and picks the
 * next frame rate. Static fields such as pendingAction, settingsReload and dialogStep act as
 * requests that render() consumes and clears.
 */
public class WatchGame extends Game implements ApplicationListener {
    private static float dialScale;
    private static float legendScale;
    public static long countdownPausedMillis;
    private static boolean fastRefreshRequested;
    public static boolean compassAvailable;
    public static int screenRotation;
    private static float shownBatteryLevel;
    public static boolean charging;
    public static boolean sunTextPending;
    public static int weekNumbering;
    private static boolean dateTextVisible;
    public static boolean sweepSeconds;
    private static boolean firstFrame = true;
    public static boolean extendedAlarm;
    public static boolean quickStopwatchEnabled;
    public static boolean altButtonLabels;
    public static boolean altScreenLockIcon;
    public static int splashIndex;
    public static int lastSplashIndex = -5;
    public static int pendingAction;
    public static boolean altStyle;
    public static boolean showMonthMarkers;
    public static boolean isPro;
    public static boolean hideButtons;
    public static int humidity;
    public static boolean batteryIndicatorEnabled;
    public static boolean use24Hour = true;
    public static boolean dateTextEnabled;
    public static int language;
    public static boolean darkDial;
    private static TextureRegion dialMarkings;
    public static int weatherMode;
    public static boolean simpleMode;
    public static boolean showSunset;
    public static boolean showMillis;
    private static TextureRegion dialNumerals;
    public static boolean showRunningStopwatch;
    private static TextureRegion weekdayDiscTop;
    public static boolean stopwatchBezel;
    public static boolean hideNumerals;
    private static TextureRegion extraDialLayer;
    private static boolean telemeterPopup;
    public static int dialogStep;
    public static boolean nightMode;
    public static boolean nightMode2;
    private static boolean showLogoMark;
    private static TextureRegion monthMarker;
    private static TextureRegion monthMarkerAlt;
    private static TextureRegion hand24h;
    private static BitmapFont digitalFont;
    public static long stopwatchStartMillis;
    private static TextureRegion hourHand;
    public static long stopwatchAccumulatedMillis;
    private static BitmapFont helpFontActive;
    private static BitmapFont helpFont;
    private static BitmapFont helpTitleFont;
    private static TextureRegion minuteHand;
    public static long countdownStartMillis;
    private static int settingsItemCount;
    private static Label alarmTimeLabel;
    private static Label countdownTimeLabel;
    private static float splashOffsetY;
    private static Preferences prefs;
    public static float[] zoneOffsets = {0.0F, 0.0F};
    public static int zoneIndex = 0;
    public static String[] cityNames = new String[2];
    public static String[] citySuffixes = new String[2];
    public static int cityIndex = 0;
    public static float[] cityLatitudes = new float[2];
    public static long weatherTimestamp = 0L;
    private static Color nightTint = Color.valueOf("00000000");
    private static Color shadowTint = Color.valueOf("00000000");
    public static boolean stopwatchRunning = false;
    public static float swFraction = 0.0F;
    public static float swSeconds = 0.0F;
    public static float swMinutes = 0.0F;
    public static float swHours = 0.0F;
    public static boolean countdownRunning = false;
    private static int countdownAlarmState = 0;
    public static boolean countdownOnce = false;
    public static int countdownSeconds = 300;
    public static float cdSeconds = 0.0F;
    public static float cdMinutes = 0.0F;
    public static float cdHours = 0.0F;
    public static long countdownRemaining = 0L;
    private static int alarmState = 0;
    public static boolean alarmEnabled = false;
    public static int alarmMinute = 0;
    public static int alarmHour = 12;
    public static int longAlarmMillis = 50000;
    public static int mode = 0;
    public static boolean quickAlarmOff = false;
    private static int dateMode = 0;
    private static int helpLevel = 0;
    public static int settingsReload = 0;
    private TextureRegion pieceThreeAltShade;
    private float discScale;
    private TextureRegion pieceFourAlt;
    private float ringScale;
    private boolean showWeekNumber;
    private TextureRegion pieceFiveAlt;
    private float glassScale;
    private int weekNumber;
    private TextureRegion weekdayDisc;
    private float pieceScale;
    private TextureRegion dateRing;
    private float pieceThreeScale;
    private TextureRegion tachymeterBezel;
    private float buttonScale;
    private boolean markersStale;
    private ScheduledExecutorService repeatExecutor;
    private TextureRegion telemeterBezel;
    private float smallHandSize;
    private boolean markersHidden;
    private Stage settingsStage;
    private TextureRegion compassRose;
    private float batteryHandScale;
    private TextureRegion rotatingBezel;
    private float markerScale;
    private TextureRegion modeHand;
    private float handWidth;
    boolean stopwatchTextDirty;
    private TextureRegion smallHand;
    private float handHeight;
    private InputMultiplexer mainInput;
    private TextureRegion secondHand;
    private float modeHandX;
    private InputMultiplexer settingsInput;
    private TextureRegion secondHandShadow;
    private float modeHandY;
    private TextureRegion buttonTopLeft;
    private float indicatorHandY;
    private TextureRegion buttonBottomLeft;
    private float subdialX;
    private long stopwatchElapsed;
    private TextureRegion buttonRight;
    private float subdialY;
    private long splitElapsed;
    private boolean helpLabelsDirty;
    private TextureRegion buttonRightAlt;
    private float timerBadgeX;
    private boolean helpRefreshPending;
    private TextureRegion fastRefreshDot;
    private float timerBadgeY;
    private TextureRegion batteryHand;
    private float pieceOneX;
    private boolean tachymeterSelected;
    private TextureRegion timerBadge;
    private float pieceOneY;
    private boolean compassRoseEnabled;
    private TextureRegion compassBadge;
    private float pieceTwoX;
    private TextureRegion proBadge;
    private float pieceTwoY;
    private Calendar displayCalendar;
    private TextureRegion helpBackground;
    private float pieceThreeX;
    private long alarmDelta;
    private TextureRegion legendLayer;
    private float pieceThreeY;
    private long alarmOffsetMillis;
    private TextureRegion legendLayerPro;
    private float pieceThreeAltX;
    private int currentSecond;
    private TextureRegion legendLayerSimple;
    private float pieceThreeAltY;
    private boolean firstUpdate;
    private TextureRegion screenLockIcon;
    private float pieceFourX;
    private float utcOffsetHours;
    private TextureRegion screenLockIconAlt;
    private float pieceFiveX;
    private float pieceFiveY;
    private long screenLockStart;
    private float buttonTopLeftX;
    private float buttonTopLeftY;
    private SpriteBatch batch;
    private float buttonBottomLeftX;
    private long lastUpdateMillis;
    private boolean resumed;
    private OrthographicCamera camera;
    private float buttonBottomLeftY;
    private TextureRegion overlayImage;
    private int splashSize;
    private float buttonRightX;
    private boolean showingSetTime;
    private int splashLandscapeHeight;
    private float buttonRightY;
    private boolean sunTimesAvailable;
    private long modeChangeTime;
    private long riseEpoch;
    private TextureRegion dialFace;
    private long setEpoch;
    boolean poseMode;

    @Override
    public void render() {
        Gdx.gl.glClearColor(0.0F, 0.0F, 0.0F, 1.0F);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
        camera.update();
        long frameStart = System.currentTimeMillis();
        // Work time of the previous frame, with its sleep taken out. Example at 40 fps: the last
        // frame spanned 31 ms, of which 20 ms were sleep, so frameDuration is 11 and this frame
        // sleeps 25 - 11 = 14 ms.
        frameDuration = frameStart - lastFrameTime - sleepMillis;
        lastFrameTime = frameStart;
        // Requests posted through the static pendingAction are handled once and cleared. Actions 1
        // and 2 reload one piece and restart the intro with that piece at 0.97, so it only slides
        // the last few hundredths. Any earlier piece still at or below 0.999 animates first, since
        // the intro advances one piece at a time.
        int action = pendingAction;
        if (action == 1) {
            pendingAction = 0;
            reloadFifthPiece();
            this.pieceFiveProgress = 0.97F;
            introAnimating = true;
        } else if (action == 2) {
            pendingAction = 0;
            reloadThirdPiece();
            this.pieceThreeProgress = 0.97F;
            introAnimating = true;
        } else if (action == 3) {
            pendingAction = 0;
            if (countdownAlarmState > 0) {
                resetCountdown(true);
            } else if (alarmState == 1) {
                stopAlarm(3, 20);
            }
        }
        // keep the frame rate by sleeping off the rest of the frame
        int sleep = 1000 / fps - (int) frameDuration;
        // sleepMillis must hold the sleep actually taken, because the next frame subtracts it.
        // When no sleep happens it is reset to 0 below. A value of 1000 or more only comes from a
        // negative frameDuration, as when the system clock steps back.
        sleepMillis = sleep;
        if (sleep > 0 && sleep < 1000) {
            try {
                Thread.sleep(sleep);
            } catch (InterruptedException e) {
                System.out.println(">---> CRONOSURF WAVE" + (isPro ? " PRO" : "") + ": Error in sleepTime logic");
                e.printStackTrace();
            }
        } else {
            sleepMillis = 0;
        }
        // long presses of the hardware keys
        if (this.pendingKey != '0') {
            long held = System.currentTimeMillis() - this.keyDownTime;
            char key = this.pendingKey;
            // With weather on, the time display active and no calendar view, D needs a 5 s hold to
            // force a weather request. In that state it never reaches the 1 s switch below.
            if (key == 'D' && weatherMode > 0 && WatchGame.mode == 0 && this.calendarMode == 0) {
                if (held > 5000L) {
                    requestWeather(true);
                    feedback(0, false);
                    this.pendingKey = 'L';
                }
            } else if (held > 1000L) {
                switch (key) {
                    case 'A':
                        if (WatchGame.mode != 0) {
                            returnToMain(10);
                        }
                        break;
                    case 'B':
                        // With quick alarm off enabled, a long B on the time display disarms the
                        // alarm. In simple mode away from the time display it switches auto-return
                        // off instead, and a later hold only reports that it is already off.
                        if (quickAlarmOff && WatchGame.mode == 0 && alarmEnabled) {
                            alarmEnabled = false;
                            feedback(0, true);
                            ring(1, false, true);
                        } else if (WatchGame.mode != 0 && simpleMode) {
                            String message;
                            if (this.autoReturnOff) {
                                // language 1 selects the German text, 2 the Spanish text and
                                // anything else English; the night mode messages use the same
                                // choice.
                                int lang = WatchGame.language;
                                message = lang != 1
                                        ? lang != 2 ? "Auto-Return already OFF"
                                        : "Regreso autom\u00e1tico\nya APAGADO" : "Auto-Return bereits AUS";
                            } else {
                                int lang = WatchGame.language;
                                message = lang != 1 ? lang != 2 ? "Auto-Return OFF" : "Regreso autom\u00e1tico\nAPAGADO"
                                        : "Auto-Return AUS";
                                this.autoReturnOff = true;
                                feedback(0, false);
                            }
                            platform().showMessage(message, false);
                        }
                        break;
                    case 'E':
                        // Without an exit dialog the app exits after 1 s from a java.util.Timer
                        // thread. Otherwise the dialog is shown and screenState goes to 0, the
                        // state in which the buttons are drawn.
                        if (!platform().hasExitDialog()) {
                            Timer timer = new Timer();
                            TimerTask exitTask = new TimerTask() {
                                @Override
                                public void run() {
                                    Gdx.app.exit();
                                }
                            };
                            timer.schedule(exitTask, 1000L);
                        } else {
                            this.screenState = 0;
                            platform().showDialog(false, 9919);
                        }
                        break;
                    case 'H':
                        overlayShown = true;
                        this.screenState = 0;
                        break;
                    case 'P':
                        this.screenState = 0;
                        // Pose mode fixes the hands at a set time and switches itself off after 60
                        // s, as checked below.
                        poseMode = true;
                        platform().showMessage("POSE MODE ENABLED", false);
                        poseStart = System.currentTimeMillis();
                        break;
                    case 'V':
                        // This hides the hour and minute hands; the per-second block shows them
                        // again after 3.5 s.
                        handsHiddenSince = System.currentTimeMillis();
                        handsHidden = true;
                        break;
                    case 'Z':
                        // A long Z cycles the date display 2, 1, 0, 2. Mode 2 drops the date ring
                        // and leaves only the plain date window.
                        if (--WatchGame.dateMode < 0) {
                            WatchGame.dateMode = 2;
                        }
                        updateDateMode();
                        this.screenState = 0;
                        break;
                    case 'M':
                        this.screenState = 0;
                        platform().openScreen(1);
                        break;
                    case 'N': {
                        // day -> night 1 -> night 2 -> day
                        if (nightMode) {
                            if (nightMode2) {
                                nightMode2 = false;
                            } else {
                                nightMode = false;
                            }
                        } else {
                            nightMode2 = true;
                            nightMode = true;
                        }
                        platform().updateNightMode(true);
                        applyNightColors();
                        int lang = WatchGame.language;
                        String message = lang != 1
                                ? lang != 2
                                ? nightMode2 ? "NIGHT MODE 2" : nightMode ? "NIGHT MODE 1" : "DAY MODE"
                                : nightMode2 ? "MODO NOCHE 2" : nightMode ? "MODO NOCHE 1" : "MODO DIA"
                                : nightMode2 ? "NACHTMODUS 2" : nightMode ? "NACHTMODUS 1" : "TAGMODUS";
                        platform().showMessage(message, false);
                        this.screenState = 0;
                        break;
                    }
                    case 'S': {
                        int activeMode = WatchGame.mode;
                        if (activeMode == 2 && !countdownRunning) {
                            feedback(0, true);
                            // The preset toggles between 300 and 600 s, and any other value
                            // becomes 300. The break skips the other S actions.
                            WatchGame.countdownSeconds = WatchGame.countdownSeconds == 300 ? 600 : 300;
                            countdownOnce = false;
                            resetCountdown(false);
                            break;
                        }
                        boolean pro = isPro;
                        // Pro only, and only with the stopwatch stopped at zero.
                        if (pro && activeMode == 1 && !stopwatchRunning && swFraction == 0.0F && WatchGame.swSeconds == 0.0F
                                && swMinutes == 0.0F) {
                            telemeterPopup ^= true;
                            platform().showMessage("Tachymeter/Telemeter pop-up \n"
                                    + (telemeterPopup ? "ENABLED" : "DISABLED"), true);
                        } else if (activeMode == 3 && this.setStep != 0) {
                            feedback(0, false);
                            alarmEnabled = true;
                            // Quick alarm presets alternate between now + 8 h and now + 2 min. The
                            // wrap below handles both: at 23:59, +2 min gives minute 61 and so
                            // 00:01; at 20:30, +8 h gives hour 28 and so 04:30.
                            if (alarmPresetToggle) {
                                alarmMinute = currentTime.get(Calendar.MINUTE);
                                alarmHour = currentTime.get(Calendar.HOUR_OF_DAY) + 8;
                            } else {
                                alarmMinute = currentTime.get(Calendar.MINUTE) + 2;
                                alarmHour = currentTime.get(Calendar.HOUR_OF_DAY);
                            }
                            alarmPresetToggle ^= true;
                            int minute = alarmMinute;
                            if (minute >= 60) {
                                alarmMinute = minute - 60;
                                alarmHour++;
                            }
                            int hour = alarmHour;
                            if (hour >= 24) {
                                alarmHour = hour - 24;
                            }
                        } else if (activeMode == 4 && !this.compassActive && pro) {
                            feedback(0, true);
                            zoneIndex = zoneIndex == 0 ? 1 : 0;
                            // At help level 2 the mode list shows the active zone, so it is
                            // refreshed at the end of the frame.
                            if (helpLevel == 2) {
                                helpRefreshPending = true;
                            }
                        } else if (activeMode == 0) {
                            int calMode = this.calendarMode;
                            if (calMode == 0) {
                                showWeekNumber = true;
                                // weekNumber -1 forces the week number to be computed and
                                // announced once in the hand-target step below.
                                weekNumber = -1;
                            } else if (calMode == 2 && !cityNames[0].isEmpty() && !cityNames[1].isEmpty()) {
                                if (++cityIndex > 1) {
                                    cityIndex = 0;
                                }
                                if (!currentCity.equals(cityNames[cityIndex])) {
                                    String[] names = cityNames;
                                    int index = cityIndex;
                                    currentCity = names[index];
                                    if (weatherMode == 1 || cityLatitudes[index] == 99.0F) {
                                        requestWeather(false);
                                    }
                                    riseEpoch = 0L;
                                    weatherTimestamp = 0L;
                                    refreshWeather();
                                }
                                feedback(0, false);
                                prefs.putInteger("ctyIdx", cityIndex);
                                prefs.flush();
                                platform().showMessage(cityNames[cityIndex] + citySuffixes[cityIndex], false);
                            }
                        }
                        break;
                    }
                    case 'T':
                        switchFace(true, true);
                        this.screenState = 0;
                        break;
                    // Long presses of 1 to 4 load presets 0 to 3, and long presses of 6 to 9 save
                    // into them.
                    case '1':
                        loadPreset(0);
                        break;
                    case '2':
                        loadPreset(1);
                        break;
                    case '3':
                        loadPreset(2);
                        break;
                    case '4':
                        loadPreset(3);
                        break;
                    case '6':
                        savePreset(0);
                        break;
                    case '7':
                        savePreset(1);
                        break;
                    case '8':
                        savePreset(2);
                        break;
                    case '9':
                        savePreset(3);
                        break;
                    default:
                        break;
                }
                this.pendingKey = 'L';
            }
            // holding C or D while setting starts auto-repeat
            if (held > 600L && (this.calendarMode == 1 || this.setStep != 0)) {
                char repeatKey = this.pendingKey;
                if (repeatKey == 'C') {
                    repeatExecutor = Executors.newScheduledThreadPool(1);
                    repeatExecutor.scheduleAtFixedRate(new KeyRepeatTask(0), 0L, 140L, TimeUnit.MILLISECONDS);
                    this.pendingKey = 'L';
                } else if (repeatKey == 'D') {
                    repeatExecutor = Executors.newScheduledThreadPool(1);
                    repeatExecutor.scheduleAtFixedRate(new KeyRepeatTask(1), 0L, 140L, TimeUnit.MILLISECONDS);
                    this.pendingKey = 'L';
                }
            }
        }
        this.batch.setProjectionMatrix(camera.combined);
        needsFastRefresh = false;
        // instance and currentTime are the same object, so in pose mode the set() calls change
        // currentTime itself.
        Calendar instance = Calendar.getInstance();
        currentTime = instance;
        if (poseMode) {
            // fixed time for product shots
            if (this.poseVariant) {
                instance.set(instance.get(Calendar.YEAR), currentTime.get(Calendar.MONTH),
                        currentTime.get(Calendar.DAY_OF_MONTH), 10, 12);
            } else {
                instance.set(instance.get(Calendar.YEAR), currentTime.get(Calendar.MONTH),
                        currentTime.get(Calendar.DAY_OF_MONTH), 9, 7);
            }
            if (System.currentTimeMillis() - poseStart > 60000L) {
                poseMode = false;
                platform().showMessage("POSE MODE DISABLED", false);
                feedback(1, false);
            }
        }
        int second = currentTime.get(Calendar.SECOND);
        currentSecond = second;
        float secondsValue;
        // With a sweeping second hand, 5 fps uses the exact millisecond fraction. At 40 fps the
        // fraction is cut to fifths of a second, so the hand still moves in 0.2 s steps: 437 ms
        // gives 0.4.
        if (sweepSeconds) {
            float whole;
            float fraction;
            if (fps == 5) {
                whole = second;
                fraction = currentTime.get(Calendar.MILLISECOND) / 1000.0F;
            } else {
                whole = second;
                fraction = (int) (currentTime.get(Calendar.MILLISECOND) / 1000.0F * 5.0F) / 5.0F;
            }
            secondsValue = whole + fraction;
        } else {
            secondsValue = second;
        }
        int tickSecond = currentSecond;
        if (tickSecond != lastSecond) {
            // once per second
            lastSecond = tickSecond;
            onSecondTick();
            // bezelState counts down 2, 1, 0 once per second; values of 3 and above are left as
            // they are, and 4 shows the rotating bezel.
            int bezel = this.bezelState;
            if (bezel > 0 && bezel < 3) {
                this.bezelState = bezel - 1;
            }
            long nowMillis = System.currentTimeMillis();
            // alarmState 3 clears once the second of the current minute, in ms, passes the ring
            // time. With longAlarmMillis at 50000 that is after second 50.
            if (alarmState == 3 && currentSecond * 1000 > (extendedAlarm ? longAlarmMillis : alarmDurationMillis)) {
                alarmState = 0;
            }
            // An idle set or calendar screen returns to the time display after 90 s.
            if ((this.setStep != 0 || this.calendarMode != 0) && nowMillis - this.lastSettingTouch > 90000L) {
                returnToMain(0);
                if (helpLevel != 0) {
                    helpLabelsDirty = true;
                }
            }
            // In simple mode the other modes return after 90 s idle, unless auto-return is off or
            // a screen timer is set.
            if (simpleMode && WatchGame.mode != 0 && !this.autoReturnOff && screenTimerMinutes == 0
                    && nowMillis - this.lastInteraction > 90000L) {
                returnToMain(10);
            }
            // The compass turns itself off after 5 min.
            if (this.compassActive && nowMillis - this.compassStart > 300000L) {
                this.compassActive = false;
                feedback(1, false);
            }
            if (helpLevel == 2) {
                refreshHelp();
            }
            boolean shown = dateTextVisible;
            boolean enabled = WatchGame.dateTextEnabled;
            // dateTextVisible follows dateTextEnabled only on the second tick that sees them
            // differ, so a change appears after about 2 s. The counter is reset only when the
            // switch happens.
            if (shown != enabled && ++dateTextDelay > 1) {
                dateTextDelay = 0;
                dateTextVisible = enabled;
            }
            if (sunTextPending) {
                sunTextPending = false;
                updateSunText();
            }
            // This runs before the month check below. After a month change the markers therefore
            // stay hidden for at least one second and are recomputed on a later tick, never while
            // the calendar scrolls. With a month offset, the month passed can run past 11 or below
            // 0.
            if (markersStale && !calendarScrolling) {
                markersStale = false;
                markersHidden = false;
                markerDays = computeMarkerDays(currentTime.get(Calendar.YEAR),
                        currentTime.get(Calendar.MONTH) + (this.calendarMode == 1 ? monthOffset : 0));
            }
            if (lastMonth != currentTime.get(Calendar.MONTH)) {
                lastMonth = currentTime.get(Calendar.MONTH);
                markersHidden = true;
                markersStale = true;
            }
            // The screen lock ends after 3 min. Here and below, keep-screen-on is only changed
            // when no screen timer is set.
            if (screenLockActive && nowMillis - screenLockStart > 180000L) {
                screenLockActive = false;
                if (screenTimerMinutes == 0) {
                    platform().setKeepScreenOn(false);
                }
            }
            if (handsHidden && nowMillis - handsHiddenSince > 3500L) {
                handsHidden = false;
            }
            // This runs once per minute. Weather mode 1 refreshes twice an hour, at weatherMinute
            // and weatherMinute + 30; 7 gives :07 and :37. A weatherMinute of 30 or more never
            // matches.
            if (currentTime.get(Calendar.MINUTE) != lastMinute) {
                int minute = lastMinute = currentTime.get(Calendar.MINUTE);
                if (weatherMode == 1 && minute % 30 == weatherMinute) {
                    requestWeather(false);
                }
            }
            boolean busy;
            // The screen is kept on while setting, in a calendar view or with the compass; the
            // platform is only called when this changes.
            if (this.setStep <= 0 && this.calendarMode == 0 && !this.compassActive) {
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
            // busyFrames and badgeDelay count down once per second; busyFrames above 0 holds the
            // 40 fps rate.
            int busyCount = this.busyFrames;
            if (busyCount > 0) {
                this.busyFrames = busyCount - 1;
            }
            int delay = this.badgeDelay;
            if (delay > 0) {
                this.badgeDelay = delay - 1;
            }
            // dialogStep 2 is handled once: it drops to 1 at once so it is not repeated, and the
            // platform is told 200 ms later on a Timer thread.
            if (dialogStep == 2) {
                dialogStep = 1;
                handleDialogStep();
                new Timer().schedule(new TimerTask() {
                    @Override
                    public void run() {
                        WatchGame.platform().finishDialogStep();
                    }
                }, 200L);
            }
            // In the free version a splash index of -1 is reported once. lastSplashIndex starts at
            // -5 so the first tick always sees a change.
            if (!isPro) {
                int index = splashIndex;
                if (index != lastSplashIndex) {
                    lastSplashIndex = index;
                    if (index == -1) {
                        platform().setSplashDone(true);
                    }
                }
            }
            // This lets the stopwatch text be rebuilt once per second.
            if (WatchGame.mode == 1 || stopwatchRunning) {
                stopwatchTextDirty = true;
            }
        }
        int dayOfYear = currentTime.get(Calendar.DAY_OF_YEAR);
        // This runs once per day. monthIndex counts months since January 2000, so March 2024 gives
        // 24 × 12 + 2 = 290. utcOffsetHours is minus the local offset in hours, so adding it to
        // local time gives UTC. In UTC+1 with DST it is -(3600000 + 3600000) / 3600000 = -2. Both
        // values refresh only when the day of year changes.
        if (dayOfYear != lastDayOfYear) {
            lastDayOfYear = dayOfYear;
            monthIndex = (currentTime.get(Calendar.YEAR) - 2000) * 12 + currentTime.get(Calendar.MONTH);
            this.utcOffsetHours = -(Calendar.getInstance().get(Calendar.ZONE_OFFSET)
                    + Calendar.getInstance().get(Calendar.DST_OFFSET)) / 3.6E06F;
        }
        if (this.calendarMode == 1) {
            if (displayCalendar == null) {
                displayCalendar = Calendar.getInstance();
            }
            // A lenient Calendar rolls the month count into years, so month 290 of 2000 is March
            // 2024.
            displayCalendar.set(2000, monthIndex + monthOffset, 1);
        }
        // The minute hand moves in 10 s steps: 12 min 37.4 s gives 12 + 30 / 60 = 12.5. hoursValue
        // is 0 to 24 here and is only reduced to the 12 h dial further down.
        float minutesValue = currentTime.get(Calendar.MINUTE) + (secondsValue - secondsValue % 10.0F) / 60.0F;
        float hoursValue = minutesValue / 60.0F + currentTime.get(Calendar.HOUR_OF_DAY);
        float indicatorDefault;
        long countdownElapsed;
        if (countdownRunning) {
            long nowMillis = System.currentTimeMillis();
            int seconds = WatchGame.countdownSeconds;
            indicatorDefault = 10.0F;
            long start = WatchGame.countdownStartMillis;
            // Remaining time subtracts both the time since start and countdownPausedMillis.
            // Example: 300 s set, 42 s since start and 0 paused gives 258000 ms. A single-run
            // countdown finishes at 0; a repeating one is reset 30 s past zero.
            long remaining = seconds * 1000 - (nowMillis - start + countdownPausedMillis);
            countdownRemaining = remaining;
            countdownElapsed = nowMillis - start;
            if (countdownOnce) {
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
        // State 2 is a ring request; it becomes 1 (ringing) so the sound starts only once.
        if (countdownAlarmState == 2) {
            countdownAlarmState = 1;
            ring(2, false, false);
        }
        if (alarmEnabled) {
            long delta = alarmDelta;
            // The alarm starts when alarmDelta lies between 0 and minus the ring time and the
            // alarm is not being set. State 2 becomes 1 in the same frame, so it rings once. A
            // ringing alarm stops when the second of the minute passes the ring time while still
            // below 58.
            if (delta <= 0L && delta > -alarmDurationMillis && alarmState == 0 && this.setStep == 0) {
                alarmState = 2;
            } else if (alarmState == 1 && secondsValue < 58.0F
                    && secondsValue * 1000.0F > (extendedAlarm ? longAlarmMillis : alarmDurationMillis)) {
                stopAlarm(0, 10);
            }
            if (alarmState == 2) {
                alarmState = 1;
                ring(1, false, true);
            }
        }
        // A mode change takes effect only 250 ms after modeChangeTime.
        if (targetMode != WatchGame.mode && System.currentTimeMillis() - this.modeChangeTime > 250L) {
            WatchGame.mode = targetMode;
            helpLabelsDirty = true;
        }
        int currentMode = WatchGame.mode;
        float subMinutesValue;
        float dayHoursValue;
        float indicatorValue;
        // Every path out of this block must assign subMinutesValue, dayHoursValue and
        // indicatorValue, the targets for the subdial minutes, the 24 h hand and the indicator
        // hand.
        values: {
            if (currentMode != 0) {
                if (currentMode == 1) {
                    // stopwatch
                    if (stopwatchRunning) {
                        // A negative value means the clock stepped back before the start time, so
                        // the stopwatch is reset.
                        long sinceStart = currentTime.getTimeInMillis() - stopwatchStartMillis;
                        if (sinceStart < 0L) {
                            resetStopwatch(true);
                        } else {
                            long total = sinceStart + stopwatchAccumulatedMillis;
                            stopwatchElapsed = total;
                            // Under 5 min the indicator shows twentieths of a second and the frame
                            // rate stays high. 437 ms rounds to 9, and 975 to 999 ms round to 20,
                            // which is the same angle as 0 at 18° per step. After 5 min the
                            // seconds follow the sweep setting and the indicator rests at 0.
                            if (total < 300000L) {
                                needsFastRefresh = true;
                                WatchGame.swSeconds = total % 60000L / 1000.0F;
                                swFraction = Math.round(total % 1000L / 50.0F);
                            } else {
                                if (sweepSeconds) {
                                    if (fps == 5) {
                                        WatchGame.swSeconds = total % 60000L / 1000.0F;
                                    } else {
                                        WatchGame.swSeconds = (int) (total % 60000L / 1000.0F * 5.0F) / 5.0F;
                                    }
                                } else {
                                    WatchGame.swSeconds = (float) Math.floor(total % 60000L / 1000.0F);
                                }
                                swFraction = 0.0F;
                            }
                            // Minutes are taken within the hour in 10 s steps, hours within 12 h.
                            // Example: 3725400 ms is 1 h 2 min 5.4 s, giving minutes 2 + 0 / 60 =
                            // 2 and hours 1 + 2 / 60.
                            float wholeMinutes = (float) Math.floor(stopwatchElapsed / 1000.0 % 3600.0 / 60.0);
                            float seconds = WatchGame.swSeconds;
                            swMinutes = wholeMinutes + (seconds - seconds % 10.0F) / 60.0F;
                            swHours = (float) Math.floor(stopwatchElapsed / 1000.0 % 43200.0 / 3600.0) + swMinutes / 60.0F;
                        }
                    } else {
                        // When stopped, the seconds are cut to fifths unless the hand sweeps. The
                        // indicator is continuous with millisecond display under 1 h, otherwise it
                        // shows whole twentieths.
                        if (!sweepSeconds) {
                            WatchGame.swSeconds = (int) (stopwatchAccumulatedMillis % 60000L / 1000.0F * 5.0F) / 5.0F;
                        }
                        long elapsed;
                        float fraction;
                        if (showMillis && (elapsed = stopwatchElapsed) < 3600000L) {
                            fraction = elapsed % 1000L / 50.0F;
                        } else {
                            fraction = Math.round(stopwatchElapsed % 1000L / 50.0F);
                        }
                        swFraction = fraction;
                    }
                    float fraction;
                    float seconds;
                    float minutes;
                    float hours;
                    // While a split is held, the hands show the frozen split values; the live
                    // statics keep counting.
                    if (splitActive) {
                        fraction = splitFraction;
                        seconds = splitSeconds;
                        minutes = splitMinutes;
                        hours = splitHours;
                    } else {
                        fraction = swFraction;
                        seconds = WatchGame.swSeconds;
                        minutes = swMinutes;
                        hours = swHours;
                    }
                    // In stopwatch mode the subdial minutes and the 24 h hand keep showing the
                    // time of day.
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
                            // Seconds move smoothly, with the high frame rate, during the last 5
                            // min and the first minute. Otherwise they follow the sweep setting;
                            // without sweep they round up, so 4.2 s left shows 5.
                            if (remaining >= 300000L && countdownElapsed >= 60000L) {
                                if (sweepSeconds) {
                                    if (fps == 5) {
                                        WatchGame.cdSeconds = (int) remaining % 60000 / 1000.0F;
                                    } else {
                                        WatchGame.cdSeconds = (int) ((int) remaining % 60000 / 1000.0F * 5.0F) / 5.0F;
                                    }
                                } else {
                                    WatchGame.cdSeconds = (int) Math.ceil(remaining % 60000L / 1000.0F);
                                }
                            } else {
                                needsFastRefresh = true;
                                WatchGame.cdSeconds = (int) remaining % 60000 / 1000.0F;
                            }
                            // Example: 754300 ms left gives minutes 12 + 30 / 60 = 12.5 (34.3 s)
                            // and hours 0.2095.
                            float wholeMinutes = (int) Math.floor(countdownRemaining / 1000.0F % 3600.0F / 60.0F);
                            float seconds = WatchGame.cdSeconds;
                            WatchGame.cdMinutes = wholeMinutes + (seconds - seconds % 10.0F) / 60.0F;
                            cdHours = (int) countdownRemaining / 1000.0F / 3600.0F;
                        } else {
                            cdHours = 0.0F;
                            WatchGame.cdMinutes = 0.0F;
                            WatchGame.cdSeconds = 0.0F;
                        }
                    }
                    secondsValue = WatchGame.cdSeconds;
                    float minutes = WatchGame.cdMinutes;
                    float hours = cdHours;
                    // Indicator 4 marks a single-run countdown and 6 a repeating one.
                    if (countdownOnce) {
                        indicatorValue = 4.0F;
                    } else {
                        indicatorValue = 6.0F;
                    }
                    // nudgeFrame indexes nudgeCurve and falls by 0.7 per frame below. It bumps the
                    // hand being set: step 1 moves hours (×0.04), step 2 minutes and step 3
                    // seconds (×0.2).
                    float nudge = nudgeFrame;
                    if (nudge > 0.0F && !countdownRunning) {
                        int step = this.setStep;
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
                // Modes above 4 show the plain time with the indicator at 0; modes 0, 3 and 4
                // continue below.
                if (currentMode != 3 && currentMode != 4) {
                    subMinutesValue = minutesValue;
                    dayHoursValue = hoursValue;
                    indicatorValue = 0.0F;
                    break values;
                }
            }
            int calMode = this.calendarMode;
            float minutesTarget;
            float hoursTarget;
            if (calMode == 1) {
                Calendar monthEnd = Calendar.getInstance();
                // Day 0 of the next month is the last day of the shown month.
                monthEnd.set(displayCalendar.get(Calendar.YEAR), displayCalendar.get(Calendar.MONTH) + 1, 0);
                // The second hand shows the days left in the shown month. The current month counts
                // from today plus dayFraction, which at this point still holds the previous
                // frame's value. Other months count from the 1st. Example: a 31-day month on the
                // 10th at noon gives (31 - 10) × 1.7134 = 35.98.
                secondsValue = (monthEnd.get(Calendar.DAY_OF_MONTH)
                        - (monthOffset == 0 ? currentTime.get(Calendar.DAY_OF_MONTH) + dayFraction : 1.0F)) * 1.7134F;
                if (secondsValue < 0.0F) {
                    secondsValue += 60.0F;
                }
                // The minute hand points to the month in hour positions, January at 5 and December
                // at 60. The hour hand points to the last digit of the year, and the indicator to
                // the decade: 2024 gives 24 / 10, cut to 2, so 4.
                float monthMinutes = (displayCalendar.get(Calendar.MONTH) + 1) * 5;
                float yearHours = displayCalendar.get(Calendar.YEAR) % 10;
                indicatorDefault = (int) ((displayCalendar.get(Calendar.YEAR) - 1900) % 100 / 10.0F) * 2;
                hoursTarget = yearHours;
                minutesTarget = monthMinutes;
            } else if (calMode != 2) {
                float indicator = alarmEnabled ? 16.0F : 14.0F;
                minutesTarget = minutesValue;
                indicatorDefault = indicator;
                hoursTarget = hoursValue;
            } else {
                float eventMinutes;
                float eventHours;
                // A latitude of 99 or a missing rise time leaves the hands parked at 9:45 with the
                // second hand at 45. Otherwise the second hand shows the hours until sunrise or
                // sunset when that is within 0 to 24 h; the negated tests also send NaN to 45.
                if (cityLatitudes[cityIndex] != 99.0F && riseEpoch != 0L) {
                    float minutes = displayCalendar.get(Calendar.MINUTE) + displayCalendar.get(Calendar.SECOND) / 60.0F;
                    float hours = displayCalendar.get(Calendar.HOUR) + minutes / 60.0F;
                    float hoursUntil = ((showingSetTime ? setEpoch : riseEpoch) - System.currentTimeMillis() / 1000L) / 3600.0F;
                    eventMinutes = minutes;
                    secondsValue = !(hoursUntil >= 0.0F) || !(hoursUntil < 24.0F) ? 45.0F : hoursUntil;
                    eventHours = hours;
                } else {
                    displayCalendar = Calendar.getInstance();
                    eventMinutes = 45.0F;
                    eventHours = 9.0F;
                    secondsValue = 45.0F;
                }
                // Indicator 0 marks sunrise; for sunset indicatorDefault keeps its earlier value.
                if (!showingSetTime) {
                    indicatorDefault = 0.0F;
                }
                hoursTarget = eventHours;
                minutesTarget = eventMinutes;
            }
            int activeMode = WatchGame.mode;
            if (activeMode != 4 && activeMode != 0) {
                if (activeMode == 3) {
                    // alarm setting
                    float hours = alarmHour;
                    int minute = alarmMinute;
                    float alarmHours = hours + minute / 60.0F;
                    float alarmMinutes = minute;
                    float nudge = nudgeFrame;
                    if (nudge > 0.0F) {
                        int step = this.setStep;
                        if (step != 1) {
                            if (step == 2) {
                                alarmMinutes += nudgeCurve[(int) nudge] * 0.2F;
                            }
                        } else {
                            alarmHours += nudgeCurve[(int) nudge] * 0.04F;
                        }
                    }
                    float offsetHours = alarmOffsetMillis / 3.6E06F;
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
                float utcOffset = this.utcOffsetHours;
                float zoneOffset = zoneOffsets[zoneIndex];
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
                float nudge = nudgeFrame;
                if (nudge > 0.0F) {
                    int step = this.setStep;
                    if (step != 1) {
                        if (step == 2) {
                            subMinutesValue += nudgeCurve[(int) nudge] * 0.2F;
                        }
                    } else {
                        zoneHours += nudgeCurve[(int) nudge] * 0.04F;
                    }
                }
                // In zone mode the main hands show the zone and the subdials the local time. While
                // setting, the second hand shows the zone offset, with negatives moved up by 60.
                if (activeMode == 4) {
                    if (this.setStep != 0) {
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
                    // On the time display the subdials show the second zone; in calendar views
                    // they go back to local time.
                    if (this.calendarMode == 0) {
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
        // The dial covers 12 h; exactly 12.0 is kept, which is the same angle as 0.
        if (hoursValue > 12.0F) {
            hoursValue %= 12.0F;
        }
        if (this.compassActive) {
            // The azimuth in degrees, plus 90 per rotation step, is turned into minute units of 6°
            // each. One wrap is enough while the sum stays between -360 and 720. Example: azimuth
            // 90 with no rotation gives heading 15, so the minute hand sits at 45 and the hour
            // hand at 3. A compassHold of 400 makes the second hand follow the heading; any other
            // value holds it at shownMinutes plus that offset.
            float heading = (Gdx.input.getAzimuth() + screenRotation * 90) / 6.0F;
            if (heading < 0.0F) {
                heading += 60.0F;
            } else if (heading > 60.0F) {
                heading -= 60.0F;
            }
            float hold = this.compassHold;
            float secondsTarget = hold == 400.0F ? 60.0F - heading : (shownMinutes + hold) % 60.0F;
            hoursValue = 6.0F - heading / 5.0F;
            secondsValue = secondsTarget;
            minutesValue = 60.0F - heading;
        } else if (WatchGame.mode == 0) {
            if (showBatteryReading) {
                // The second hand shows the battery level, with 100 % at 50 s.
                secondsValue = batteryLevel / 2.0F;
                if (weatherMode == 1 && minutesValue > 16.5F && minutesValue < 20.25F) {
                    minutesValue = 15.0F;
                }
            } else if (showWeekNumber) {
                if (weekNumber == -1) {
                    int numbering = weekNumbering;
                    // weekNumbering 1 uses UK week rules, 2 uses US rules, and anything else the
                    // default locale. The number is computed once per request and shown as a
                    // message.
                    weekNumber = (numbering != 1 ? numbering != 2 ? Calendar.getInstance() : Calendar.getInstance(Locale.US)
                            : Calendar.getInstance(Locale.UK)).get(Calendar.WEEK_OF_YEAR);
                    platform().showMessage("Week " + weekNumber + " (" + weekSystemNames[weekNumbering] + ")", false);
                }
                minutesValue = weekNumber;
            }
        }
        // This picks the source for the date ring. Pose mode uses the fixed time; other months and
        // the sun view use the browsed calendar. Zone mode shifts by the zone offset and alarm
        // mode by the alarm offset. In pose mode this object is currentTime itself, so the zone
        // shift changes currentTime too.
        Calendar calendar = poseMode ? currentTime : Calendar.getInstance();
        int calMode = this.calendarMode;
        if (calMode == 1 && monthOffset != 0 || calMode == 2) {
            calendar = displayCalendar;
        } else {
            int activeMode = WatchGame.mode;
            if (activeMode == 4) {
                calendar.add(Calendar.MINUTE, (int) ((this.utcOffsetHours + zoneOffsets[zoneIndex]) * 60.0F));
            } else if (activeMode == 3) {
                calendar.add(Calendar.MILLISECOND, (int) alarmOffsetMillis);
            }
        }
        if (this.calendarMode == 1 && monthOffset != 0) {
            dayFraction = 0.0F;
        } else {
            // dayFraction runs from -0.5 at midnight to just under 0.5, with 0 at noon. The date
            // ring target is day - 1 plus that. The 1st at 06:00 gives -0.25, which is moved up by
            // 35 to 34.75. The ring has 35 positions of 360 / 35 = 10.285714° each.
            dayFraction = (calendar.get(Calendar.HOUR_OF_DAY) + calendar.get(Calendar.MINUTE) / 60.0F - 12.0F) / 24.0F;
        }
        // While the month calendar scrolls, the date and weekday targets stay where they are.
        if (!calendarScrolling || this.calendarMode != 1) {
            if (WatchGame.dateMode != 2) {
                float date = calendar.get(Calendar.DAY_OF_MONTH) - 1 + dayFraction;
                dateTarget = date;
                if (date < 0.0F) {
                    dateTarget = date + 35.0F;
                }
            }
            if (WatchGame.dateMode == 0) {
                Calendar firstOfMonth = Calendar.getInstance();
                firstOfMonth.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), 1);
                // For the first of the month this gives Monday 1 up to Sunday 7. The weekday
                // target is then 0 for Monday. Example: a month starting on Wednesday, on the 10th
                // at noon, gives (2 + 9) % 7 = 4, which is Friday.
                int weekday = firstOfMonth.get(Calendar.DAY_OF_WEEK) - 1;
                if (weekday == 0) {
                    weekday = 7;
                }
                if (!markersHidden) {
                    weekdayTarget = (weekday - 1 + dateTarget) % 7.0F;
                }
            }
        }
        // A ringing countdown or alarm takes over the indicator (5 or 15) and ends pose mode. It
        // keeps 40 fps until 0.5 s past the ring time.
        if (countdownAlarmState == 1) {
            if (countdownRemaining > -500L) {
                needsFastRefresh = true;
            }
            if (poseMode) {
                poseMode = false;
            }
            indicatorValue = 5.0F;
        } else if (alarmState == 1) {
            if (alarmDelta > -500L) {
                needsFastRefresh = true;
            }
            if (poseMode) {
                poseMode = false;
            }
            indicatorValue = 15.0F;
        }
        float nudge = nudgeFrame;
        if (nudge > 0.0F) {
            needsFastRefresh = true;
            // Each frame moves one step back along nudgeCurve.
            nudgeFrame = nudge - 0.7F;
        }
        // move the shown hands towards their targets
        if (firstUpdate) {
            // The first frame snaps every hand to its target. After that, each hand eases toward
            // its target while it is farther away than its threshold, which keeps 40 fps, and
            // snaps once within it. The last argument of approach matches that scale's full turn:
            // 5 modes, 24 h, 60 min, 12 h, 240, 20, 35 and 7.
            firstUpdate = false;
            this.shownMode = targetMode;
            shown24Hour = dayHoursValue;
            shownSubMinutes = subMinutesValue;
            shownHours = hoursValue;
            shownMinutes = minutesValue;
            shownSeconds = secondsValue;
            shownIndicator = indicatorValue;
        } else {
            if (Math.abs(targetMode - this.shownMode) >= 0.1F) {
                needsFastRefresh = true;
                float current = this.shownMode;
                this.shownMode = current + Easing.approach(current, targetMode, 0.1F, 5);
            } else {
                this.shownMode = targetMode;
            }
            if (Math.abs(dayHoursValue - shown24Hour) >= 0.2F) {
                needsFastRefresh = true;
                float current = shown24Hour;
                shown24Hour = current + Easing.approach(current, dayHoursValue, 0.2F, 24);
            } else {
                shown24Hour = dayHoursValue;
            }
            if (Math.abs(subMinutesValue - shownSubMinutes) >= 1.0F) {
                needsFastRefresh = true;
                float current = shownSubMinutes;
                shownSubMinutes = current + Easing.approach(current, subMinutesValue, 1.0F, 60);
            } else {
                shownSubMinutes = subMinutesValue;
            }
            // The compass steps the hour and minute hands with compassStep and skips the
            // threshold; compassActive keeps the frame rate high instead.
            if (this.compassActive) {
                float current = shownHours;
                shownHours = current + compassStep(current, hoursValue, 12);
            } else if (Math.abs(hoursValue - shownHours) >= 0.2F) {
                needsFastRefresh = true;
                float current = shownHours;
                shownHours = current + Easing.approach(current, hoursValue, 0.2F, 12);
            } else {
                shownHours = hoursValue;
            }
            if (this.compassActive) {
                float current = shownMinutes;
                shownMinutes = current + compassStep(current, minutesValue, 60);
            } else if (Math.abs(minutesValue - shownMinutes) >= 1.0F) {
                needsFastRefresh = true;
                float current = shownMinutes;
                shownMinutes = current + Easing.approach(current, minutesValue, 1.0F, 60);
            } else {
                shownMinutes = minutesValue;
            }
            if (this.compassActive && this.compassHold == 400.0F) {
                float current = shownSeconds;
                shownSeconds = current + compassStep(current, secondsValue, 60);
            } else if (Math.abs(secondsValue - shownSeconds) > 1.0F) {
                needsFastRefresh = true;
                float current = shownSeconds;
                shownSeconds = current + Easing.approach(current, secondsValue, 1.0F, 60);
            } else {
                shownSeconds = secondsValue;
            }
            if (batteryIndicatorEnabled) {
                if (Math.abs(batteryLevel - shownBatteryLevel) > 1.0F) {
                    needsFastRefresh = true;
                    float current = shownBatteryLevel;
                    shownBatteryLevel = current + Easing.approach(current, batteryLevel, 1.0F, 240);
                } else {
                    shownBatteryLevel = batteryLevel;
                }
            }
            if (Math.abs(indicatorValue - shownIndicator) > 1.0F) {
                needsFastRefresh = true;
                float current = shownIndicator;
                shownIndicator = current + Easing.approach(current, indicatorValue, 1.0F, 20);
            } else {
                shownIndicator = indicatorValue;
            }
            if (WatchGame.dateMode != 2) {
                if (Math.abs(dateTarget - shownDate) >= 0.15F) {
                    needsFastRefresh = true;
                    float current = shownDate;
                    shownDate = current + Easing.approach(current, dateTarget, 0.15F, 35);
                } else {
                    shownDate = dateTarget;
                }
            }
            if (WatchGame.dateMode == 0) {
                if (Math.abs(weekdayTarget - shownWeekday) >= 0.15F) {
                    needsFastRefresh = true;
                    float current = shownWeekday;
                    shownWeekday = current + Easing.approach(current, weekdayTarget, 0.15F, 7);
                } else {
                    shownWeekday = weekdayTarget;
                }
            }
        }
        this.batch.begin();
        if (!simpleMode) {
            if (altStyle) {
                // Each piece sits at the centre at progress 0 and at its full offset at progress
                // 1, so the intro slides the pieces outward.
                batch.draw(pieceOneAlt, -pieceOrigin.a + pieceOneX * this.pieceOneProgress,
                        -pieceOrigin.b + pieceOneY * this.pieceOneProgress, pieceOrigin.a, pieceOrigin.b,
                        this.pieceSize, this.pieceSize, pieceScale, pieceScale, 0.0F);
                batch.draw(pieceTwoAlt, -pieceOrigin.a + pieceTwoX * this.pieceTwoProgress,
                        -pieceOrigin.b + pieceTwoY * this.pieceTwoProgress, pieceOrigin.a, pieceOrigin.b,
                        this.pieceSize, this.pieceSize, pieceScale, pieceScale, 0.0F);
                batch.draw(pieceThreeAlt, -pieceOrigin.a + pieceThreeAltX * this.pieceThreeProgress,
                        -pieceOrigin.b + pieceThreeAltY * this.pieceThreeProgress, pieceOrigin.a, pieceOrigin.b,
                        this.pieceSize, this.pieceSize, pieceThreeScale, pieceThreeScale, 0.0F);
                batch.draw(pieceFourAlt, -pieceOrigin.a + pieceFourX * this.pieceFourProgress, -pieceOrigin.b,
                        pieceOrigin.a, pieceOrigin.b, this.pieceSize, this.pieceSize, pieceScale, pieceScale, 0.0F);
                batch.draw(pieceFiveAlt, -pieceOrigin.a + pieceFiveX * this.pieceFiveProgress * 0.97F,
                        -pieceOrigin.b + pieceFiveY * this.pieceFiveProgress * 0.97F, pieceOrigin.a, pieceOrigin.b,
                        this.pieceSize, this.pieceSize, pieceScale, pieceScale, 0.0F);
            } else {
                // The default style draws pieceOne twice, rotated -30° and 30°.
                batch.draw(pieceOne, -pieceOrigin.a + pieceOneX * this.pieceOneProgress,
                        -pieceOrigin.b + pieceOneY * this.pieceOneProgress, pieceOrigin.a, pieceOrigin.b,
                        this.pieceSize, this.pieceSize, pieceScale, pieceScale, -30.0F);
                batch.draw(pieceOne, -pieceOrigin.a + pieceTwoX * this.pieceTwoProgress,
                        -pieceOrigin.b + pieceTwoY * this.pieceTwoProgress, pieceOrigin.a, pieceOrigin.b,
                        this.pieceSize, this.pieceSize, pieceScale, pieceScale, 30.0F);
                batch.draw(pieceThree, -pieceOrigin.a + pieceThreeX * this.pieceThreeProgress,
                        -pieceOrigin.b + pieceThreeY * this.pieceThreeProgress, pieceOrigin.a, pieceOrigin.b,
                        this.pieceSize, this.pieceSize, pieceThreeScale, pieceThreeScale, 35.0F);
                batch.draw(pieceFour, -pieceOrigin.a + pieceFourX * this.pieceFourProgress, -pieceOrigin.b,
                        pieceOrigin.a, pieceOrigin.b, this.pieceSize, this.pieceSize, pieceScale, pieceScale, 0.0F);
                batch.draw(this.pieceFive, -pieceOrigin.a + pieceFiveX * this.pieceFiveProgress,
                        -pieceOrigin.b + pieceFiveY * this.pieceFiveProgress, pieceOrigin.a, pieceOrigin.b,
                        this.pieceSize, this.pieceSize, pieceScale, pieceScale, -30.0F);
            }
        }
        if (!darkDial && !nightMode) {
            if (altStyle) {
                batch.draw(dialFaceAlt, -faceOrigin.a, -faceOrigin.b, faceOrigin.a, faceOrigin.b, this.faceSize,
                        this.faceSize, this.faceRegionScale, this.faceRegionScale, 0.0F);
            } else {
                batch.draw(dialFace, -faceOrigin.a, -faceOrigin.b, faceOrigin.a, faceOrigin.b, this.faceSize,
                        this.faceSize, this.faceRegionScale, this.faceRegionScale, 0.0F);
            }
        } else {
            batch.draw(dialFaceDark, -faceOrigin.a, -faceOrigin.b, faceOrigin.a, faceOrigin.b, this.faceSize,
                    this.faceSize, this.faceRegionScale, this.faceRegionScale, 0.0F);
        }
        if (!nightMode) {
            batch.draw(WatchGame.dialMarkings, -faceOrigin.a, -faceOrigin.b, faceOrigin.a, faceOrigin.b, this.faceSize,
                    this.faceSize, dialScale, dialScale, 0.0F);
            if (!hideNumerals) {
                batch.draw(WatchGame.dialNumerals, -faceOrigin.a, -faceOrigin.b, faceOrigin.a, faceOrigin.b,
                        this.faceSize, this.faceSize, dialScale, dialScale, 0.0F);
            }
            if (compassAvailable) {
                batch.draw(compassBadge, -dialScale * 140.0F, dialScale * 36.0F, dialScale * 7.5F, dialScale * 7.5F);
            }
            if (isPro) {
                batch.draw(proBadge, -dialScale * 82.8F, dialScale * 79.6F, dialScale * 12.0F, dialScale * 12.0F);
            }
            if (showLogoMark) {
                batch.draw(logoMark, -faceOrigin.a, -faceOrigin.b, faceOrigin.a, faceOrigin.b, this.faceSize,
                        this.faceSize, dialScale, dialScale, 0.0F);
            }
        }
        // nightTint stays on the batch up to the colour reset below. In day mode that still covers
        // the top layer, the weekday disc and the timer badge.
        this.batch.setColor(WatchGame.nightTint);
        if (nightMode) {
            batch.draw(WatchGame.dialMarkings, -faceOrigin.a, -faceOrigin.b, faceOrigin.a, faceOrigin.b, this.faceSize,
                    this.faceSize, dialScale, dialScale, 0.0F);
            if (!hideNumerals) {
                batch.draw(WatchGame.dialNumerals, -faceOrigin.a, -faceOrigin.b, faceOrigin.a, faceOrigin.b,
                        this.faceSize, this.faceSize, dialScale, dialScale, 0.0F);
            }
            if (compassAvailable) {
                batch.draw(compassBadge, -dialScale * 140.0F, dialScale * 36.0F, dialScale * 7.5F, dialScale * 7.5F);
            }
            if (isPro) {
                batch.draw(proBadge, -dialScale * 82.8F, dialScale * 79.6F, dialScale * 12.0F, dialScale * 12.0F);
            }
            if (showLogoMark) {
                batch.draw(logoMark, -faceOrigin.a, -faceOrigin.b, faceOrigin.a, faceOrigin.b, this.faceSize,
                        this.faceSize, dialScale, dialScale, 0.0F);
            }
        }
        batch.draw(dialTopLayer, -faceOrigin.a, -faceOrigin.b, faceOrigin.a, faceOrigin.b, this.faceSize, this.faceSize,
                dialScale, dialScale, 0.0F);
        if (WatchGame.dateMode == 0 && (WatchGame.mode != 1 || !stopwatchBezel)) {
            batch.draw(weekdayDisc, -faceOrigin.a, -faceOrigin.b, faceOrigin.a, faceOrigin.b, this.faceSize,
                    this.faceSize, discScale, discScale, shownWeekday * 10.285714F);
        }
        if (screenTimerMinutes > 0 && this.badgeDelay == 0) {
            batch.draw(timerBadge, timerBadgeX, timerBadgeY, 0.0F, 0.0F, this.timerBadgeSize, this.timerBadgeSize,
                    dialScale, dialScale, 0.0F);
        }
        if (!simpleMode) {
            // This blend multiplies what lies beneath by one minus the shade colour, which darkens
            // it. The standard alpha blend must be restored afterwards, since the batch keeps the
            // blend for every later draw.
            this.batch.setBlendFunction(GL20.GL_ZERO, GL20.GL_ONE_MINUS_SRC_COLOR);
            this.batch.setColor(shadowTint);
            if (altStyle) {
                batch.draw(pieceThreeAltShade, -pieceOrigin.a + pieceThreeAltX * this.pieceThreeProgress,
                        -pieceOrigin.b + pieceThreeAltY * this.pieceThreeProgress, pieceOrigin.a, pieceOrigin.b,
                        this.pieceSize, this.pieceSize, pieceThreeScale, pieceThreeScale, 0.0F);
            } else {
                batch.draw(pieceThreeShade, -pieceOrigin.a + pieceThreeX * this.pieceThreeProgress,
                        -pieceOrigin.b + pieceThreeY * this.pieceThreeProgress, pieceOrigin.a, pieceOrigin.b,
                        this.pieceSize, this.pieceSize, pieceThreeScale, pieceThreeScale, 35.0F);
            }
            this.batch.setBlendFunction(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA);
        }
        if (!nightMode2) {
            this.batch.setColor(Color.WHITE);
        } else {
            this.batch.setColor(WatchGame.nightTint);
        }
        // fps here is the previous frame's choice, so the dot shows while the high rate is on.
        if (fps == 40) {
            batch.draw(fastRefreshDot, dialScale * 86.0F, -dialScale * 234.6F, dialScale * 6.0F, dialScale * 6.0F);
        }
        int shownDateMode = WatchGame.dateMode;
        // Ring priority is the stopwatch bezel, then the compass rose, then the rotating bezel,
        // then the weekday disc and date ring. Date mode 2 shows only the window.
        if (shownDateMode != 2) {
            if (WatchGame.mode == 1 && stopwatchBezel && shownDateMode == 0) {
                batch.draw(tachymeterSelected ? tachymeterBezel : telemeterBezel, -faceOrigin.a, -faceOrigin.b,
                        faceOrigin.a, faceOrigin.b, this.faceSize, this.faceSize, ringScale, ringScale, 0.0F);
            } else if (this.compassActive && compassRoseEnabled && shownDateMode == 0) {
                batch.draw(compassRose, -faceOrigin.a, -faceOrigin.b, faceOrigin.a, faceOrigin.b, this.faceSize,
                        this.faceSize, ringScale, ringScale, -shownMinutes * 6.0F);
            } else if (this.bezelState == 4 && shownDateMode == 0) {
                // The pro stopwatch turns the bezel with the seconds; it sits at 0° at 15 s.
                batch.draw(rotatingBezel, -faceOrigin.a, -faceOrigin.b, faceOrigin.a, faceOrigin.b, this.faceSize,
                        this.faceSize, ringScale, ringScale,
                        WatchGame.mode == 1 && isPro ? (-shownSeconds + 15.0F) * 6.0F : 0.0F);
            } else {
                if (shownDateMode == 0) {
                    batch.draw(WatchGame.weekdayDiscTop, -faceOrigin.a, -faceOrigin.b, faceOrigin.a, faceOrigin.b,
                            this.faceSize, this.faceSize, discScale, discScale, shownWeekday * 10.285714F);
                }
                batch.draw(dateRing, -faceOrigin.a, -faceOrigin.b, faceOrigin.a, faceOrigin.b, this.faceSize,
                        this.faceSize, ringScale, ringScale, shownDate * 10.285714F);
                if (showMonthMarkers && !markersHidden) {
                    // There are up to four month markers and -1 marks an unused slot. Each is
                    // angled relative to the date ring.
                    for (int marker = 0; marker < 4; marker++) {
                        if (markerDays[marker] != -1) {
                            batch.draw(marker < 2 ? monthMarker : monthMarkerAlt, -markerOrigin.a, markerOrigin.b,
                                    markerOrigin.a, -markerOrigin.b, smallHandSize, smallHandSize, markerScale,
                                    markerScale, (shownDate - markerDays[marker]) * 10.285714F);
                        }
                    }
                }
                if (WatchGame.dateMode == 1) {
                    batch.draw(dateWindow, -faceOrigin.a, -faceOrigin.b, faceOrigin.a, faceOrigin.b, this.faceSize,
                            this.faceSize, this.faceRegionScale * 1.17F, this.faceRegionScale * 1.17F, 0.0F);
                }
            }
        } else {
            batch.draw(dateWindow, -faceOrigin.a, -faceOrigin.b, faceOrigin.a, faceOrigin.b, this.faceSize,
                    this.faceSize, this.faceRegionScale * 1.07F, this.faceRegionScale * 1.07F, 0.0F);
        }
        int textMode = WatchGame.mode;
        leftText: {
            if (textMode == 1 && showMillis) {
                long elapsed = stopwatchElapsed;
                // Milliseconds show under 15 min. Beyond that the text is rebuilt only when
                // flagged, once per second.
                if (elapsed < 900000L) {
                    String text = String.format(Locale.US, " %03d", Long.valueOf((splitActive ? splitElapsed : elapsed) % 1000L));
                    WatchGame.digitalFont.draw(batch, text, -180.0F * dialScale, dialScale * -52.0F);
                } else {
                    if (stopwatchTextDirty) {
                        stopwatchTextDirty = false;
                        updateStopwatchText();
                    }
                    WatchGame.digitalFont.draw(batch, stopwatchText, -180.0F * dialScale, dialScale * -52.0F);
                }
            } else if (WatchGame.showRunningStopwatch && stopwatchRunning && textMode == 0 && this.calendarMode == 0
                    && !showBatteryReading) {
                if (stopwatchTextDirty) {
                    stopwatchTextDirty = false;
                    updateStopwatchText();
                }
                WatchGame.digitalFont.draw(batch, stopwatchText, -180.0F * dialScale, dialScale * -52.0F);
            } else {
                if (textMode == 4) {
                    boolean compass = this.compassActive;
                    if (!compass || isPro) {
                        if (compass) {
                            // shownMinutes is 60 - heading, so 360 - 6 × shownMinutes gives back
                            // the azimuth in degrees: 45 shows 090.
                            String heading = String.format(String.format(Locale.US, "%03d",
                                    Integer.valueOf((int) (360.0F - shownMinutes * 6.0F))));
                            WatchGame.digitalFont.draw(batch, heading, -180.0F * dialScale, dialScale * -52.0F);
                            break leftText;
                        }
                        float zone = zoneOffsets[zoneIndex];
                        // A zone of 5.5 shows "+5h30" for the first zone and "+5H30" for the
                        // second.
                        int zoneMinutes = (int) Math.abs((zone - (int) zone) * 60.0F);
                        float offset = zoneOffsets[zoneIndex];
                        String text = String.format(Locale.US, "%s%d%c%s", offset >= 0.0F ? "+" : "",
                                Integer.valueOf((int) offset), Character.valueOf(zoneIndex == 0 ? 'h' : 'H'),
                                zoneMinutes == 0 ? "" : Integer.valueOf(zoneMinutes));
                        WatchGame.digitalFont.draw(batch, text, dialScale * -180.0F, dialScale * -52.0F);
                        break leftText;
                    }
                }
                if (this.calendarMode == 1) {
                    try {
                        String year = String.format(Locale.US, " %4d", Integer.valueOf(displayCalendar.get(Calendar.YEAR)));
                        WatchGame.digitalFont.draw(batch, year, dialScale * -180.0F, dialScale * -52.0F);
                    } catch (Exception e) {
                        e.printStackTrace();
                        System.out.println(">---> CRONOSURF WAVE" + (isPro ? " PRO" : "") + ": CATCH AT POS 1001");
                    }
                } else if (dateTextVisible) {
                    WatchGame.digitalFont.draw(batch, this.dateText, dialScale * -180.0F, dialScale * -52.0F);
                }
            }
        }
        if (screenTimerMinutes > 0 && this.badgeDelay == 0) {
            // Right-hand text priority is the screen timer, then the sun times, then the weather.
            WatchGame.digitalFont.draw(batch, screenTimerMinutes + "m", 172.0F * dialScale, dialScale * -52.0F);
        } else if (this.calendarMode == 2) {
            WatchGame.digitalFont.draw(batch, this.sunText, 135.0F * dialScale, dialScale * -52.0F);
        } else if (weatherMode == 1 && !cityNames[cityIndex].isEmpty()) {
            String text = showBatteryReading && humidity > 0 ? humidity + "rh" : showSunset ? sunsetText : sunriseText;
            WatchGame.digitalFont.draw(batch, text, 150.0F * dialScale, dialScale * -52.0F);
        }
        if (this.calendarMode != 0) {
            // Calendar views turn the mode hand a quarter step. A split holds it 0.16 back, and
            // the compass and setting offset it by -0.25 and +0.25.
            batch.draw(modeHand, modeHandX, modeHandY, smallHandOrigin.a, smallHandOrigin.b, smallHandOrigin.a * 2,
                    smallHandOrigin.b * 2, dialScale, dialScale,
                    (this.calendarMode == 1 ? modeHandStep : -modeHandStep) * 0.25F);
        } else if (WatchGame.mode == 1 && splitActive) {
            batch.draw(modeHand, modeHandX, modeHandY, smallHandOrigin.a, smallHandOrigin.b, smallHandOrigin.a * 2,
                    smallHandOrigin.b * 2, dialScale, dialScale, -(this.shownMode - 0.16F) * modeHandStep);
        } else {
            batch.draw(modeHand, modeHandX, modeHandY, smallHandOrigin.a, smallHandOrigin.b, smallHandOrigin.a * 2,
                    smallHandOrigin.b * 2, dialScale, dialScale,
                    -(this.shownMode + (this.compassActive ? -0.25F : this.setStep != 0 ? 0.25F : 0.0F)) * modeHandStep);
        }
        // Angles: the indicator turns 18° per unit (20 per turn), the 24 h hand 15° per hour, the
        // subdial 6° per minute and the hour hand 30° per hour.
        batch.draw(smallHand, -smallHandOrigin.a, indicatorHandY, smallHandOrigin.a, smallHandOrigin.b,
                smallHandOrigin.a * 2.0F, smallHandOrigin.b * 2.0F, dialScale, dialScale, -shownIndicator * 18.0F);
        batch.draw(WatchGame.hand24h, subdialX, subdialY, subdialOrigin.a, subdialOrigin.b, subdialOrigin.a * 2.0F,
                subdialOrigin.b * 2.0F, dialScale, dialScale, -shown24Hour * 15.0F);
        batch.draw(smallHand, subdialX, subdialY, subdialOrigin.a, subdialOrigin.b, subdialOrigin.a * 2.0F,
                subdialOrigin.b * 2.0F, dialScale, dialScale, -shownSubMinutes * 6.0F);
        if (!handsHidden) {
            batch.draw(WatchGame.hourHand, -handOrigin.a, -handOrigin.b, handOrigin.a, handOrigin.b, handWidth,
                    handHeight, this.handScale, this.handScale, -shownHours * 30.0F);
        }
        // The second-hand shadow is drawn between the hour and minute hands, offset 6.4 dial units
        // right and down.
        batch.draw(secondHandShadow, -shadowOrigin.a + dialScale * 6.4F, -shadowOrigin.b - dialScale * 6.4F,
                shadowOrigin.a, shadowOrigin.b, shadowOrigin.a * 2.0F, shadowOrigin.b * 4.0F, this.shadowScale,
                this.shadowScale, -shownSeconds * 6.0F);
        if (!handsHidden) {
            batch.draw(WatchGame.minuteHand, -handOrigin.a, -handOrigin.b, handOrigin.a, handOrigin.b, handWidth,
                    handHeight, this.handScale, this.handScale, -shownMinutes * 6.0F);
        }
        this.batch.setColor(WatchGame.nightTint);
        batch.draw(secondHand, -handOrigin.a, -handOrigin.b, handOrigin.a, handOrigin.b, handWidth, handHeight,
                this.handScale, this.handScale, -shownSeconds * 6.0F);
        // a low battery hand blinks unless charging
        if (batteryIndicatorEnabled && (batteryLevel > 20.0F || charging || currentSecond % 2 == 0)) {
            if (charging) {
                this.batch.setColor(Color.WHITE);
            }
            batch.draw(batteryHand, -batteryHandOrigin.a, batteryHandOrigin.b, batteryHandOrigin.a,
                    -batteryHandOrigin.b, smallHandSize, smallHandSize, batteryHandScale, batteryHandScale,
                    -shownBatteryLevel * 3.0F);
            if (!charging) {
                this.batch.setColor(Color.WHITE);
            }
        } else {
            this.batch.setColor(Color.WHITE);
        }
        // Help labels are rebuilt only when flagged, and are drawn only in portrait.
        if (helpLevel > 0 && this.portraitLayout) {
            if (helpLabelsDirty) {
                helpLabelsDirty = false;
                int step = this.setStep;
                topLeftLabel = step == 0 ? "MODE [<]" : "ACCEPT & MODE [<]";
                bottomLeftLabel = step == 0 ? "MODE [^]" : "ACCEPT & MODE [^]";
                bottomCenterLabel = "";
                int activeMode = WatchGame.mode;
                topCenterLabel = activeMode == 0 ? "" : "TME";
                if (alarmState == 1) {
                    bottomRightLabel = "DISMISS";
                    midRightLabel = "DISMISS";
                    topRightLabel = "DISMISS";
                    bottomLeftLabel = "DISMISS";
                    topLeftLabel = "DISMISS";
                } else {
                    int calendarState = this.calendarMode;
                    if (calendarState == 1) {
                        topRightLabel = "MONTH [" + (altButtonLabels ? ">" : "+") + "]";
                        midRightLabel = weatherMode > 0 && this.sunTimesAvailable && !cityNames[cityIndex].isEmpty()
                                ? "SUNRISE/SUNSET" : "EXIT CALENDAR";
                        bottomRightLabel = "MONTH [" + (altButtonLabels ? "*" : "-") + "]";
                        if (monthOffset != 0) {
                            bottomCenterLabel = "NOW";
                        }
                    } else if (calendarState == 2) {
                        topRightLabel = "TOGGLE RISE/SET";
                        midRightLabel = "BACK TO TME";
                        bottomRightLabel = "";
                    } else if (step == 0) {
                        if (activeMode == 0) {
                            topRightLabels[0] = quickStopwatchEnabled ? "QUICK-STOPWATCH" : "";
                        }
                        topRightLabel = topRightLabels[activeMode];
                        if (activeMode == 1 && isPro && (swFraction != 0.0F || WatchGame.swSeconds != 0.0F || swMinutes != 0.0F)) {
                            String label;
                            if (stopwatchRunning) {
                                if (!splitActive) {
                                    label = "SPLIT";
                                } else {
                                    label = "SPLIT RELEASE";
                                }
                            } else if (!splitActive) {
                                label = "";
                            } else {
                                label = "SPLIT RELEASE";
                            }
                            midRightLabel = label;
                        } else {
                            midRightLabel = activeMode == 2 && countdownRunning ? "" : midRightLabels[activeMode];
                        }
                        if (activeMode == 1) {
                            bottomCenterLabel = "TOGGLE BEZEL";
                        } else if (activeMode == 4 && compassAvailable) {
                            if (this.compassActive) {
                                if (isPro) {
                                    topRightLabel = this.compassHold == 400.0F ? "HOLD" : "RELEASE";
                                    bottomCenterLabel = "COMPASS ROSE";
                                }
                                midRightLabel = "";
                                bottomRightLabel = "EXIT COMPASS";
                            } else {
                                bottomRightLabel = "COMPASS";
                            }
                        } else {
                            bottomRightLabel = activeMode == 1 && stopwatchRunning ? isPro ? "FLYBACK" : ""
                                    : activeMode == 2 && countdownRunning ? "CD TOGGLE 1x/~" : this.bottomRightLabels[activeMode];
                        }
                    } else {
                        boolean alt = altButtonLabels;
                        topRightLabel = alt ? "[>]" : "[+]";
                        bottomRightLabel = alt ? "[*]" : "[-]";
                        if (activeMode != 2) {
                            if (activeMode != 3) {
                                if (activeMode == 4) {
                                    bottomCenterLabel = zoneOffsets[zoneIndex] != 0.0F ? "UTC +0h" : "LOCAL";
                                }
                            } else if (step == 2) {
                                bottomCenterLabel = "ZEROIZE MIN";
                            }
                        } else if (step == 1) {
                            bottomCenterLabel = "ZEROIZE HOUR";
                        } else if (step == 2) {
                            bottomCenterLabel = "ZEROIZE MIN";
                        } else {
                            bottomCenterLabel = "ZEROIZE SEC";
                        }
                        if (activeMode != 4 && activeMode != 3) {
                            if (activeMode == 2) {
                                midRightLabel = step == 3 ? "EXIT SET" : "NEXT";
                            }
                        } else {
                            midRightLabel = step == 2 ? "EXIT SET" : "NEXT";
                        }
                    }
                }
                int hintMode = WatchGame.mode;
                if (hintMode != 0) {
                    if (hintMode != 2) {
                        if (hintMode != 3) {
                            if (hintMode != 4) {
                                midRightHint = midRightHints[hintMode];
                            } else {
                                midRightHint = isPro && !this.compassActive ? midRightHints[hintMode] : "";
                            }
                        } else {
                            midRightHint = this.setStep != 0 ? midRightHints[hintMode] : "";
                        }
                    } else {
                        midRightHint = countdownRunning ? "" : midRightHints[hintMode];
                    }
                } else {
                    int calendarState = this.calendarMode;
                    midRightHint = calendarState != 0 ? calendarState == 2 ? "SWAP WX LOCATIONS" : "" : midRightHints[hintMode];
                }
                topLeftHint = hintMode != 0 ? this.setStep == 0 ? "LONG: JUMP TO TME" : "LONG: ACCEPT &\nJUMP TO TME" : "";
                int hintStep = this.setStep;
                topRightHint = hintStep != 0 ? "PRESS & HOLD: QUICK SET" : this.calendarMode == 1 ? "PRESS & HOLD: 1 YEAR STEP" : "";
                bottomRightHint = hintStep != 0 ? "PRESS & HOLD: QUICK SET" : this.calendarMode == 1 ? "PRESS & HOLD: 1 YEAR STEP" : "";
            }
            // Help positions are fixed world units, not scaled by dialScale.
            this.batch.draw(helpBackground, -48.0F, 247.2F, 96.0F, 96.0F);
            helpTitleFont.draw(this.batch, topLeftLabel, -52.8F, 333.6F, 0.0F, Align.right, false);
            helpTitleFont.draw(this.batch, bottomLeftLabel, -52.8F, 266.4F, 0.0F, Align.right, false);
            helpTitleFont.draw(this.batch, topRightLabel, 52.8F, 333.6F);
            helpTitleFont.draw(this.batch, midRightLabel, 57.024002F, 301.44F);
            helpTitleFont.draw(this.batch, bottomRightLabel, 52.8F, 266.4F);
            helpTitleFont.draw(this.batch, bottomCenterLabel, 0.0F, 244.79999F, 0.0F, Align.center, false);
            helpTitleFont.draw(this.batch, topCenterLabel, 0.0F, 355.19998F, 0.0F, Align.center, false);
            helpFont.draw(this.batch, topLeftHint, -52.8F, 317.76F, 0.0F, Align.right, false);
            helpFont.draw(this.batch, topRightHint, 52.8F, 317.76F);
            helpFont.draw(this.batch, midRightHint, 57.024002F, 286.56F);
            helpFont.draw(this.batch, bottomRightHint, 52.8F, 250.56F);
            if (helpLevel == 2) {
                // mode list, the active mode highlighted
                (WatchGame.mode == 0 && this.calendarMode == 0 ? helpFontActive : helpFont)
                        .draw(this.batch, modeNameTime, -43.2F, -249.59999F, 0.0F, Align.right, false);
                (WatchGame.mode == 4 && zoneIndex == 0 ? helpFontActive : helpFont)
                        .draw(this.batch, modeNameZoneOne, -43.2F, -273.59998F, 0.0F, Align.right, false);
                (WatchGame.mode == 4 && zoneIndex == 1 ? helpFontActive : helpFont)
                        .draw(this.batch, modeNameZoneTwo, -43.2F, -297.59998F, 0.0F, Align.right, false);
                (WatchGame.mode == 1 ? helpFontActive : helpFont).draw(this.batch, this.modeNameStopwatch, 43.2F, -249.59999F);
                (WatchGame.mode == 2 ? helpFontActive : helpFont).draw(this.batch, modeNameCountdown, 43.2F, -273.59998F);
                (WatchGame.mode == 3 ? helpFontActive : helpFont).draw(this.batch, modeNameAlarm, 43.2F, -297.59998F);
                // The calendar entry is drawn in the same place as the second zone entry.
                if (this.calendarMode > 0) {
                    helpFontActive.draw(this.batch, modeNameCalendar, -43.2F, -297.59998F, 0.0F, Align.right, false);
                }
            }
        }
        if (this.screenState == 0) {
            // Buttons are drawn only in screenState 0, and the left buttons hide at help level 2.
            if (helpLevel != 2 && !hideButtons) {
                batch.draw(buttonTopLeft, -buttonOrigin.a + buttonTopLeftX, -buttonOrigin.b + this.buttonTopLeftY,
                        buttonOrigin.a, buttonOrigin.b, this.buttonSize, this.buttonSize, buttonScale, buttonScale, 0.0F);
                batch.draw(buttonBottomLeft, -buttonOrigin.a + this.buttonBottomLeftX, -buttonOrigin.b + buttonBottomLeftY,
                        buttonOrigin.a, buttonOrigin.b, this.buttonSize, this.buttonSize, buttonScale, buttonScale, 0.0F);
            }
            if (!hideButtons) {
                batch.draw(simpleMode ? buttonRightAlt : buttonRight, -buttonOrigin.a + this.buttonRightX,
                        -buttonOrigin.b + this.buttonRightY, buttonOrigin.a, buttonOrigin.b, this.buttonSize,
                        this.buttonSize, buttonScale, buttonScale, 0.0F);
            }
        }
        // The overlay, screen lock and legend are exclusive, in that order.
        if (overlayShown) {
            batch.draw(overlayImage, -faceOrigin.a, -faceOrigin.b, faceOrigin.a, faceOrigin.b, this.faceSize,
                    this.faceSize, this.overlayScale, this.overlayScale, 0.0F);
        } else if (screenLockActive) {
            batch.draw(altScreenLockIcon ? screenLockIconAlt : screenLockIcon, -faceOrigin.a, -faceOrigin.b,
                    faceOrigin.a, faceOrigin.b, this.faceSize, this.faceSize, this.overlayScale, this.overlayScale, 0.0F);
        } else if (this.screenState == 1) {
            if (nightMode2) {
                this.batch.setColor(WatchGame.nightTint);
            }
            batch.draw(legendLayer, -faceOrigin.a, -faceOrigin.b, faceOrigin.a, faceOrigin.b, this.faceSize,
                    this.faceSize, legendScale, legendScale, 0.0F);
            if (isPro) {
                batch.draw(legendLayerPro, -faceOrigin.a, -faceOrigin.b, faceOrigin.a, faceOrigin.b, this.faceSize,
                        this.faceSize, legendScale, legendScale, 0.0F);
            }
            if (simpleMode) {
                batch.draw(legendLayerSimple, -faceOrigin.a, -faceOrigin.b, faceOrigin.a, faceOrigin.b, this.faceSize,
                        this.faceSize, legendScale, legendScale, 0.0F);
            }
            if (nightMode2) {
                this.batch.setColor(Color.WHITE);
            }
        }
        if (!simpleMode) {
            if (altStyle) {
                batch.draw(glassAlt, -faceOrigin.a, -faceOrigin.b, faceOrigin.a, faceOrigin.b, this.faceSize,
                        this.faceSize, glassScale, glassScale, 0.0F);
            } else {
                batch.draw(glass, -faceOrigin.a, -faceOrigin.b, faceOrigin.a, faceOrigin.b, this.faceSize,
                        this.faceSize, glassScale, glassScale, 0.0F);
            }
        }
        int splash = splashIndex;
        if (splash >= 0 && !simpleMode) {
            if (this.portraitLayout) {
                // The portrait splash is splashSize wide and 1.6 times that high. Landscape keeps
                // the same ratio from the height, so 800 high gives 500 wide.
                batch.draw(splashLayers[splash], -this.splashSize / 2.0F, -this.splashSize * 0.8F - splashOffsetY,
                        this.splashSize, this.splashSize * 1.6F);
                batch.draw(splashLayersTop[splashIndex], -this.splashSize / 2.0F, -this.splashSize * 0.8F - splashOffsetY,
                        this.splashSize, this.splashSize * 1.6F);
            } else {
                int height = this.splashLandscapeHeight;
                float width = height / 1.6F;
                float left = -width / 2.0F;
                batch.draw(splashLayers[splash], left, -height / 2.0F, width, height);
                batch.draw(splashLayersTop[splashIndex], left, -this.splashLandscapeHeight / 2.0F, width,
                        this.splashLandscapeHeight);
            }
        }
        this.batch.end();
        if (introAnimating) {
            // pieces slide in one after another
            if (this.pieceOneProgress <= 0.999F) {
                this.pieceOneProgress += 0.01F;
            } else if (this.pieceTwoProgress <= 0.999F) {
                this.pieceTwoProgress += 0.01F;
            } else if (this.pieceThreeProgress <= 0.999F) {
                this.pieceThreeProgress += 0.01F;
            } else if (this.pieceFourProgress <= 0.999F) {
                this.pieceFourProgress += 0.01F;
            } else if (this.pieceFiveProgress <= 0.999F) {
                this.pieceFiveProgress += 0.01F;
            } else {
                introAnimating = false;
            }
            // While the intro runs, the battery reading and the week number are switched off each
            // frame.
            if (showBatteryReading) {
                showBatteryReading = false;
            }
            if (showWeekNumber) {
                showWeekNumber = false;
            }
        }
        // Idle frames run at 5 fps and anything moving forces 40. The value drives the next
        // frame's sleep, the second-hand stepping and the fast-refresh dot.
        fps = !needsFastRefresh && this.busyFrames == 0 && !introAnimating && !this.compassActive
                && !fastRefreshRequested && !calendarScrolling ? 5 : 40;
        // firstFrame is static, so onFirstFrame runs once per class load, not once per instance.
        if (firstFrame) {
            firstFrame = false;
            onFirstFrame();
        }
        int lastState = this.lastScreenState;
        int state = this.screenState;
        // Input is rerouted only when screenState changes. 9 is the settings screen, and its
        // labels are refreshed on entry.
        if (lastState != state) {
            if (state == 9) {
                Gdx.input.setInputProcessor(settingsInput);
                alarmTimeLabel.setText(formatAlarmTime(alarmHour, alarmMinute, use24Hour));
                countdownTimeLabel.setText(formatDuration(WatchGame.countdownSeconds * 1000L, 2));
                updateSettingsUi();
            } else {
                Gdx.input.setInputProcessor(mainInput);
            }
            this.lastScreenState = this.screenState;
        }
        if (this.screenState == 9) {
            settingsStage.draw();
            int reload = WatchGame.settingsReload;
            // Reload 1 restores values and states from the defaults, leaving out the last two
            // items on pro. Reload 2 copies the options. Either way the request is cleared
            // afterwards.
            if (reload > 0) {
                if (reload == 1) {
                    for (int item = 0; item < WatchGame.settingsItemCount - (isPro ? 2 : 0); item++) {
                        itemValues[item] = defaultItemValues[item];
                        itemStates[item] = defaultItemStates[item];
                    }
                } else if (reload == 2) {
                    int count = WatchGame.settingsItemCount;
                    if (count >= 0) {
                        System.arraycopy(defaultItemOptions, 0, itemOptions, 0, count);
                    }
                }
                updateSettingsUi();
                WatchGame.settingsReload = 0;
            }
        }
        // This is handled after drawing, so the refreshed help shows on the next frame.
        if (helpRefreshPending) {
            helpRefreshPending = false;
            refreshHelp();
        }
    }
}
