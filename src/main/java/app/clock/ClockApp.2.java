package app.clock;

import com.badlogic.gdx.ApplicationListener;
import com.badlogic.gdx.Game;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Rectangle;
import java.util.Calendar;
import java.util.Locale;

/**
 * Most state is static so that static entry points such as applyStartMode can change it without an
 * instance.
 */
public class ClockApp extends Game implements ApplicationListener {
	private static float screenScale;
	private static float alarmOffsetY;
	public static long accumulatedRunMillis;
	public static int brightnessLevel;
	private static boolean alarmPlayPending;
	public static int countdownLimitSeconds;
	public static boolean pendingStart;
	public static boolean forward;
	public static boolean nightMode;
	public static boolean altHands;
	public static float temperatureCelsius;
	public static boolean accelEnabled;
	public static int humidity;
	// changing between 24h time and 12h time
	public static boolean timeMode = true;
	public static boolean nightMode2;
	public static boolean andrWatchMode;
	private static TextureRegion dayTexture;
	private static TextureRegion dayRingRegion;
	private static TextureRegion cachedRegion;
	private static TextureRegion baseTextureDay;
	private static TextureRegion baseTextureNight;
	public static boolean lowPower;
	private static TextureRegion moonFullRegion;
	private static TextureRegion moonFullBlackRegion;
	private static TextureRegion currTexture;
	private static TextureRegion currMoonTexture;
	private static BitmapFont digitFont;
	public static long runStartMillis;
	public static long elapsedMillis;
	public static long countdownLastDate;
	private static float dialScale;
	private static Preferences prefs;
	public static float[] zoneOffsets = new float[]{0.0f, 0.0f};
	public static int currWeatherIdx = 0;
	public static boolean stopwatchRunning = false;
	public static boolean countdownRunning = false;
	private static int countdownState = 0;
	public static boolean countdownRepeat = false;
	public static int countdownSeconds = 300;
	public static long countdownRemaining = 0L;
	private static int alarmState2 = 0;
	public static boolean alarmOn = false;
	public static int alarmMinute = 0;
	public static int alarmHour = 12;
	public static String alarmDisplay = "";
	public static String countdownDisplay = "";
	public static int buttonMode = 0;
	public static boolean alarmPending = false;
	private static int freshInstallFlag = 0;
	private float buttonScale;
	private Rectangle alarmRect;
	private float tinyScale;
	private float secondOffsetX;
	private float dayOffsetX;
	private float monthOffsetX;
	private Rectangle decrementBounds;
	private float alarmOffsetX;
	private boolean dateDirty;
	private Rectangle gridRectTop;
	private boolean calendarDirty;
	private Rectangle gridRectTopRight;
	private float hourTickScale;
	private float dialAngleA;
	private Rectangle gridRectLeft;
	private float momentumScale;
	private float dialAngleB;
	private Rectangle gridRectCenter;
	boolean dirty;
	private Rectangle gridRectBottom;
	private Rectangle gridRectBottomLeft;
	private float hourHandY;
	private Rectangle gridRectBottomRight;
	private float minuteHandY;
	private Rectangle gridRectRight;
	private float lowerScale;
	private float alarmHandY;
	private long displayMillis;
	private float dayHandY;
	private float lowerOffsetX;
	private boolean pendingReset;
	private float lowerOffsetY;
	private float dialOffsetX;
	private float dialOffsetY;
	private float subOffsetX;
	private float subOffsetY;
	private Calendar calendar2;
	private float catXX1;
	private float catXX2;
	private float catXX3;
	private int styleIndex;
	private float tickOffsetX;
	private boolean forecast;
	private float accuracyX;
	private float timezoneOffset;
	private float arcEnd;
	private float arcBase;
	private float dragOffsetX;
	private long alarmBlinkTimer;
	private boolean pendingCountdownReset;
	private float dragOffsetY;
	private boolean citySelected;
	private long deadlineMillis;
	private long dateStamp;
	private long lastAlarmTime2;
	private String statusText;
	private TextureRegion backgroundTexture;
	private long lastPaintMillis;
	private long lastActivityMillis;
	private long lastAzimuthMillis;
	private boolean forecastDirty;
	private Rectangle bezelRectA;
	private float secondHandLength;
	private Rectangle bezelRectB2;
	private float pivotOffset;
	private Rectangle dialRectA;
	private float minuteHandLength;
	private Rectangle dialRectB;
	private TextureRegion currDialTexture;
	private float hourHandRadius;
	private Rectangle brakeBounds;
	private boolean initialized = false;
	private Coordinates clockCenter = new Coordinates();
	private Coordinates minuteCenter = new Coordinates();
	private float zoom = 1.0f;
	private boolean compassMode = false;
	private float compassHeading = 400; // 400 means no heading; valid readings are 0-59
	private Calendar calendar = Calendar.getInstance();
	private float angle = 0.0f;
	private float momentum = 0.0f;
	private String celsiusText;
	private String fahrenheitText;
	private int calendarField;
	private final int maxSteps;
	private int displayMode2;
	private boolean autoRestart;
	private boolean offsetAdjusted;
	private int tickCounter;
	private int dialIndex;
	private int colorIndex;
	private final int fullCircle;
	private final int halfCircle;
	private float rotSensorTimestamp;
	private final int[] itemOrder;
	private boolean splitActive;
	private boolean resetOffset;
	private float rotSensorDirection;
	String elapsedText;
	int clockMode;
	private int adjustStep;
	private boolean blinkHalf;
	private String localTimeText;
	private String stopwatchText;
	private String countdownText;
	private String alarmText;
	private String lastUTCzoneWT;
	private String lastUTCzoneWT2;
	private String calendarDisplay;
	private String[] monthNames;

