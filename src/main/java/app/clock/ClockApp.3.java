package app.clock;

import astro.AstroUtil;
import com.badlogic.gdx.ApplicationListener;
import com.badlogic.gdx.Game;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import geo.GeoLocation;
import java.util.Calendar;
import java.util.Locale;
import solar.SunCalc;

// Main clock application class: input handling for the dial, the stopwatch, the countdown
// and the alarm, plus sun and moon calculations.
// Members it uses that are declared elsewhere in the class:
//   private void updateTimeFields()
//   private void layoutElements()
//   private void playSound(int sound, boolean flag)
//   private void resetCountdown(boolean flag)
//   private void resetStopwatch(boolean flag)
//   private void adjustAlarmHour(int step)
//   private void adjustAlarmMinute(int step)
//   private void updateState(int mode, boolean flagA, boolean flagB)
//   private void adjustCountdown(int step)
//   private void applyScroll(float amount)
//   private void logStatus(int code, int value)
//   private String formatValue(float value)
public class ClockApp extends Game implements ApplicationListener {
    private Calendar calendar = Calendar.getInstance();
    public static int alarmCount2;
    private long lastAlarmMs;
    public static boolean stopwatchRunning = false;
    private float hourAngle = 0;
    public static float angleHour = 0;
    public static float swSeconds = 0;
    public static float angleSecond = 0;
    public static float angleDay = 0;
    private int alarmCount;
    private static boolean alarmSetMode;
    private int adjustStep;
    public static boolean countdownRunning = false;
    private static int countdownState = 0;
    public static boolean countdownRepeat = false;
    public static int countdownSeconds = 300;
    int clockMode;
    public static float countdownHour;
    private float tempHour;
    public static long countdownRemaining = 0;
    private static int alarmState2 = 0;
    public static boolean alarmOn = false, alarmOn2;
    public static int  alarmMinute = 0, alarmHour = 12;
    public static boolean alarmPending = false;
    private static BitmapFont digitFont, highlightFont;
    public static String[] cityNames = new String[2];
    public static int cityIndex = 0;
    private boolean citySelected, coarseStep, brightnessRead;
    private TextureRegion backgroundTexture, iconShare;
    private static Color colorNormal = Color.valueOf("00000000");
    private static Color colorHighlight = Color.valueOf("00000000");
    public static float[] cityLats = new float[2], cityLons = new float[2];
    private static Label cityLabel, leftLabel;
    private long lastActivityMillis;
    public static boolean accelEnabled;
    private static boolean tachymeterOn;
    public static boolean andrWatchMode, altScaleMode;
    private boolean calendarDirty, dateDirty;
    private float bezelX;
    private String calendarText;
    private TextureRegion faceHilites;
    private int colorIndex;
    private boolean forecastDirty, keepAwake, pendingReset, splitView;
    private long displayMillis;
    private long hiddenElapsed;
    private long deadlineMillis;
    private int flashTimer;
    public static long elapsedMillis;
    public static boolean showMillis;
    private long lastAzimuthMillis;
    private boolean bezelTelemeter;
    private static float dialScale;
    private float snapZ, snapW;
    private float momentum;
    private long dateStamp;
    private boolean alarmEnabled, blinkHalf;
    private float hourOffset;
    private int tickCounter, dialIndex;
    private TextureRegion alarmOverlay;
    private float baseAngle = 0, tickStep = 15, minStep = 3, easeOffset = 0;
    private float targetAngle = 0;
    private static int blinkCounter = 0;
    private long lastAlarmTime2;
    private Texture atlas2;
    public static int[] presets = new int[5];
    private int displayMode2, pageIndex, phaseCounter;
    private String helpText;
    private static TextureRegion cachedRegion;
    private long lastPaintMillis;
    private boolean compassMode = false;
    private String celsiusText, fahrenheitText;
    private float dragOffsetX = 0;
    private float dragOffsetY = 0;
    public static boolean isSoundOn;
    private static int freshInstallFlag = 0;
    public static long accumulatedRunMillis;
    public static long runStartMillis;
    public static boolean forward;
    private long alarmTime;
    private static PlatformBridge platform;
    private boolean autoStart;
    private final int maxSteps;
    private boolean silent;
    private Calendar calendar2;
    private boolean initialized = false;
    private float zoom = 1;
    private float dialRotation = 0;
    private float alarmBlinkTimer, batteryLevel2 = 0;
    private float angle;
    private int strikeCount;
    private static TextureRegion dialRegion;

