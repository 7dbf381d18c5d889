package com.privetro.cronosurf.wear;

// The watch face service. Watch faces are wallpaper services; the Wear support library's GL face
// service is not served here, so this extends the platform's WallpaperService. No GL face is in the
// tree: the drawing is a plain stand-in that shows the time (with the alarm, countdown and bezel
// state) as text on a canvas. The state, the settings it loads, the requests it consumes from the
// wear screens and the signals it schedules are the face's own work.

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.os.BatteryManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.service.wallpaper.WallpaperService;
import android.text.format.DateFormat;
import android.view.SurfaceHolder;

import com.privetro.cronosurf.R;

import app.clock.ClockApp;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class CronosurfGLWatchFace extends WallpaperService {

    // Weather: two city slots, the active one, and what the last fetch brought (latitude 99 = unknown)
    public static String apiKey = "ID=" + "YOUR_APP_ID";
    // Base address of the weather service; the system property weatherHost points it elsewhere (stubs/server)
    public static String weatherHost = System.getProperty("weatherHost", "https://api.openweathermap.org");
    public static String[] cityNames = {"", ""};
    public static String[] cityNameSuffixes = {"", ""};
    public static int cityIndex;
    public static float[] cityLatitudes = {99, 99};
    public static float[] cityLon = new float[2];
    /** Time of the last successful weather fetch; 0 forces a refetch. */
    public static long locationUpdateTime;
    public static long dataTimestamp;
    public static int temperatureC;
    public static boolean isLoaded;
    public static int weatherDisplayMode;
    public static boolean fahrenheit;
    public static boolean fahrenheitChanged;

    // Requests the wear screens leave for the face
    /** 0-7 load that alarm preset, 8-15 that countdown preset, -1 none. */
    public static int pendingPreset = -1;
    public static int bezelAngle;
    public static int bezelStepDeg = 6;
    /** The current minute with its fraction, e.g. 7.4; times 6 gives the minute hand's angle. */
    public static float currentMinute;
    public static boolean resetRequested;
    public static boolean resetColorRequested;
    /** Step counter listener: 1 register, 2 unregister. */
    public static int pendingListenerOp;
    public static boolean aboutPending;
    public static boolean aboutConfirmed;
    public static boolean powerStateChanged;
    public static String dialogMessage = "";

    // Alarm and countdown with their presets; slots 6 and 7 are the sunrise and sunset alarms
    public static int alarmHour = 7;
    public static int alarmMinute;
    public static final int[] defaultAlarmHours = {6, 6, 7, 7, 8, 9, 0, 0};
    public static final int[] defaultAlarmMinutes = {0, 30, 0, 30, 0, 0, 0, 0};
    public static int[] alarmHours = defaultAlarmHours.clone();
    public static int[] alarmMinutes = defaultAlarmMinutes.clone();
    public static int cdTimeSeconds = 300;
    public static final int[] defaultCdSlots = {60, 180, 300, 600, 900, 1800, 3600, 5400};
    public static int[] cdSlots = defaultCdSlots.clone();
    public static String alarmStatusText = "";
    /** Starts with '-' while the sun times are unknown. */
    public static String statusText = "-";
    public static long cachedSunriseSec;
    public static long cachedSunsetSec;

    // Colour presets
    public static final int[] defaultColors = {0xFFFFB000, 0xFFFF3030, 0xFF3DFF3D, 0xFF00C8FF, 0xFFFF7500};
    public static int[] colors = defaultColors.clone();
    public static int colorIndex;

    // Signals: alarmMode 0 sound, 1 vibration, 2 both; chimeMode 0 off, 1 sound, 2 vibration, 3 both
    public static int alarmMode;
    public static int chimeMode;
    public static long wakeLockTimeout = 10 * 60 * 1000L;
    public static boolean shortCountdownVibration;
    public static boolean chimeInAmbient = true;
    public static boolean countHours = true;
    public static boolean gradualAlarmVolume;
    public static boolean repeatAlarm;
    /** The device has a speaker. */
    public static boolean soundEnabled;
    /** The pro variant. */
    public static boolean canToggleParty;
    public static AudioManager audioManager;

    // Settings pages (the preference key each is loaded from is in loadSettings)
    public static boolean showDigitalDate, stepCounterEnabled, showBatteryAnalog, moonPhase, showBatteryDigital;
    public static int ambientDim;
    public static float smoothedBattery;
    public static boolean quickStopwatch, showThousandths, dynamicBezel, bezelTelemeter, resetFaceCycle, hideNonSecondHands;
    public static long lastMillisTick;
    public static boolean shiftable, smoothSecondHand, experimentalFeatures, instantHands, autoReturnAuto, noonOnTop, geomSetButtons;
    public static int weekNumberRule;
    /** The day, outside night mode, from [0] to [1]. */
    public static int[] dayBoundHours = {7, 22};
    public static int[] dayBoundMinutes = {0, 0};
    public static boolean autoNightMigrated;
    public static int autoNightMethod = 1;
    public static boolean nightModeTransition;
    public static boolean blackBackground, solidHands, minimalAmbient, modernDateRings, logoEnabled;

    static Context faceContext;
    static final Paint facePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    static boolean alarmOn;
    static long alarmMillis;
    static long cdEndMillis;
    /** An alarm or countdown has gone off and rings until the face is tapped. */
    static boolean ringing;
    static int stepCount = -1;

    private WearAlarmReceiver powerReceiver;
    private final SensorEventListener stepListener = new SensorEventListener() {
        @Override
        public void onSensorChanged(SensorEvent event) {
            stepCount = (int) event.values[0];
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }
    };

    /** ClockApp.formatDuration: format 2 gives H:MM:SS, others a compact "1h02m" or "45s". */
    public static String formatDuration(long ms, int format) {
        return ClockApp.formatDuration(ms, format);
    }

    /** Draws the face in the given colour from now on. */
    public static void applyColor(int argb) {
        facePaint.setColor(argb);
    }

    /** Vibrates one pulse for each hour on a 12-hour dial: 0 and 12 give 12, 15 gives 3. */
    public static void signalHour(int hourOfDay) {
        int count = hourOfDay % 12 == 0 ? 12 : hourOfDay % 12;
        long[] pattern = new long[count * 2];
        for (int i = 0; i < count; i++) {
            pattern[2 * i] = i == 0 ? 0 : 400;
            pattern[2 * i + 1] = 150;
        }
        ((Vibrator) faceContext.getSystemService(Context.VIBRATOR_SERVICE)).vibrate(pattern, -1);
    }

    /** Shows the text in ShowToastDlg for 2 s, or 3.7 s when long. */
    public static void showToast(Context ctx, String text, boolean longDuration) {
        dialogMessage = text;
        ctx.startActivity(new Intent(ctx, ShowToastDlg.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                .putExtra("b_showToast_long", longDuration));
    }

    @Override
    public void onCreate() {
        super.onCreate();
        faceContext = getApplicationContext();
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        soundEnabled = getPackageManager().hasSystemFeature(PackageManager.FEATURE_AUDIO_OUTPUT);
        canToggleParty = getPackageName().endsWith(".pro");
        for (int xml : new int[]{R.xml.settings_wear, R.xml.nested_wx, R.xml.nested_sw, R.xml.nested_adv, R.xml.nested_autonm, R.xml.nested_appear})
            PreferenceManager.setDefaultValues(this, xml, true);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        loadSettings(prefs);
        loadState(prefs);
        applyColor(colors[colorIndex]);
        pendingListenerOp = stepCounterEnabled ? 1 : 0;
        if (prefs.getBoolean("b_freshInstall", true)) {
            // The about screen shows until WearDialog's OK confirms it
            aboutPending = true;
            openDialog(getString(R.string.str_aboutWear), "b_aboutInfo");
        }
        powerReceiver = new WearAlarmReceiver();
        IntentFilter power = new IntentFilter(Intent.ACTION_POWER_CONNECTED);
        power.addAction(Intent.ACTION_POWER_DISCONNECTED);
        registerReceiver(powerReceiver, power);
        powerStateChanged = true;
        if (alarmOn) scheduleAlarm();
        scheduleChime();
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(powerReceiver);
        ((SensorManager) getSystemService(SENSOR_SERVICE)).unregisterListener(stepListener);
        saveState();
        super.onDestroy();
    }

    @Override
    public Engine onCreateEngine() {
        return new FaceEngine();
    }

    /** Loads what the wear settings pages write to the default preferences. */
    static void loadSettings(SharedPreferences p) {
        showDigitalDate = p.getBoolean("W_dateDigital", false);
        showBatteryAnalog = p.getBoolean("W_showBatAnalog", false);
        moonPhase = p.getBoolean("W_moonPh", true);
        showBatteryDigital = p.getBoolean("W_showBatDigital", true);
        stepCounterEnabled = p.getBoolean("W_stepCounter", false);
        gradualAlarmVolume = p.getBoolean("W_algradualvol", false);
        alarmMode = Integer.parseInt(p.getString("W_vibration", "0"));
        chimeMode = soundEnabled ? Integer.parseInt(p.getString("W_chime", "0")) : p.getBoolean("W_chime_vibrateonly", false) ? 2 : 0;
        ambientDim = Integer.parseInt(p.getString("W_ambientDim", "0"));
        repeatAlarm = p.getBoolean("W_repeatal", true);
        weatherDisplayMode = Integer.parseInt(p.getString("wx_showData", "0"));
        fahrenheit = p.getBoolean("wx_Fahrenheit", false);
        quickStopwatch = p.getBoolean("W_quicksw", false);
        showThousandths = p.getBoolean("W_swThousandths", false);
        dynamicBezel = p.getBoolean("W_swDynamicBezel", false);
        hideNonSecondHands = p.getBoolean("W_sw_dig_TME", false);
        shiftable = p.getBoolean("W_shiftable", false);
        smoothSecondHand = p.getBoolean("W_sweep", true);
        instantHands = p.getBoolean("W_instantHands", true);
        autoReturnAuto = p.getBoolean("W_autoReturnAuto", true);
        noonOnTop = p.getBoolean("W_noon_ontop", true);
        geomSetButtons = p.getBoolean("W_geomSetBtns", false);
        weekNumberRule = Integer.parseInt(p.getString("W_weeknumberdef", "0"));
        autoNightMethod = Integer.parseInt(p.getString("W_autonightmode_method", "1"));
        nightModeTransition = p.getBoolean("W_transitionNM1", false);
        dayBoundHours[0] = p.getInt("w_day_start_h", 7);
        dayBoundMinutes[0] = p.getInt("w_day_start_m", 0);
        dayBoundHours[1] = p.getInt("w_day_end_h", 22);
        dayBoundMinutes[1] = p.getInt("w_day_end_m", 0);
        blackBackground = p.getBoolean("W_blackBgnd", false);
        solidHands = p.getBoolean("W_solidHands", false);
        minimalAmbient = p.getBoolean("W_simpleambient", false);
        modernDateRings = p.getBoolean("W_modernDateRings", true);
        logoEnabled = p.getBoolean("W_logo2", true);
    }

    /** Loads what the screens change in memory and the face saves: presets, colours, cities, alarm, bezel. */
    static void loadState(SharedPreferences p) {
        for (int i = 0; i < 8; i++) {
            alarmHours[i] = p.getInt("P_alH_" + i, defaultAlarmHours[i]);
            alarmMinutes[i] = p.getInt("P_alM_" + i, defaultAlarmMinutes[i]);
            cdSlots[i] = p.getInt("P_cd_" + i, defaultCdSlots[i]);
        }
        for (int i = 0; i < colors.length; i++) colors[i] = p.getInt("colorP" + i, defaultColors[i]);
        colorIndex = p.getInt("currColorIdx", 0);
        cityNames[0] = p.getString("wx_city_0", "");
        cityNames[1] = p.getString("wx_city_1", "");
        cityIndex = p.getInt("ctyIdx", 0);
        alarmHour = p.getInt("alHour", 7);
        alarmMinute = p.getInt("alMinute", 0);
        alarmOn = p.getBoolean("b_alarm_on", false);
        cdTimeSeconds = p.getInt("i_cdTime_s", 300);
        cdEndMillis = p.getLong("l_cdEndMillis", 0);
        experimentalFeatures = p.getBoolean("b_EXP_Features", false);
        bezelAngle = p.getInt("bezelAngle", 0);
        bezelStepDeg = p.getInt("bezelStep", 6);
    }

    static void saveState() {
        SharedPreferences.Editor e = PreferenceManager.getDefaultSharedPreferences(faceContext).edit();
        for (int i = 0; i < 8; i++) {
            e.putInt("P_alH_" + i, alarmHours[i]).putInt("P_alM_" + i, alarmMinutes[i]).putInt("P_cd_" + i, cdSlots[i]);
        }
        for (int i = 0; i < colors.length; i++) e.putInt("colorP" + i, colors[i]);
        e.putInt("currColorIdx", colorIndex).putString("wx_city_0", cityNames[0]).putString("wx_city_1", cityNames[1])
                .putInt("ctyIdx", cityIndex).putInt("alHour", alarmHour).putInt("alMinute", alarmMinute)
                .putBoolean("b_alarm_on", alarmOn).putInt("i_cdTime_s", cdTimeSeconds).putLong("l_cdEndMillis", cdEndMillis).putBoolean("b_EXP_Features", experimentalFeatures)
                .putInt("bezelAngle", bezelAngle).putInt("bezelStep", bezelStepDeg).apply();
    }

    /** Schedules the alarm for the next time the clock shows alarmHour:alarmMinute. */
    void scheduleAlarm() {
        Calendar at = Calendar.getInstance();
        long now = at.getTimeInMillis();
        at.set(Calendar.HOUR_OF_DAY, alarmHour);
        at.set(Calendar.MINUTE, alarmMinute);
        at.set(Calendar.SECOND, 0);
        at.set(Calendar.MILLISECOND, 0);
        if (at.getTimeInMillis() <= now) at.add(Calendar.DAY_OF_YEAR, 1);
        alarmMillis = at.getTimeInMillis();
        WearAlarmReceiver.scheduleAlarm(this, 1, alarmMillis - now, true);
    }

    /** The chime goes off at each full hour while chimeMode is on; the receiver then reschedules it. */
    void scheduleChime() {
        Calendar c = Calendar.getInstance();
        if (chimeMode != 0)
            WearAlarmReceiver.scheduleAlarm(this, 3, 3600000 - c.get(Calendar.MINUTE) * 60000L - c.get(Calendar.SECOND) * 1000L, true);
        else WearAlarmReceiver.cancelAlarm(this, 3);
    }

    void openDialog(String message, String extra) {
        dialogMessage = message;
        startActivity(new Intent(this, WearDialog.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK).putExtra(extra, true));
    }

    /** Consumes the requests the wear screens and the receiver left, once a frame. */
    void update() {
        long now = System.currentTimeMillis();
        Calendar c = Calendar.getInstance();
        currentMinute = c.get(Calendar.MINUTE) + c.get(Calendar.SECOND) / 60f;
        if (pendingPreset >= 0) {
            if (pendingPreset < 8) {
                alarmHour = alarmHours[pendingPreset];
                alarmMinute = alarmMinutes[pendingPreset];
                if (pendingPreset < 6) alarmStatusText = "";
                alarmOn = true;
                scheduleAlarm();
            } else {
                cdTimeSeconds = cdSlots[pendingPreset - 8];
                cdEndMillis = now + cdTimeSeconds * 1000L;
                WearAlarmReceiver.scheduleAlarm(this, 2, cdTimeSeconds * 1000L, true);
            }
            pendingPreset = -1;
        }
        if (resetRequested) {
            resetRequested = false;
            loadSettings(PreferenceManager.getDefaultSharedPreferences(this));
            scheduleChime();
        }
        if (resetColorRequested) {
            resetColorRequested = false;
            openDialog(getString(R.string.str_resetColor), "b_resetCol");
        }
        if (aboutConfirmed) {
            aboutConfirmed = aboutPending = false;
            PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean("b_freshInstall", false).apply();
        }
        if (pendingListenerOp != 0) {
            SensorManager sm = (SensorManager) getSystemService(SENSOR_SERVICE);
            Sensor steps = sm.getDefaultSensor(Sensor.TYPE_STEP_COUNTER);
            if (pendingListenerOp == 1 && steps != null) sm.registerListener(stepListener, steps, SensorManager.SENSOR_DELAY_NORMAL);
            if (pendingListenerOp == 2) {
                sm.unregisterListener(stepListener);
                stepCount = -1;
            }
            pendingListenerOp = 0;
        }
        if (powerStateChanged) {
            powerStateChanged = false;
            Intent battery = registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
            if (battery != null)
                smoothedBattery = 100f * battery.getIntExtra(BatteryManager.EXTRA_LEVEL, 0) / battery.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
        }
        if (alarmOn && now >= alarmMillis) {
            ringing = true;
            if (repeatAlarm) scheduleAlarm();
            else alarmOn = false;
        }
        if (cdEndMillis != 0 && now >= cdEndMillis) {
            ringing = true;
            cdEndMillis = 0;
        }
    }

    /** A tap stops a ringing alarm or countdown; else one on the bezel mark's ring opens the bezel screen, one elsewhere the presets. */
    void tap(int x, int y, Rect face) {
        if (ringing) {
            ringing = false;
            sendBroadcast(new Intent(this, WearAlarmReceiver.class).putExtra("requestId", 101));
        } else {
            // draw() puts the mark's centre 0.45 of the face from its centre, with a radius of 0.03 of the face
            boolean onRing = Math.abs(Math.hypot((x - face.exactCenterX()) / face.width(), (y - face.exactCenterY()) / face.height()) - 0.45) <= 0.03;
            startActivity(new Intent(this, onRing ? Bezel60Setting.class : WearPresetsActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
    }

    /** The lines the stand-in face shows. */
    public List<String> faceLines() {
        boolean is24Hour = DateFormat.is24HourFormat(this);
        Calendar c = Calendar.getInstance();
        List<String> lines = new ArrayList<>();
        lines.add(DateFormat.format(is24Hour ? "HH:mm:ss" : "h:mm:ss a", c).toString());
        lines.add(DateFormat.format("EEE d MMM", c).toString());
        if (alarmOn) lines.add("AL " + WearPresetsActivity.formatTime(alarmHour, alarmMinute, is24Hour) + " " + alarmStatusText);
        if (cdEndMillis != 0) lines.add("CD " + formatDuration(cdEndMillis - c.getTimeInMillis() + 999, 2));
        if (ringing) lines.add("Tap to stop");
        if (showBatteryAnalog || showBatteryDigital) lines.add(Math.round(smoothedBattery) + "%" + (stepCount >= 0 ? "  " + stepCount + " steps" : ""));
        return lines;
    }

    class FaceEngine extends Engine {
        private final Handler handler = new Handler(Looper.getMainLooper());
        private final Runnable tick = new Runnable() {
            @Override
            public void run() {
                update();
                draw();
                handler.postDelayed(this, 1000 - System.currentTimeMillis() % 1000);
            }
        };

        @Override
        public void onVisibilityChanged(boolean visible) {
            handler.removeCallbacks(tick);
            if (visible) {
                // The screens change the state while they cover the face; apply their requests, then keep it
                tick.run();
                saveState();
            }
        }

        @Override
        public Bundle onCommand(String action, int x, int y, int z, Bundle extras, boolean resultRequested) {
            if (android.app.WallpaperManager.COMMAND_TAP.equals(action)) tap(x, y, getSurfaceHolder().getSurfaceFrame());
            return null;
        }

        @Override
        public void onDestroy() {
            handler.removeCallbacks(tick);
        }

        void draw() {
            SurfaceHolder holder = getSurfaceHolder();
            Canvas canvas = holder.lockCanvas();
            if (canvas == null) return;
            int w = canvas.getWidth(), h = canvas.getHeight();
            canvas.drawColor(blackBackground ? Color.BLACK : 0xFF202020);
            // the 60-minute bezel's zero mark, turned by bezelAngle
            double a = Math.toRadians(bezelAngle - 90);
            canvas.drawCircle(w / 2f + (float) Math.cos(a) * w * 0.45f, h / 2f + (float) Math.sin(a) * h * 0.45f, w * 0.03f, facePaint);
            facePaint.setTextAlign(Paint.Align.CENTER);
            List<String> lines = faceLines();
            for (int i = 0; i < lines.size(); i++) {
                // the time large, the rest below it
                facePaint.setTextSize(i == 0 ? h * 0.16f : h * 0.07f);
                canvas.drawText(lines.get(i), w / 2f, h * (0.4f + 0.1f * i), facePaint);
            }
            holder.unlockCanvasAndPost(canvas);
        }
    }
}