	/** Build the status lines for local time, stopwatch, countdown, alarm, both world times and the calendar/sun line. */
	private void updateStatusTexts() {
		// A fixed locale keeps digits and AM/PM formatting the same on every device.
		Locale locale = Locale.US;
		Integer hour = timeMode ? calendar.get(Calendar.HOUR_OF_DAY) : calendar.get(Calendar.HOUR);
		Integer minute = calendar.get(Calendar.MINUTE);
		Integer second = calendar.get(Calendar.SECOND);
		String empty = "";
		localTimeText = String.format(locale, "LOCAL  %d:%02d:%02d%s", hour, minute, second,
				timeMode ? "" : calendar.get(Calendar.AM_PM) == 0 ? " AM" : " PM");
		// With buttonMode 1 the stopwatch reading stays at its last value. Otherwise a running
		// stopwatch shows its time since start plus the earlier elapsed time.
		if (buttonMode != 1) {
			displayMillis = stopwatchRunning ? calendar.getTimeInMillis() - runStartMillis + elapsedMillis : elapsedMillis;
		}
		long pos = displayMillis;
		String sign = pos < 0L ? "-" : "";
		// The magnitude is taken before dividing so a negative value prints as a leading "-". For
		// example, -61500 ms gives "-" and 61 s, shown as 0:01:01. Days above 999 collapse to
		// "(1k+d)".
		int totalSeconds = (int) ((pos < 0L ? -pos : pos) / 1000L);
		int days = totalSeconds / 86400;
		int hours = totalSeconds % 86400 / 3600;
		int minutes = totalSeconds % 3600 / 60;
		int seconds = totalSeconds % 60;
		stopwatchText = String.format(locale, "SW %s%s %d:%02d:%02d%s %s", sign, days > 0 ? days > 999 ? "(1k+d)" : days + "d" : "",
				Integer.valueOf(hours), Integer.valueOf(minutes), Integer.valueOf(seconds), stopwatchRunning ? "  [RUN]" : "", splitActive ? "[SP]" : "");
		int countdownLeft;
		if (buttonMode != 2 || adjustStep == 0) {
			// A running or finished countdown shows what is left. Otherwise, and while it is being
			// set, the configured length is shown.
			if (countdownRemaining > 0L || countdownState != 0) {
				countdownLeft = (int) (countdownRemaining / 1000L);
			} else {
				countdownLeft = countdownSeconds;
			}
		} else {
			countdownLeft = countdownSeconds;
		}
		// An overrun countdown has negative remaining time and is shown as 0:00:00.
		if (countdownLeft < 0) {
			countdownLeft = 0;
		}
		// A finished countdown (nonzero state) shows "!!!" ahead of every other marker. "~" marks
		// a repeating run and "1x" a single one.
		String countdownSuffix = countdownState == 0
				? buttonMode == 2 && adjustStep != 0 ? "  [SET]"
				: countdownRunning ? "  [RUN " + (countdownRepeat ? "~]" : "1x]") : "" : "  !!!";
		// Example: 3725 s is shown as 1:02:05.
		countdownText = String.format(locale, "CD %d:%02d:%02d%s", Integer.valueOf(countdownLeft / 3600), Integer.valueOf(countdownLeft % 3600 / 60),
				Integer.valueOf(countdownLeft % 60), countdownSuffix);
		String alarmSuffix = alarmState2 != 1 ? buttonMode == 3 && adjustStep != 0 ? "  [SET]" : alarmOn ? "  [ON]" : "" : "  !!!";
		alarmText = "AL " + formatTime(alarmHour, alarmMinute, timeMode) + alarmSuffix;
		float offset1 = zoneOffsets[0];
		Calendar zoneCal1 = Calendar.getInstance();
		// Offsets are fractional hours, applied as whole minutes, so 5.5 shifts the copy by 330
		// minutes.
		zoneCal1.add(Calendar.MINUTE, (int) ((timezoneOffset + offset1) * 60.0F));
		float offset2 = zoneOffsets[1];
		Calendar zoneCal2 = Calendar.getInstance();
		zoneCal2.add(Calendar.MINUTE, (int) ((timezoneOffset + offset2) * 60.0F));
		// This is the minute part of a fractional hour offset, printed as ":30" for 5.5 or -3.5 in
		// place of the "h" suffix. Sign and whole hours come from the absolute value, so -3.5
		// reads "-3:30".
		int offsetMinutes1 = (int) Math.abs((offset1 - (int) offset1) * 60.0F);
		lastUTCzoneWT = String.format(locale, "WT UTC %c%d%s = %s%s", Character.valueOf(offset1 >= 0.0F ? '+' : '-'),
				Integer.valueOf((int) Math.abs(offset1)), offsetMinutes1 > 0 ? ":" + offsetMinutes1 : "h",
				formatTime(zoneCal1.get(Calendar.HOUR_OF_DAY), zoneCal1.get(Calendar.MINUTE), timeMode),
				buttonMode == 4 && adjustStep != 0 && currWeatherIdx == 0 && timeMode ? " [SET]" : "");
		int offsetMinutes2 = (int) Math.abs((offset2 - (int) offset2) * 60.0F);
		lastUTCzoneWT2 = String.format(locale, "WT2 UTC %c%d%s = %s%s", Character.valueOf(offset2 >= 0.0F ? '+' : '-'),
				Integer.valueOf((int) Math.abs(offset2)), offsetMinutes2 > 0 ? ":" + offsetMinutes2 : "h",
				formatTime(zoneCal2.get(Calendar.HOUR_OF_DAY), zoneCal2.get(Calendar.MINUTE), timeMode),
				buttonMode == 4 && adjustStep != 0 && currWeatherIdx == 1 && timeMode ? " [SET]" : empty);
		// Mode 1 returns early, and any other mode except 2 leaves calendarDisplay as it was.
		if (displayMode2 == 1) {
			calendarDisplay = "CALENDAR   " + monthNames[calendar2.get(Calendar.MONTH)] + " " + calendar2.get(Calendar.YEAR);
			return;
		}
		if (displayMode2 == 2) {
			calendarDisplay = (pendingCountdownReset ? "SUNSET    " : "SUNRISE   ")
					+ formatTime(calendar2.get(Calendar.HOUR_OF_DAY), calendar2.get(Calendar.MINUTE), timeMode);
		}
	}

