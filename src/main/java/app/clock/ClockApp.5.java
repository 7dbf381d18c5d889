package app.clock;

import com.badlogic.gdx.ApplicationListener;
import com.badlogic.gdx.Game;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Rectangle;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.Random;

// libGDX application holding the clock's shared state and its saved settings.
public class ClockApp extends Game implements ApplicationListener {

	public static float[] zoneOffsets = {0.0f, 0.0f} ; // UTC hours
	public static int currWeatherIdx = 0;

	public static String[] cityNames = new String[2];
	public static String[] cityNames2 = new String[2];
	public static int cityIndex = 0;
	private String slotName = "";
	private String helpText;

	public static float[] cityLats = new float[2];
	public static float[] cityLons = new float[2];

	public static int humidity;

	private Rectangle bezelRectA, bezelRectB, bezelRectC;

	private long deadlineMillis;
	static public boolean largeDial;
	static public boolean mediumDial;

	public static final int[] ALARM_COLORS = {-20480, -53200, -12714179, -16725761, -35584};
	public static String alarmLogStop = "";
	public static String alarmLogSet = "";
	public static String batteryLog = "";
	public static int batteryLevel;
	private static boolean alarmPlayPending;
	private static long batteryTime;
	private static boolean graphMenuHintPending;
	public static int countdownLimitSeconds;
	private static boolean firstAlarmCdUse;
	private static boolean notifPermissionPending;

	public static int currColIdx = 0;
	public static int[] presets = new int[5];
	public static boolean stopwatchRunning = false;
	public static float angleHour = 0;
	public static float swSeconds = 0;
	public static float angleSecond = 0;
	public static float angleDay = 0;

	public static boolean countdownRunning = false;
	private static int countdownState = 0;
	public static boolean countdownRepeat = false;
	public static int countdownSeconds = 5*60;
	public static long countdownRemaining = 0L;

	private static int alarmPlayMode = 0;

	public static boolean alarmOn = false;
	public static int alarmMinute = 0;
	public static int alarmHour = 12;

	public static boolean expFeatures = false;
	private boolean bezelTelemeter;
	private boolean altIconShown;
	public static boolean altHands;
	public static boolean altDial;
	public static boolean altButtonStyle;
	public static boolean reportAlarmState;
	public static boolean accelEnabled;		// PRO version
	public static boolean altHandsOn;
	private boolean largeScaleOn;

	public static int presetIndex;

	private int[] alarmHours, alarmMinutes;
	private int[] defaultAlarmHours, defaultAlarmMinutes;
	private int[] countdownPresets;
	private int[] defaultPresets;
	public static boolean alarmOn2;
	public static int alarmCount2;
	private static int alarmCount3;

	private static int zoomedIn = 0;
	private long lastFrameTime;
	private long dateStamp;
	public static long countdownLastDate;
	private long fnsLastCheck;
	private int fnsDateLast;

	private static float dialScale;
	private static float baseSize;
	public static boolean nightMode2;
	public static boolean nightModeAlt;
	static boolean configLoaded = false;
	private static boolean freshInstall;
	private static int freshInstallFlag = 0;
	public static int savedMode;
	public static String appId;
	private static Preferences prefs;
	private boolean initialized = false;
	private long lastActivityMillis;
	private long lastTouchMillis;
	private float compassHeading = 400;

	// hub center locations
	private float compassX, compassY;
	private float bezelX, bezelY;
	private float lowerHubX, angle;

	private float hourOffset;
	private float dragOffsetX = 0;
	private float dragOffsetY = 0;
	public static int clockMode = 0;
	int initialClockMode;
	private static int alarmState = 0;			// 1: alarm enabled, 2: countdown enabled, 3: both enabled, 4: both, countdown ends first
	private float alarmBlinkTimer;
	private boolean verticalLayout;
	private boolean lapPending;
	private boolean citySelected;

	public static long elapsedMillis;
	public static long runStartMillis;
	private long displayMillis;
	public static long accumulatedRunMillis;
	private long alarmTime;

