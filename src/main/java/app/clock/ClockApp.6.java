package app.clock;

import com.badlogic.gdx.ApplicationListener;
import com.badlogic.gdx.Game;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

public class ClockApp extends Game implements ApplicationListener {
    public static String alarmLogStop = "";
    private static PlatformBridge platformBridge;
    public static String batteryLog = "";
    public static int batteryLevel;
    public static boolean trackingEnabled;
    private static long batteryTime;
    public static boolean timeMode = true;
    public static int language;
    public static boolean andrWatchMode;
    private static TextureRegion cachedRegion;
    private static Label leftLabel;
    private static Label cityLabel;
    public static float[] zoneOffsets = { 0.0f, 0.0f };
    public static int currWeatherIdx = 0;
    public static int[] presets = new int[5];
    public static boolean countdownRepeat = false;
    public static int countdownSeconds = 300;
    private static int alarmState2 = 0;
    public static boolean alarmOn = false;
    public static int alarmMinute = 0;
    public static int alarmHour = 12;
    public static int buttonMode = 0;
    private Timer alarmTimer;
    private boolean dateDirty;
    private boolean calendarDirty;
    private int calendarField;
    private Timer timeoutTimer;
    private long deadlineMillis;
    private TextureRegion alarmOverlay;
    private long lastPaintMillis;
    private long lastActivityMillis;
    private boolean alarmEnabled;
    private boolean calibrating;
    private float batteryLevel2 = 0.0f;
    private Calendar calendar = Calendar.getInstance();
    private float dragOffsetX = 0.0f;
    private String celsiusText;
    private int flashTimer;
    Color highlightColor;
    private int presetMode;
    private int displayMode2;
    private boolean autoRestart;
    private boolean alarmStopped;
    private boolean dimmed;
    private boolean silent;
    private boolean offsetAdjusted;
    private int activePage;
    private int pendingPage;
    private float alarmBlinkTimer;
    private int tickCount;
    private int alarmCount;
    int clockMode;
    private int adjustStep;
    private String helpText;
    private int[] alarmHours;
    private int[] alarmMinutes;
    private int[] defaultAlarmHours;
    private int[] defaultAlarmMinutes;
    private int[] countdownPresets;
    private int[] defaultPresets;
    private TextButton[] alarmButtons;
    private TextButton[] timeButtons;

    public interface PlatformBridge {
        void setAlarm(boolean enabled, int mode);

        void vibrate();

        void playAlarmSound();

        void setFullScreen(boolean enabled);

        void stopAlarmSound();

        void exitApp();

        void showDialog(String title, String message, String positiveText, String negativeText, boolean cancelable);

        void showMessage(String text, boolean longDuration);

        boolean isCharging();

        boolean isScreenOn();

        void openSettings();

        void requestPermissions();

        void saveSettings();

        void dismissDialog();

        float getBatteryLevel();

        void setWakeLock(boolean enabled);

        void setDimmed(boolean enabled);

        void cancelNotification();

        void scheduleAlarm(int id, long triggerTime, int type, boolean repeat);

        void setKeepScreenOn(boolean keepOn);

        void showNotification();

        void setBrightness(int level);

        void setOrientationLock(boolean locked);
    }

    private void togglePreset(int slot) {
        // In calibrating mode the slots map to the upper half of the preset arrays. Indices 6 and
        // 7 (shown to users as presets 7 and 8) are refused below.
        int idx = (calibrating ? 4 : 0) + slot;
        boolean colorFlag = true;
        boolean changed;
        if ( idx < 6 ) {
	        // Tapping a preset that already holds the current alarm time restores its default.
	        // Otherwise the current time is stored and shown in white.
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
	        this.alarmButtons[slot].getLabel().setColor(!colorFlag ? Color.WHITE : this.highlightColor);
	        // Hide the button, and the label when something changed, for 200 ms as tap feedback.
	        // The Timer shows them again from its own thread.
	        this.alarmButtons[slot].setVisible(false);
	        if ( changed ) ClockApp.leftLabel.setVisible(false);
	        new Timer().schedule(new TimerTask() {
	            public void run() {
	            	ClockApp.this.alarmButtons[slot].setVisible(true);
	            	ClockApp.leftLabel.setVisible(true);
	            }}, 200L);
        } else {
        	String msg = "Presets 7 and 8 are reserved\nfor sunrise/sunset times";
        	if ( ClockApp.language==1 ) msg = "Presets 7 und 8 sind für\nSonnenauf-/-untergangszeiten reserviert";
        	if ( ClockApp.language==2 ) msg = "Preajustes 7 y 8 están reservados\npara salida/puesta del sol";
        	platform().showMessage(msg, true);
        }
    }