	/** Pick the night textures in night or low-power mode, the day textures otherwise. */
	private static void selectFaceTextures() {
		// Either night mode or low power selects the night textures.
		if (!nightMode2 && !lowPower) {
			currTexture = baseTextureDay;
			currMoonTexture = moonFullRegion;
			return;
		}
		currTexture = baseTextureNight;
		currMoonTexture = moonFullBlackRegion;
	}

	/** Refresh the alarm and countdown display strings. */
	private void updateAlarmCountdownTexts() {
		// Each string is refreshed only while its feature is active and otherwise keeps its
		// previous text.
		if (alarmOn) {
			alarmDisplay = formatTime(alarmHour, alarmMinute, timeMode);
		}
		if (countdownRunning) {
			countdownDisplay = formatTime(countdownRemaining, timeMode);
		}
	}

	/** Apply a start mode: 1 marks a pending alarm; 2 marks the countdown as finished unless it repeats. */
	public static void applyStartMode(int mode) {
		if (mode == 1) {
			alarmPlayPending = true;
			alarmState2 = 2;
			return;
		}
		// This is loaded lazily because this static method can run before anything else has set
		// prefs. Mode 1 returns before needing it.
		if (prefs == null) {
			prefs = Gdx.app.getPreferences("cronosurf-conf");
		}
		countdownRepeat = prefs.getBoolean("b_CD_repeat", false);
		// A repeating countdown is never marked finished here.
		if (mode == 2 && !countdownRepeat) {
			countdownState = 2;
		}
	}