    public interface PlatformBridge {
        void setKeepScreenOn(boolean on);
        float getBatteryLevel();
        void disableAutoOff();
        void showMessage(String message, boolean flag);
        void loadAds();
        void playTrack(boolean play);
        void acquireWakeLock();
        void setAlarmSound(boolean enabled, int sound);
        void dismissDialog();
        boolean isBatteryCharging();
        void keepScreenOn();
        boolean isConnected();
        void hideBanner();
        void showDialog(String title, String message, String positiveText, String negativeText, boolean close);
        void flushData();
        void setAlarm(boolean on);
        void enableSound();
        void scheduleAlarm(int code, long timeMillis, int value, boolean flag);
        void setVibration(boolean on);
        void setLocked(boolean locked);
        void setBrightness(int level);
        void clearAlerts();
        void closeApp();
    }

    private void handlePress() {
        // A running countdown alert is dismissed before any mode handling.
        if (countdownState > 0) resetCountdown(true);
        else if (alarmState2 == 1) {
            logStatus(3, 5);
        }
        else {
            switch (clockMode) {
                case 0: {
                    if (displayMode2 == 1) {
                        if (coarseStep) {
                            // The coarse step acts only on every second press.
                            if (tickCounter++ > 0) {
                                tickCounter = 0;
                                if (forward) {
                                    // Coarse limits are 12 tighter than the fine limits, so a
                                    // 12-step never goes past the fine range of about ±600 shifted
                                    // by dialIndex.
                                    if (colorIndex < 587 - dialIndex) colorIndex += 12;
                                } else {
                                    if (-colorIndex < 588 + dialIndex) colorIndex -= 12;
                                }
                            }
                        } else {
                            if (forward) {
                                if (colorIndex < 599 - dialIndex) colorIndex++;
                            } else {
                                if (-colorIndex < 600 + dialIndex) colorIndex--;
                            }
                        }
                        calendarDirty = true;
                        dateDirty = true;
                        citySelected = false;
                    } else if (displayMode2 == 2){
                        if (alarmCount > 0) flashTimer = 5;
                    } else {
                        if (alarmCount2 == 1 && alarmCount > 0) flashTimer = 5;
                        if (!brightnessRead) {
                            brightnessRead = true;
                            batteryLevel2 = platform().getBatteryLevel();
                        }
                    }
                    break;
                }
                case 1: {
                    // A running stopwatch can be reset only when accelEnabled is set. The sound
                    // plays only if some hand is off zero.
                    if (!stopwatchRunning || accelEnabled) {
                        if (angleHour != 0 || swSeconds != 0 || angleSecond != 0)
                            playSound(stopwatchRunning ? 0 : 1, true);
                        resetStopwatch(false);
                    }
                    break;
                }
                case 2: {
                    if (adjustStep == 0) {
                        // While the countdown runs the press toggles repeat. While it is stopped
                        // with time already run, the press resets it.
                        if (countdownRunning) {
                            countdownRepeat = !countdownRepeat;
                            playSound(countdownRepeat ? 2 : 0, true);
                        } else if (accumulatedRunMillis != 0) resetCountdown(true);
                    } else {
                        switch (adjustStep) {
                            case 1: adjustCountdown(forward ? 3600 : -3600); break;
                            case 2: adjustCountdown(forward ? 60 : -60); break;
                            case 3: adjustCountdown(forward ? 1 : -1); break;
                        }
                        updateTimeFields();
                    }
                    break;
                }
                case 3: {
                    switch (adjustStep) {
                        case 0:
                            if (alarmPending) alarmSetMode = !alarmSetMode;
                            break;
                        case 1: adjustAlarmHour(forward ? 1 : -1); break;
                        case 2: adjustAlarmMinute(forward ? 1 : -1); break;
                    }
                    break;
                }
                case 4: {
                    if (phaseCounter == 3) phaseCounter = 0;
                    if (adjustStep == 1) applyScroll(forward ? 1 : -1);
                    else if (adjustStep == 2) applyScroll(forward ? 0.25f : -0.25f);
                    else if (isSoundOn) {
                        compassMode = !compassMode;
                        if (compassMode) {
                            playSound(0, false);
                            lastAzimuthMillis = System.currentTimeMillis();
                        } else playSound(1, false);
                    }
                    break;
                }
            }
            if (adjustStep != 0 || displayMode2 != 0) lastActivityMillis = System.currentTimeMillis();
            if (freshInstallFlag == 2) pendingReset = true;
        }
        if (andrWatchMode) lastPaintMillis = System.currentTimeMillis();
    }
    