    private void toggleTimePreset(int slot) {
    	int idx = (calibrating ? 4 : 0)+slot;
    	boolean colorFlag = true;
    	boolean changed;
    	// Same toggle as togglePreset, but for countdown seconds. There is no reserved range, so
    	// every slot can be overwritten.
    	if ( countdownPresets[idx]==countdownSeconds ) {
    		countdownPresets[idx] = defaultPresets[idx];
    		changed = false;
    		playSound(1, true);
    	} else {
    		changed = true;
    		colorFlag = false;
        	countdownPresets[idx] = countdownSeconds;
        	playSound(0, true);
    	}
    	// Presets hold seconds and formatDuration takes milliseconds, e.g. 300 gives "0:05:00".
    	timeButtons[slot].setText(formatDuration(1000*countdownPresets[idx], 2));
    	timeButtons[slot].getLabel().setColor(!colorFlag ? Color.WHITE : highlightColor);
        timeButtons[slot].setVisible(false);
        if ( changed ) ClockApp.cityLabel.setVisible(false);
        new Timer().schedule(new TimerTask() {
            public void run() {
            	timeButtons[slot].setVisible(true);
            	ClockApp.cityLabel.setVisible(true);
            }}, 200L);
    }

    public static void setPlatformBridge(PlatformBridge bridge) {
        platformBridge = bridge;
    }

    private void applyScroll(float delta) {
        int zid = ClockApp.currWeatherIdx;
        // Keep the offset within -12 to +14, the span of UTC offsets in use. Any scroll also ends
        // alarm blinking.
        ClockApp.zoneOffsets[zid] += delta;
        if ( ClockApp.zoneOffsets[zid] < -12.0f ) {
        	ClockApp.zoneOffsets[zid] = -12.0f;
        } else if ( ClockApp.zoneOffsets[zid] > 14.0f ) {
        	ClockApp.zoneOffsets[zid] = 14.0f;
        }
        if ( this.alarmBlinkTimer>0.0f ) {
        	this.alarmBlinkTimer = 0.0f;
        }
    }

    private void startRefreshTimer() {
        this.alarmTimer = new Timer();
        this.alarmTimer.schedule(new TimerTask() {
            public void run() {
                ClockApp.this.updateBatteryText();
                // First run comes after 200 ms, then one every 2 minutes. Only every third run
                // (about 4 minutes in, then every 6) releases keep-screen-on, and only when no
                // countdown is active.
                ++ClockApp.this.tickCount;
                if ( ClockApp.this.tickCount>2 ) {
	                ClockApp.this.tickCount = 0;
	                if ( ClockApp.this.alarmCount==0 ) {
	                    platform().setKeepScreenOn(false);
	                }
                }
            }}, 200L, 60000L * 2L);
    }

    private void startCountdown() {
        this.timeoutTimer = new Timer();
        this.timeoutTimer.schedule(new TimerTask() {
            @Override
            public void run() {
            	// alarmCount is in minutes and drops by one per minute, the first after a full
            	// minute. Starting from 5, the screen is released 5 minutes later and the timer
            	// cancels itself.
            	--ClockApp.this.alarmCount;
                if ( ClockApp.this.alarmCount<=0 ) {
                	ClockApp.this.timeoutTimer.cancel();
                    platform().setKeepScreenOn(false);
                }
            }
        }, 60000L, 60000L);
    }

    private void logStatus(int reason, int code) {
    	alarmState2 = reason;
        platform().dismissDialog();
        playSound(1, true);
        alarmLogStop = new SimpleDateFormat("yyyy-MM-dd   HH:mm:ss").format(Calendar.getInstance().getTime());
        // Reason 3 is logged as a manual stop; every other reason is logged as a time-out.
        alarmLogStop += ((ClockApp.alarmState2==3) ? "  MAN" : "  TIME-OUT");
        alarmLogStop += (" ["+code+"]");
        // Battery drain rate since batteryTime, in percent per hour, e.g. 80% down to 74% over 1.5
        // h gives 6 / 1.5 = 4.00 %/h. This is float division, so zero elapsed time gives Infinity
        // or NaN rather than an exception.
        int dlevel = ClockApp.batteryLevel - (int) this.batteryLevel2;
        float dT_hr = (System.currentTimeMillis() - ClockApp.batteryTime)/(1000f*60f*60f);
        float dT_level = (float) dlevel/dT_hr;
        ClockApp.batteryLog = "Bat: "+ClockApp.batteryLevel+"% ⇀ "+(int) this.batteryLevel2+"% Rate: "+String.format(Locale.US, "%.2f",dT_level)+"%/h\n dlevel: "+dlevel+" dT_hr: "+dT_hr;
        if ( ClockApp.trackingEnabled ) {
            updateState(1, true, true);
        } else {
            ClockApp.alarmOn = false;
            writeConfig();
        }
    }