	private static void applyNightMode()
	{
		platform().setAlarm(nightMode);
	}

	private void nudgeForward() {
		autoRestart = true;
		handleInput(1);
	}

	/** Format the temperature texts and clamp the humidity to 0-99. */
	private void updateTemperatureTexts() {
		// Each unit is rounded separately, so 20C gives 68F.
		celsiusText = Math.round(temperatureCelsius) + "C";
		fahrenheitText = Math.round(temperatureCelsius * 1.8F + 32.0F) + "F";
		// Humidity is kept within 0-99 so it fits two digits.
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
		minuteHandLength = 1.225F * screenScale;
		hourHandRadius = 1.2F * dialScale;
		alarmOffsetY = 1.15F * dialScale;
		buttonScale = 1.11F * dialScale;
		tinyScale = 1.19F * dialScale;
		secondOffsetX = 1.33F * dialScale;
		dayOffsetX = 1.22F * dialScale;
		monthOffsetX = 1.34F * dialScale;
		alarmOffsetX = dialScale * 2.0F;
		// The chained assignment sets secondHandLength and makes pivotOffset twice that length.
		pivotOffset = (secondHandLength = 0.9786F * screenScale) * 2.0F;
		hourTickScale = screenScale * 1.26F;
		momentumScale = 0.9F * dialScale;
		dialAngleA = 226.0F * dialScale;
		dialAngleB = 57.0F * dialScale;
		dialOffsetX = -dialScale * 308.0F;
		dialOffsetY = dialScale * 177.0F;
		subOffsetX = -dialScale * 309.0F;
		subOffsetY = -dialScale * 178.0F;
		catXX1 = 296.0F * dialScale;
		catXX2 = 212.0F * dialScale;
		catXX3 = 313.0F * dialScale;
		tickOffsetX = dialScale * 185.0F;

		if (ClockApp.andrWatchMode) {
			bezelRectA = new Rectangle(-dialScale * 360.0F, 60.0F * dialScale, dialScale * 260.0F, dialScale * 250.0F);
			bezelRectB2 = new Rectangle(-dialScale * 360.0F, -dialScale * 310.0F, 260.0F * dialScale, dialScale * 250.0F);
			dialRectA = new Rectangle(dialScale * 100.0F, 110.0F * dialScale, dialScale * 280.0F, dialScale * 210.0F);
			dialRectB = new Rectangle(dialScale * 160.0F, -dialScale * 80.0F, 230.0F * dialScale, dialScale * 160.0F);
			brakeBounds = new Rectangle(dialScale * 100.0F, -dialScale * 320.0F, 280.0F * dialScale, dialScale * 210.0F);
		} else {
			bezelRectA = new Rectangle(-dialScale * 386.0F, dialScale * 100.0F, dialScale * 190.0F, dialScale * 240.0F);
			bezelRectB2 = new Rectangle(-dialScale * 386.0F, -dialScale * 330.0F, dialScale * 190.0F, dialScale * 240.0F);
			dialRectA = new Rectangle(dialScale * 190.0F, 130.0F * dialScale, dialScale * 190.0F, dialScale * 220.0F);
			dialRectB = new Rectangle(dialScale * 230.0F, -dialScale * 70.0F, 150.0F * dialScale, dialScale * 160.0F);
			brakeBounds = new Rectangle(dialScale * 190.0F, -dialScale * 330.0F, 190.0F * dialScale, dialScale * 230.0F);
		}
		alarmRect = new Rectangle(-dialScale * 70.0F, -dialScale * 320.0F, 140.0F * dialScale, dialScale * 135.0F);
		accuracyX = 355.0F * dialScale;
		arcEnd = 303.0F * dialScale;
		arcBase = -dialScale * 177.0F;

		// 3x3 grid of square touch cells
		float cellSize = alarmOffsetY * 100.0F;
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

		// This runs before the hand positions below, which read clockCenter and minuteCenter.
		computeRectangles();

		hourHandY = -minuteCenter.col - screenScale * 91.43F;
		minuteHandY = -minuteCenter.minute + screenScale * 41.43F;
		lowerScale = -minuteCenter.minute - screenScale * 111.43F;
		alarmHandY = -clockCenter.col + screenScale * 112.14F;
		dayHandY = -clockCenter.minute + 63.57F * screenScale;
		lowerOffsetX = 135.0F * screenScale;
		lowerOffsetY = -screenScale * 76.0F;

		// At screenScale 0.7853 the font scale is exactly 0.45, or 0.5 in watch mode.
		digitFont.getData().setScale((!ClockApp.andrWatchMode ? 0.45F : 0.5F) * screenScale / 0.7853F);
	}