    private void updateRemaining() {
        // Remaining time equals the total minus the current run segment minus earlier runs. For
        // example, 300 s total, 100 s accumulated and 50 s in this run leave 150000 ms. The result
        // goes negative once the time has passed.
        countdownRemaining = (countdownSeconds * 1000 - (System.currentTimeMillis()
                        - runStartMillis + accumulatedRunMillis));
    }

    private void cancelAlarm() {
        platform().flushData();
    }

    private void updateDialScale() {
        switch (blinkCounter) {
            // blinkCounter 0 to 2 selects the base, 1.0824× or 1.1715× scale; for example, 0.62 ×
            // 1.0824 ≈ 0.671. Other values keep the current scale but still relayout.
            case 0: dialScale = andrWatchMode ? 0.7853f : altScaleMode ? 0.64f : 0.62f; break;
            case 1:
                dialScale = 1.0824f * (andrWatchMode ? 0.7853f : altScaleMode ? 0.64f : 0.62f);
                break;
            case 2:
                dialScale = 1.1715f * (andrWatchMode ? 0.7853f : altScaleMode ? 0.64f : 0.62f);
                break;
        }
        layoutElements();
    }

    private void handleRelease() {
        if (countdownState > 0) resetCountdown(true);
        else if (alarmState2 == 1) {
            logStatus(3, 4);
        }
        else {
            switch (clockMode) {
                case 0: {
                    if (phaseCounter != 0)
                        phaseCounter = 0;
                    // displayMode2 cycles 0, 1, 2. Mode 2, the sun times, is offered only when
                    // alarmCount2 > 0 and a named city is selected; otherwise the cycle is 0, 1,
                    // 0.
                    if (++displayMode2 > (alarmCount2 > 0 && citySelected
                            && !cityNames[cityIndex].isEmpty() ? 2 : 1)) displayMode2 = 0;
                    if (displayMode2 == 1) {
                        colorIndex = 0;
                        citySelected = true;
                        playSound(0, false);
                    } else if (displayMode2 == 2){  // sunrise and sunset
                        playSound(0, false);
                        forecastDirty = true;
                        if (alarmCount > 0) flashTimer = 5;
                        // Sun times are recomputed only when the earlier of the stored sunrise and
                        // sunset has already passed.
                        if (Math.min(dateStamp, lastAlarmTime2) < calendar.getTimeInMillis() / 1000)
                            computeSunTimes();
                        calendar2.setTimeInMillis(1000 * lastAlarmTime2);
                    } else {
                        playSound(1, false);
                        if (colorIndex != 0) {
                            calendarDirty = true;
                            dateDirty = true;
                        }
                        flashTimer = 0;
                    }
                    break;
                }
                case 1: {
                    if (accelEnabled && (angleHour != 0 || swSeconds != 0 || angleSecond != 0)) {
                        if (stopwatchRunning) splitView = !splitView;
                        else if (splitView) splitView = false;
                        else if (tachymeterOn) {
                            if (bezelTelemeter) {
                                if (ClockApp.elapsedMillis < 60000) {
                                    // 340.27 m/s is the speed of sound. Milliseconds times m/s /
                                    // 1000 gives metres, and a further / 1000 gives km. For
                                    // example, 3000 ms gives 1.02 km, or 0.63 mi.
                                    float dist = ClockApp.elapsedMillis * 340.27f / 1000 / 1000;
                                    platform().showMessage("Telemeter: "
                                            + String.format(Locale.getDefault(), "%.2f s\n"
                                            , ClockApp.elapsedMillis / 1000f) + formatValue(dist) + " km\n"
                                            + formatValue(dist / 1.609f) + " mi", true);
                                } else platform().showMessage("Telemeter: max 60 s!", true);
                            } else {
                                if (ClockApp.elapsedMillis < 1200000)
                                    platform().showMessage("Tachymeter: " + String.format(
                                            Locale.getDefault(), "%.2f s\n", ClockApp.elapsedMillis / 1000f)
                                            + formatValue(3600000 / (float) ClockApp.elapsedMillis), true);
                                else platform().showMessage("Tachymeter: max 20 minutes!", true);
                            }
                        }
                        if (splitView != keepAwake) {
                            keepAwake = splitView;
                            if (keepAwake) {
                                playSound(2, false);
                                // Freezes the hands for the split display. momentum is in 1/20 s
                                // units (0 to 19.98) and is rounded to whole units unless
                                // milliseconds are shown.
                                momentum = showMillis ? displayMillis % 1000 / 50f : Math.round(displayMillis % 1000 / 50f);
                                hourOffset = swSeconds;
                                snapZ = angleSecond;
                                snapW = angleDay;
                                hiddenElapsed = displayMillis;
                            } else playSound(1, false);
                        }
                    }
                    break;
                }
                case 2: {
                    if (!countdownRunning) {
                        if (adjustStep == 0) playSound(0, false);
                        // Edit steps 1 to 3 select hours, minutes and seconds, which handlePress
                        // moves by 3600, 60 and 1. After step 3 editing ends and the countdown is
                        // reset.
                        if (++adjustStep > 3) {
                            adjustStep = 0;
                            resetCountdown(true);
                        } else alarmBlinkTimer = 20;
                        // countdownHour is in hours. For example, 0.0833 h gives 300 s.
                        countdownSeconds = Math.round(countdownHour * 3600);
                    }
                    break;
                }
                case 3: {
                    if (adjustStep == 0) {
                        adjustStep = 1;
                        playSound(0, false);
                        if (autoStart) autoStart = false;
                    } else if (adjustStep == 1) adjustStep = 2;
                    else if (adjustStep == 2) {
                        adjustStep = 0;
                        alarmState2 = 0;
                        playSound(1, true);
                        updateState(1, alarmOn, true);
                    }
                    if (adjustStep != 0) alarmBlinkTimer = 20;
                    break;
                }
                case 4: {
                    if (!compassMode) {
                        switch (adjustStep) {
                            case 0: adjustStep = 1; alarmBlinkTimer = 20; playSound(0, false); break;
                            case 1: adjustStep = 2; alarmBlinkTimer = 20; break;
                            default: adjustStep = 0; playSound(1, true);
                        }
                    }
                    break;
                }
            }
            if (adjustStep == 0 && displayMode2 == 0) {
                if (compassMode) lastAzimuthMillis = System.currentTimeMillis();
            } else lastActivityMillis = System.currentTimeMillis();
        }
        if (freshInstallFlag == 2) pendingReset = true;
        if (andrWatchMode) lastPaintMillis = System.currentTimeMillis();
    }