	public static boolean batteryWarning;
	private float batteryLevel2 = 0;
	private String batteryText = "";

	public static int weekNoDef;
	public static int language;
	private static boolean tachymeterOn;
	public static boolean alarmSet;

	private String celsiusText;
	private String fahrenheitText;
	private int pageIndex;
	private int menuPage;
	private final int layoutVariant;
	private int pendingAction;
	private final int skinVariant;
	private float scrollOffset;
	private int frameCounter;
	private int tapCount = 0;
	private int screenHeight;
	private boolean needsRedraw;
	private boolean touchActive;
	private String statusText;

	private TextureRegion backgroundRegion;
	private TextureRegion overlayRegion;
	private TextureRegion markerRegion;

	private static TextureRegion faceTexture, faceRegion, altIcon;
	private static TextureRegion dayTexture, dayRingRegion, altDayRingRegion;
	private static TextureRegion handTexture, handTextureAlt, handTextureWide;
	private static TextureRegion bezelTexture, bezelBaseTexture, bezelAltTexture;
	private static TextureRegion badgeIcon, badgeIconPlain, badgeIconLit;

	private void computeRectangles() {
		float bezelCompOffset, startOffset;

		// Hub centres depend on the layout. Vertical puts the three hubs at x -80, 80 and 0 on one
		// row; horizontal stacks them at y 80, -80 and 0 in one column.
		startOffset = screenHeight/8f;
		bezelCompOffset = 424*baseSize;

		bezelX = (startOffset + 300f*baseSize);
		if (verticalLayout) {
			bezelX = -80;
			bezelY = -bezelCompOffset;
		}
		else bezelY = 80;
		// The touch box is 90 x 100 scaled units, centred on the hub.
		bezelRectA = new Rectangle(bezelX - 45f * baseSize, bezelY - 50f * baseSize, 90 * baseSize, 100 * baseSize);

		compassX = (verticalLayout ? 80 : startOffset + 300f * baseSize);
		compassY = (verticalLayout ? -bezelCompOffset : -80);
		bezelRectB = new Rectangle(compassX - 45f * baseSize, compassY - 50f * baseSize, 90 * baseSize, 100 * baseSize);

		lowerHubX = (verticalLayout ? 0 : startOffset + 300f * baseSize);
		// angle serves here as the lower hub's y coordinate.
		angle = (verticalLayout ? -bezelCompOffset : 0);
		bezelRectC = new Rectangle(lowerHubX - 45f * baseSize, angle - 50f * baseSize, 90 * baseSize, 100 * baseSize);
	}

	public static String formatTime(long relTime, boolean h24) {
		Calendar currentDate = Calendar.getInstance();
		String timePattern;

		// relTime shifts the shown time away from now, in milliseconds.
		currentDate.setTimeInMillis(System.currentTimeMillis() + relTime);
		// Uses a 12-hour format with an am/pm marker unless h24 is set. Text follows the default
		// locale.
		timePattern = (h24 ? "HH:mm" : "hh:mm a");
		SimpleDateFormat timeFormat = new SimpleDateFormat(timePattern);
		return timeFormat.format(currentDate.getTime());
	}