    private String formatValue(float f) {
        String str = "";
        // Cutoffs sit just below 9.995 and 99.95 so a value that would round up to 10.00 or 100.0
        // drops a decimal instead: 9.996 gives "10.0" and 99.96 gives "100", keeping three
        // significant digits.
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
        // Milliseconds are truncated to whole seconds. Hours are not wrapped at 24.
        int total = (int)(ms/1000);
        int H = total/3600;
        int M = total/60 % 60;
        int S = total % 60;
        // Format 2 gives H:MM:SS, e.g. 3725000 gives "1:02:05". Other formats are compact: hours
        // only if nonzero, minutes from one minute on, and seconds only under a minute, so 3725000
        // gives "1h02m" and 45000 gives "45s".
        if ( format==2 ) {
        	s = H+":"+String.format(Locale.US, "%02d",M)+":"+String.format(Locale.US, "%02d",S);
        } else {
            if ( H>0 ) s += (H+"h");
            if ( total>=60 ) s += String.format(Locale.US, "%02d",M)+"m";
            if ( total<60 ) s += String.format(Locale.US, "%02d",S)+"s";
        }
        return s;
    }

    /**
     * A tap from idle starts 5 minutes, or 30 with longPress. A tap while running steps up to the
     * next of 5, 15, 30 and then wraps to 0, e.g. 12 becomes 15. A non-tap steps down 30, 15, 5,
     * 0, e.g. 12 becomes 5.
     */
    private void cycleTimer(boolean tap, boolean longPress) {
        if ( tap ) {
            if ( this.alarmCount <=0 ) {
                if ( longPress ) { // min
                	this.alarmCount = 30;
                } else {
                	this.alarmCount = 5; // min
                }
                platform().setKeepScreenOn(true);
            } else {
                if ( longPress ) {
                	this.alarmCount = 0; // min
                } else if (this.alarmCount <5) {
                	this.alarmCount = 5; // min
                } else if (this.alarmCount <15) {
                	this.alarmCount = 15; // min
                } else if (this.alarmCount <30) {
                	this.alarmCount = 30; // min
                } else {
                	this.alarmCount = 0; // min
                }
            }
        } else if (this.alarmCount >0) {
            if (this.alarmCount >15) {
            	this.alarmCount = 15; // min
            } else if (this.alarmCount >5) {
            	this.alarmCount = 5; // min
            } else {
            	this.alarmCount = 0; // min
            }
        }
        // Cancel first so only one countdown ever decrements alarmCount.
        if (this.timeoutTimer !=null) this.timeoutTimer.cancel();
        if ( this.alarmCount ==0 ) {
            platform().setKeepScreenOn(false);
            if ( ClockApp.andrWatchMode ) ClockApp.this.lastPaintMillis = System.currentTimeMillis();
        } else {
        	startCountdown();
        }
        this.flashTimer = 0;
    }

    private void loadPreset(int idx) {
        if ( this.calibrating ) idx += 4;
    	this.activePage = 0;
        // Leaving the alternate display forces the date and calendar to redraw.
        if (ClockApp.this.displayMode2 !=0) {
        	ClockApp.this.displayMode2 = 0;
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
        // With calibrating on, preset 6 or 7 comes from slot 2 or 3, so that button's text carries
        // the sunrise or sunset time.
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
        if ( this.calibrating ) idx += 4;
    	this.activePage = 0;
        if (ClockApp.this.displayMode2 !=0) {
        	ClockApp.this.displayMode2 = 0;
            ClockApp.this.calendarDirty = true;
            ClockApp.this.dateDirty = true;
        }
        if (ClockApp.this.adjustStep !=0) {
        	ClockApp.this.adjustStep = 0;
        }
        ClockApp.buttonMode = 2;
        ClockApp.this.clockMode = 2;
        // The new seconds must be set before resetCountdown so the reset uses them.
        ClockApp.countdownSeconds = this.countdownPresets[idx];
        resetCountdown(false);
        ClockApp.countdownRepeat = false;
        handleTouchAction();
    }

}