    private void computeSunTimes() {
        // A latitude of 99 lies outside ±90 and marks a city without coordinates.
        if (cityLats[cityIndex] == 99) {
            calendarText = "--:--";
        } else {
            SunCalc calc = new SunCalc(new GeoLocation(Double.toString(cityLats[cityIndex]),
                    Double.toString(cityLons[cityIndex])), "America/New_York");
            if (calc.riseTime(calendar) != null) {
                // Sunrise and sunset are kept in epoch seconds.
                dateStamp = calc.riseTime(calendar).getTimeInMillis() / 1000;
                int diffInMinutes = Math.round(((lastAlarmTime2 = calc.setTime(calendar)
                        .getTimeInMillis() / 1000) - dateStamp) / 60f);
                // A sunset earlier in the day than the sunrise wraps around midnight.
                if (diffInMinutes < 0) diffInMinutes += 1440;
                // Day length is shown as HHMM digits. For example, 06:10 to 19:45 gives 815
                // minutes, shown as "1335". Values of exactly 0 or 1440 show "--:--".
                calendarText = (diffInMinutes > 0 && diffInMinutes < 1440)
                        ? String.format(Locale.US, "%02d%02d", diffInMinutes / 60, diffInMinutes % 60)
                        : "--:--";
                // A sunrise that has already passed is replaced by tomorrow's sunrise, and the
                // same is done for sunset below. dateStamp = 0 flags that a time was not found.
                if (dateStamp < calendar.getTimeInMillis() / 1000) {
                    Calendar tomorrow = Calendar.getInstance();
                    tomorrow.add(Calendar.DATE, 1);
                    Calendar nextSunrise = calc.riseTime(tomorrow);
                    if (nextSunrise != null)
                        dateStamp = nextSunrise.getTimeInMillis() / 1000;
                    else dateStamp = 0;
                }
                if (dateStamp != 0) {
                    if (lastAlarmTime2 < calendar.getTimeInMillis() / 1000) {
                        Calendar tomorrow = Calendar.getInstance();
                        tomorrow.add(Calendar.DATE, 1);
                        Calendar nextSunset = calc.setTime(tomorrow);
                        if (nextSunset != null)
                            lastAlarmTime2 = nextSunset.getTimeInMillis() / 1000;
                        else dateStamp = 0;
                    }
                    if (displayMode2 == 2)
                        calendar2.setTimeInMillis((forecastDirty ? lastAlarmTime2 : dateStamp) * 1000);
                }
            } else dateStamp = 0;
            if (dateStamp == 0){
                // No sunrise or sunset found: polar day or polar night depending on season and latitude
                int dayOfYear = calendar2.get(Calendar.DAY_OF_YEAR);
                // Days 79 to 263 count as the northern summer half. Beyond ±65° this shows 24 h or
                // 0 h of daylight. Between ±65° calendarText keeps its earlier value.
                if (dayOfYear > 78 && dayOfYear < 264) {
                    if (cityLats[cityIndex] > 65) calendarText = "2400";
                    else if (cityLats[cityIndex] < -65) calendarText = "0000";
                } else {
                    if (cityLats[cityIndex] > 65) calendarText = "0000";
                    else if (cityLats[cityIndex] < -65) calendarText = "2400";
                }
            }
        }
    }