	private void readConfig() {
		boolean flushNeeded;

		// initialClockMode keeps the mode as loaded, separate from later changes to clockMode.
		initialClockMode = clockMode = prefs.getInteger("clockmode", 0);
		alarmOn = prefs.getBoolean("b_alarm_on", false);
		alarmHour = prefs.getInteger("alHour", 12);
		alarmMinute = prefs.getInteger("alMinute", 0);

		alarmPlayMode = prefs.getInteger("f_play_alarm", 0);
		// A pending play request overrides the stored mode with 2 for this load only. The flag is
		// cleared so later loads use the stored value.
		if (alarmPlayPending) {
			alarmPlayPending = false;
			alarmPlayMode = 2;
		}

		stopwatchRunning = prefs.getBoolean("b_SW_is_running", false);
		runStartMillis = prefs.getLong("lastSWdate", 0);
		long now = System.currentTimeMillis();
		// a start time in the future is clamped to the current time
		if (runStartMillis > now) runStartMillis = now;
		// A negative stored total is treated as zero.
		if ((elapsedMillis = prefs.getLong("SWaccum", 0)) < 0) elapsedMillis = 0;
		displayMillis = elapsedMillis;
		swSeconds = (float) (elapsedMillis%60000)/1000f;
		// Dial angles are rebuilt from the stored total. For 125500 ms: swSeconds 5.5, angleHour
		// round(500/50) = 10 (20 steps per second), angleSecond 2 + (5.5 - 5.5)/60 = 2, angleDay 0
		// + 2/60.
		angleHour = (float) Math.round(((float) (elapsedMillis%1000)/50f));
		angleSecond = (float) Math.floor(((double) elapsedMillis/1000d)%3600d/60d) +
				(float) (swSeconds - (swSeconds%10))/60f;
		angleDay = (float) Math.floor(((double) elapsedMillis/1000d)%43200d/3600d) +	// mod 12h
				angleSecond/60f;
		countdownRepeat = prefs.getBoolean("b_CD_repeat", false);
		countdownSeconds = prefs.getInteger("i_cdTime_s", 5*60);
		// Keeps the stored duration within countdownLimitSeconds..12 h, so a value saved under
		// another limit is pulled back into range.
		if (countdownSeconds < countdownLimitSeconds)
			countdownSeconds = countdownLimitSeconds;
		else if (countdownSeconds > 12*60*60) countdownSeconds = 12*60*60;
		countdownRunning = prefs.getBoolean("b_CD_is_running", false);
		countdownLastDate = prefs.getLong("lastCDdate", 0);
		accumulatedRunMillis = prefs.getLong("CDaccum", 0);
		// The int product stays in range because countdownSeconds is capped at 43200 (43,200,000
		// ms). For example, 300 s with 120000 ms accumulated leaves 180000 ms.
		countdownRemaining = countdownSeconds*1000 - accumulatedRunMillis;
		zoneOffsets[0] = prefs.getFloat("WTdelta_UTC0_h", 0);

		if (accelEnabled) {
			presetIndex = prefs.getInteger("currColorIdx", 0);
			presets[0] = prefs.getInteger("colorP0", ALARM_COLORS[0]);
			presets[1] = prefs.getInteger("colorP1", ALARM_COLORS[1]);
			presets[2] = prefs.getInteger("colorP2", ALARM_COLORS[2]);
			presets[3] = prefs.getInteger("colorP3", ALARM_COLORS[3]);
			presets[4] = prefs.getInteger("colorP4", ALARM_COLORS[4]);
			zoneOffsets[1] = prefs.getFloat("WTdelta_UTC1_h", 0);
			currWeatherIdx = prefs.getInteger("currWTIdx", 0);
	
			compassHeading = prefs.getFloat("refAzimuth", 400);

			tachymeterOn = prefs.getBoolean("telemeter_enbld", false);
			expFeatures = prefs.getBoolean("b_EXP_Features", false);

			// first run of the graph menu: pick a random weather time offset
			if (prefs.getBoolean("freshInstall_graphMenu", true)) {
				prefs.putBoolean("freshInstall_graphMenu", false);
				graphMenuHintPending = true;
				pageIndex = new Random().nextInt(30);
				prefs.putInteger("wxTimeOffset", pageIndex);
				flushNeeded = true;
			} else {
				pageIndex = prefs.getInteger("wxTimeOffset", 0);
				flushNeeded = false;
			}

			appId = "ID=" + "YOUR_APP_ID";
			alarmCount2 = prefs.getInteger("wx_ShowData", 0);
			cityNames[0] = prefs.getString("wx_city_0", "");
			cityNames[1] = prefs.getString("wx_city_1", "");
	
			cityNames2[0] = cityNames2[1] = "";
			cityIndex = prefs.getInteger("ctyIdx", 0);
			// The stored ctyIdx must be 0 or 1, because both city arrays hold two entries.
			slotName = cityNames[cityIndex];
			if (alarmCount2 > 0 && !slotName.isEmpty())
				refreshWeather(false);
	
			cityLats[0] = prefs.getFloat("wx_city_lat_0", 99);
			cityLons[0] = prefs.getFloat("wx_city_lon_0", 0);
	
			cityLats[1] = prefs.getFloat("wx_city_lat_1", 99);
			cityLons[1] = prefs.getFloat("wx_city_lon_1", 0);

			bezelTelemeter = prefs.getBoolean("b_bezelTelemeter", false);
			altIconShown = prefs.getBoolean("b_showCompassBezel", false);
		} else {
			presetIndex = 0;
			presets[0] = ALARM_COLORS[0];
			tachymeterOn = false;
			alarmCount2 = 0;
			currWeatherIdx = 0;
			expFeatures = false;
			bezelTelemeter = false;
			altHands = false;
			flushNeeded = false;
		}

		alarmOn2 = prefs.getBoolean("b_P_dynamicBezel", false);
		// Reads alarmCount3 entries, so all five alarm and preset arrays must hold at least that
		// many.
		for (int idx = 0; idx < alarmCount3; idx++) {
			alarmHours[idx] = prefs.getInteger("P_alH_" + idx, defaultAlarmHours[idx]);
			alarmMinutes[idx] = prefs.getInteger("P_alM_" + idx, defaultAlarmMinutes[idx]);
			countdownPresets[idx] = prefs.getInteger("P_cd_" + idx, defaultPresets[idx]);
		}

		ClockApp.platform().disableAutoOff();

		largeScaleOn = largeDial;

		// Texture choice depends on flags already set. In the non-PRO branch altHands has been
		// forced false before dayTexture is picked.
		faceTexture = (altButtonStyle ? altIcon : faceRegion);
		dayTexture = altHands ? altDayRingRegion : dayRingRegion;
		bezelTexture = altDial ? bezelAltTexture : bezelBaseTexture;
		badgeIcon = altDial ? badgeIconLit : badgeIconPlain;
		handTexture = altHandsOn ? handTextureWide : handTextureAlt;

		weekNoDef = prefs.getInteger("weekNoDefinition", 0);
		zoomedIn = prefs.getInteger("zoomed_in", 0);
		updateDialScale();

		nightMode2 = prefs.getBoolean("nightmode", false);
		nightModeAlt = prefs.getBoolean("nightmode_2", false);

		alarmLogStop = prefs.getString("AlarmLogStop_str", "");
		alarmLogSet = prefs.getString("AlarmLogSet_str", "");

		selectFaceTextures();

		// On the first start savedMode is 0; on every later start it is -1.
		if (prefs.getBoolean("b_freshInstall", true)) {
			prefs.putBoolean("b_freshInstall", false);
			freshInstall = true;
			savedMode = 0;
			ClockApp.platform().setLocked(false);
			freshInstallFlag = 1;
			flushNeeded = true;
		} else savedMode = -1;

		if (prefs.getBoolean("bt_first_ALCD_use", true)) {
			firstAlarmCdUse = true;
		}

		if (prefs.getBoolean("bt_NotifPermission_pending", true)) {
			notifPermissionPending = true;
		}

		// writeConfig checks this flag, so it is set before the optional flush.
		configLoaded = true;

		// One flush covers the first-run writes to the graph-menu and fresh-install keys.
		if (flushNeeded)
			prefs.flush();

		fnsLastCheck = prefs.getLong("fns_tchk_last", 0);
		fnsDateLast = prefs.getInteger("fns_date_last", 0);
	}