	/** Center touch action for the current clock mode: stopwatch start/stop, countdown start/stop or adjust,
	 * alarm toggle or adjust, calendar scroll or sun time switch, or compass heading and weather options. */
	private void handleTouchAction() {
		// A finished countdown or a ringing alarm takes the touch before any mode action.
		if (countdownState > 0) {
			resetCountdown(true);
		} else if (alarmState2 == 1) {
			logStatus(3, 3);
		} else {
			switch (clockMode) {
				case 1: // stopwatch
					if (stopwatchRunning) {
						// Stopping folds the current run into elapsedMillis; starting only records
						// the start. The sound uses the state before the toggle.
						elapsedMillis += System.currentTimeMillis() - runStartMillis;
						displayMillis = elapsedMillis;
					} else {
						runStartMillis = System.currentTimeMillis();
					}
					boolean wasRunning = stopwatchRunning;
					stopwatchRunning = !wasRunning;
					playSound(wasRunning ? 1 : 0, true);
					autoRestart = true;
					break;

				case 2: // countdown
					// Steps 3, 2 and 1 adjust seconds, minutes and hours. Forward counts down.
					switch (adjustStep) {
						case 3:
							adjustCountdown(forward ? -1 : 1);
							break;
						case 2:
							adjustCountdown(forward ? -60 : 60);
							break;
						case 1:
							adjustCountdown(forward ? -3600 : 3600);
							break;
						case 0:
							if (countdownRunning) {
								accumulatedRunMillis += System.currentTimeMillis() - countdownLastDate;
								long remaining = countdownRemaining;
								if (remaining < countdownLimitSeconds * 1000L) {
									// When pausing with less than countdownLimitSeconds left, the
									// shortfall is taken off the accumulated run time. For
									// example, a limit of 60 s with 20000 ms remaining subtracts
									// 40000 ms.
									accumulatedRunMillis = accumulatedRunMillis - (countdownLimitSeconds * 1000L - remaining);
									offsetAdjusted = true;
								}
								// Negative remaining time means the countdown has overrun, so its
								// dialog is dismissed when paused.
								if (remaining < 0) {
									platform().dismissDialog();
								}
							}
							countdownRunning = !countdownRunning;
							// This is reset on both start and pause so the next pause measures
							// only the run that follows.
							countdownLastDate = System.currentTimeMillis();
							updateRemaining();
							updateState(2, countdownRunning, true);
							if (countdownRunning) {
								playSound(countdownRepeat ? 2 : 0, true);
							} else {
								playSound(1, true);
							}
							break;
					}
					if (adjustStep != 0) {
						updateTimeFields();
					}
					break;

				case 3: // alarm
					switch (adjustStep) {
						case 0:
							alarmOn = !alarmOn;
							playSound(0, true);
							updateState(1, alarmOn, true);
							break;
						case 1:
							adjustAlarmHour(forward ? -1 : 1);
							break;
						case 2:
							adjustAlarmMinute(forward ? -1 : 1);
							break;
					}
					break;

				case 0: // local time
					if (displayMode2 == 1) {
						if (blinkHalf) {
							// fast scroll: a step of 12 on every second tick
							if (tickCounter++ > 0) {
								tickCounter = 0;
								if (forward) {
									if (-colorIndex < dialIndex + 588) {
										colorIndex -= 12;
									}
								} else if (colorIndex < 587 - dialIndex) {
									colorIndex += 12;
								}
							}
						} else if (forward) {
							if (-colorIndex < dialIndex + 600) {
								colorIndex--;
							}
						} else if (colorIndex < 599 - dialIndex) {
							colorIndex++;
						}
						calendarDirty = true;
						dateDirty = true;
						citySelected = false;
					} else if (displayMode2 == 2) {
						pendingCountdownReset = !pendingCountdownReset;
						// Both stamps are seconds, hence the factor of 1000. The flag selects
						// which one is shown as SUNSET or SUNRISE.
						calendar2.setTimeInMillis((pendingCountdownReset ? lastAlarmTime2 : dateStamp) * 1000L);
					} else if (pendingStart) {
						buttonMode = 1;
						clockMode = 1;
						// clockMode is switched before the nested call, so an unused stopwatch
						// (stopped, nothing elapsed) starts at once through the stopwatch case.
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
							// -30 and brightnessLevel 0 the result is -5, wrapped to 55.
							if (compassHeading == 400) {
								compassHeading = (Gdx.input.getAzimuth() + brightnessLevel * 90) / 6.0f;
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
						applyScroll(forward ? -1 : 1);
					} else if (adjustStep == 2) {
						applyScroll(forward ? -.25f : .25f);
					} else if (alarmPending) {
						altHands = !altHands;
						dayTexture = altHands ? cachedRegion : dayRingRegion;
					}
			}
		}
		// Adjusting or browsing the calendar counts as activity.
		if (adjustStep != 0 || displayMode2 != 0) {
			lastActivityMillis = System.currentTimeMillis();
		}
		if (freshInstallFlag == 2) {
			pendingReset = true;
		}
		if (andrWatchMode) {
			lastPaintMillis = System.currentTimeMillis();
		}
	}

	private void updateElapsedText() {
		if (buttonMode == 0) {
			displayMillis = calendar.getTimeInMillis() - runStartMillis + elapsedMillis;
		}
		long pos = displayMillis;
		long display = pos < 0 ? -pos : pos;
		String sign = pos < 0 ? "-" : "";
		// Under an hour the text reads minutes and seconds, so 125000 ms is "2m05". Under a day it
		// reads hours and minutes, so 3720000 ms is "1h02".
		if (display < 3600000L) {
			int elapsedS = (int)(display / 1000);
			elapsedText = String.format(Locale.US, "%s%dm%02d", new Object [] {sign, new Integer(elapsedS/60), new Integer(elapsedS%60)});
		} else if (display < 86400000L) {
			int elapsedM = (int) (display / 60000);
			elapsedText = String.format(Locale.US, "%s%dh%02d", new Object [] {sign, new Integer(elapsedM/60), new Integer(elapsedM%60)});
		} else {
			int elapsedHours = (int)(display / 3600000L);
			int elapsedHourRemainder = elapsedHours % 24;
			int elapsedDays = elapsedHours / 24;
			if(elapsedDays == 0) {
				elapsedText = elapsedHourRemainder + "h";
			} else if (elapsedDays < 100){
				// %2d pads with a space, so 25 hours reads " 1d01h". From 100 days on a
				// placeholder is shown.
				elapsedText = String.format(Locale.US, "%s%2dd%02dh", new Object [] {sign, new Integer(elapsedDays), new Integer(elapsedHourRemainder)});
			} else {
				elapsedText = "--d--h";
			}

		}
	}
}