    private void computeAlarmOffset() {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, alarmHour);
        calendar.set(Calendar.MINUTE, alarmMinute);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        // Reading the hour back keeps the value Calendar normalized. Lenient rollover turns an
        // hour of 24 into 0 on the next day.
        alarmHour = calendar.get(Calendar.HOUR_OF_DAY);
        // The offset is measured against the calendar field, not the current clock, so it is only
        // as current as that field.
        lastAlarmMs = calendar.getTimeInMillis() - this.calendar.getTimeInMillis();
        // if less than current time, move to next day
        if ((alarmTime = lastAlarmMs) < 0) alarmTime = lastAlarmMs + 24 * 3600000L;
    }

    // Step from current toward target on a circular scale of the given period
    private float approachWrapped(float current, float target, int period) {
        // The return value is a step to add to current, not a new value. A return of plus or minus
        // period tells the caller to wrap current by a full turn.
        float delta = target - current;
        if (delta == -period) {
            // The target lies exactly one period below current. Both mark the same point on the
            // scale, so only the wrap is returned.
            return -period;
        } else if (delta > period / 2f) target -= period;
        else if (delta < -period / 2f) target += period;
        // Delta now takes the shorter way around the scale. For example, with period 60, current
        // 10 and target 50, the target becomes -10 and delta becomes -20.
        delta = target - current;
        float extent = Math.abs(delta) * 0.05f; // Easing amount
        // The step is 5% of the remaining distance, capped at one sixtieth of the period. With
        // delta -20 and period 60 it gives 1.
        extent = Math.min(extent, period / 60f);
        if (delta > 0) {
            // Stepping would pass the top of the scale, so the caller wraps instead of stepping.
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

    public static void setThemeColor(int color) {
        Color.argb8888ToColor(colorNormal, color);
        // The highlight is the RGB inverse of the normal colour. Alpha is left unchanged.
        colorHighlight.r = 1 - colorNormal.r;
        colorHighlight.g = 1 - colorNormal.g;
        colorHighlight.b = 1 - colorNormal.b;
        // The labels and fonts are dereferenced, so they must exist before this is called.
        leftLabel.setColor(colorNormal);
        cityLabel.setColor(colorNormal);
        digitFont.setColor(colorNormal);
        highlightFont.setColor(colorNormal);
    }

    static int[] moonPhaseDays(int year, int month) {  // month: 0-11
        Calendar calendar = Calendar.getInstance();
        calendar.set(year, month, 1, 0, 0, 0);
        double age = AstroUtil.MoonMath.ageDays(calendar);
        // The hour is first set to 12 so that DST_OFFSET is read for the target day; the second
        // set subtracts it, so every sampled day lands on the same standard-time hour even across
        // a DST change.
        int shift = 12 - (calendar.get(Calendar.ZONE_OFFSET) / (1000 * 60 * 60));
        // Days from the 1st of the month to the next new moon. For example, an age of 10 gives
        // 19.53, so the search starts at day index 18.
        float newMoon = (float) (29.53058868 - age);
        // The full moon is half a cycle from the new moon. It is taken earlier when the new moon
        // falls late in the month, for example 19.53 - 14.77 = 4.77.
        float fullMoon = newMoon + (newMoon > 14 ? -1 : 1) * 14.765294f;
        Calendar monthEnd = Calendar.getInstance();
        monthEnd.set(year, month + 1, 0);  // last day of the month
        int daysInMonth = monthEnd.get(Calendar.DAY_OF_MONTH);
        // Slots 0 and 1 hold new-moon days and slots 2 and 3 hold full-moon days, as 0-based
        // day-of-month indexes. A slot stays -1 when no phase is found in the month.
        int[] result = new int[4];
        for (int i = 0; i < 4; i++) result[i] = -1;  // initialize
        int from = (int) newMoon - 1;
        for (int j = 0; j < 3; j = j + 2) {  // j = 0: new moon, j = 2: full moon
            int index = -1;
            for (int step = 0; step < 2; step++) {
                // The starting value of 20 is a threshold the first sampled day must pass. After
                // that, each day is compared with the previous day's distance.
                double minDiff = 20;
                // Days past the month end roll into the next month through lenient Calendar.set.
                // The index < daysInMonth check drops those days.
                for (int day = from; day < from + 5; day++) {
                    calendar.set(year, month, day + 1, 12, 0, 0);
                    calendar.set(year, month, day + 1, shift
                            - calendar.get(Calendar.DST_OFFSET) / (1000 * 60 * 60), 0, 0);
                    double phase = Math.abs(AstroUtil.MoonMath.phaseDistance(calendar));
                    // For a new moon the day is kept while the distance keeps shrinking, so index
                    // ends on the local minimum. For a full moon it ends on the local maximum.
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

    private static PlatformBridge platform() { return platform; }

}