	private void updateScale() {
		// The base size follows the dial size; large takes precedence over medium.
		dialScale = (largeDial) ? 0.7853f : (mediumDial ? 0.64f : 0.62f);
		baseSize = dialScale;
	}

	private void updateBatteryText() {
		batteryLevel2 = ClockApp.platform().getBatteryLevel();
		// Locale.US keeps ASCII digits. For example, a warning with level 57.4 gives "b57A", and
		// no warning with 5 gives "  5A".
		batteryText = String.format(Locale.US, "%c%2.0fA", (batteryWarning ? 'b' : ' '), batteryLevel2);
	}

	private void resetUnits() {
		celsiusText = "--C";
		fahrenheitText = "--F";
		humidity = 0;
		cityNames2[cityIndex] = "";

	}

	private void resetCountdown(boolean state) {
		// The dialog is dismissed only if one was opened (countdownState > 0).
		if (countdownState > 0) ClockApp.platform().dismissDialog();
		countdownState = 0;
		countdownRunning = false;
		updateTimeFields();
		accumulatedRunMillis = 0;
		if (state) {
			playSound(1, true);
		}
		// The countdown is reset to the full duration in milliseconds.
		countdownRemaining = countdownSeconds * 1000;
	}

	private void resetStopwatch(boolean state) {
		// Restarts timing from now, so a running stopwatch counts from zero.
		runStartMillis = System.currentTimeMillis();
		angleHour = 0;
		swSeconds = 0;
		angleSecond = 0;
		angleDay = 0;
		elapsedMillis = 0;
		displayMillis = 0;
		citySelected = false;
		lapPending = false;
		// true means the reset was forced by a negative time value. The stopwatch is stopped and
		// the user is told why.
		if (state) {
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
		updateTimeFields();
	}

	private void writeConfig() {
		ClockApp.platform().hideBanner();

		// Loads first if needed, so defaults that were never loaded are not written over stored
		// values.
		if (!configLoaded) readConfig();

		if (configLoaded) {
			// saveTimers flushes on its own; the flush below covers the remaining keys.
			saveTimers();
			prefs.putInteger("clockmode", clockMode);

			// The same PRO-only guard as in readConfig, so non-PRO runs never overwrite PRO keys.
			if (accelEnabled) {
				prefs.putInteger("currColorIdx", presetIndex);
				prefs.putInteger("colorP0", presets[0]); prefs.putInteger("colorP1", presets[1]);
				prefs.putInteger("colorP2", presets[2]); prefs.putInteger("colorP3", presets[3]);
				prefs.putInteger("colorP4", presets[4]);
	
				prefs.putFloat("refAzimuth", compassHeading);
	
				prefs.putBoolean("telemeter_enbld", tachymeterOn);
				prefs.putBoolean("b_EXP_Features", expFeatures);
	
				prefs.putBoolean("b_bezelTelemeter", bezelTelemeter);
				prefs.putBoolean("b_showCompassBezel", altIconShown);
	
				prefs.putString("wx_city_0", cityNames[0]);
				prefs.putString("wx_city_1", cityNames[1]);
				prefs.putFloat("wx_city_lat_0", cityLats[0]);
				prefs.putFloat("wx_city_lon_0", cityLons[0]);
				prefs.putFloat("wx_city_lat_1", cityLats[1]);
				prefs.putFloat("wx_city_lon_1", cityLons[1]);
				prefs.putInteger("ctyIdx", cityIndex);
				prefs.putInteger("wx_ShowData", alarmCount2);
			}

			prefs.putBoolean("b_P_dynamicBezel", alarmOn2);
			for (int idx = 0; idx < alarmCount3; idx++) {
				prefs.putInteger("P_alH_" + idx, alarmHours[idx]);
				prefs.putInteger("P_alM_" + idx, alarmMinutes[idx]);
				prefs.putInteger("P_cd_" + idx, countdownPresets[idx]);
			}

			prefs.putInteger("weekNoDefinition", weekNoDef);
			prefs.putInteger("zoomed_in", zoomedIn);

			prefs.putBoolean("nightmode", nightMode2);
			prefs.putBoolean("nightmode_2", nightModeAlt);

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
			prefs.putInteger("currWTIdx", currWeatherIdx);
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
			int hdInit = alarmHour;
			computeAlarmOffset();
			if (alarmHour != hdInit) alarmHour -= 2;
		}

		alarmOn = true; computeAlarmOffset();

		if (alarmBlinkTimer > 0) alarmBlinkTimer = 0;
	}

	private void adjustAlarmMinute(int direction) {
		alarmMinute += direction;
		// Minute wrap carries into the hour. For example, 23:59 + 1 becomes 00:00, and 00:00 - 1
		// becomes 23:59.
		if (alarmMinute < 0) {
			alarmMinute = 59;
			if (--alarmHour < 0) alarmHour = 23;
		} else if (alarmMinute > 59) {
			alarmMinute = 0;
			if (++alarmHour > 23) alarmHour = 0;
		}
		alarmOn = true; computeAlarmOffset();
		if (alarmBlinkTimer > 0) alarmBlinkTimer = 0;
	}

	private void updateState(int state, boolean servce, boolean force) {
		// Stays -1 unless a charging service call fills in an alarm time or the countdown
		// remaining.
		long currentTime = -1;

		if (servce) {
			// When charging, an alarm request recomputes alarmTime and records the set time and
			// battery level for the log.
			if (ClockApp.platform().isBatteryCharging()) {
				if (state == 1) {
					computeAlarmOffset();
					currentTime = alarmTime;

					SimpleDateFormat appFmt = new SimpleDateFormat("yyyy-MM-dd   HH:mm:ss");
					Calendar currentDate = Calendar.getInstance();
					alarmLogSet = appFmt.format(currentDate.getTime());
					batteryLevel = (int) batteryLevel2;
					batteryTime = System.currentTimeMillis();
					batteryLog = "Bat: " + batteryLevel + "%";
				} else if (state == 2) {
					currentTime = countdownRemaining;
				}

			} else {
				// When not charging, the requested alarm or countdown is switched off instead of
				// scheduled.
				ClockApp.platform().keepScreenOn();
				if (state == 1) alarmOn = false;
				else if (state == 2) countdownRunning = false;
			}
		}

		// Play mode 1 keeps the alarm out of the notification state.
		boolean notifyAlarm = alarmOn && alarmPlayMode != 1;
		// The countdown counts only while no countdown dialog is up (countdownState 0).
		boolean notifyCdown = countdownRunning && countdownState == 0;
		alarmState = (notifyAlarm ? 1 : 0) + (notifyCdown ? 2 : 0);

		// Both are active and the countdown remaining is below alarmTime, so it is reported as 4,
		// "countdown ends first".
		if (alarmState == 3 && countdownRemaining < alarmTime)
			alarmState = 4;

		updateAlarmCountdownTexts();

		// The first-use info is shown once and persisted. The notification-permission step waits
		// for a later service call.
		if (firstAlarmCdUse) {
			firstAlarmCdUse = false;
			ClockApp.platform().showFirstUseInfo();

			prefs.putBoolean("bt_first_ALCD_use", false);
			prefs.flush();
		} else if (servce && notifPermissionPending) {
			notifPermissionPending = false;
			ClockApp.platform().clearAlerts();

			prefs.putBoolean("bt_NotifPermission_pending", false);
			prefs.flush();
		}

		// entry point to the alarm/countdown notification service
		ClockApp.platform().scheduleAlarm(state, currentTime, reportAlarmState ? alarmState : 0, force);
	}

	private void adjustCountdown(int direction) {
		countdownSeconds += direction;

		// Wraps around the 12 h range. For example, 43200 + 1 becomes 1, and 0 becomes 43200.
		if (countdownSeconds <= 0) countdownSeconds += 12*3600;
		else if (countdownSeconds > 12*3600) countdownSeconds -= 12*3600;

		// Stepping up below the minimum jumps to the minimum, and stepping down below it wraps to
		// 12 h. With a limit of 10, 10 - 1 gives 43200, and 43200 + 1 gives 1, which is raised to
		// 10.
		if (direction > 0) {
			if (countdownSeconds < countdownLimitSeconds)
				countdownSeconds = countdownLimitSeconds;
		} else if (countdownSeconds < countdownLimitSeconds)
			countdownSeconds = 12*3600;

		if (alarmBlinkTimer > 0) alarmBlinkTimer = 0;
		countdownRepeat = false;
	}
}
