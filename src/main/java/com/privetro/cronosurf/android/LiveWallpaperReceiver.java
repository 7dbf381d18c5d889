/*
 * Applies a broadcast snapshot of clock-app state to the wallpaper. Each intent extra is copied
 * into ClockFaceScreen's static fields, and savePreferences then persists them. Every field after
 * the preset block is assigned unconditionally, except clockMode. So a broadcast without a given
 * extra sets that field to the default in its get call, rather than leaving its previous value.
 */
package com.privetro.cronosurf.android;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import app.clock.ClockApp;
import app.clock.ClockFaceScreen;

public class LiveWallpaperReceiver extends BroadcastReceiver
{
    @Override
    public void onReceive(Context context, Intent intent)
    {
        // Settings are read only for the "modeslave" check below.
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        int presetIndex = intent.getIntExtra("currPresetColorIdx", 0);
        // The index must fit both preset arrays; for example, 7 with five presets skips the whole
        // block and leaves colorIndex and colorPresets unchanged.
        if (presetIndex >= 0 && presetIndex < ClockFaceScreen.colorPresets.length && presetIndex < ClockApp.DEFAULT_PRESET_COLORS.length) {
            ClockFaceScreen.colorIndex = presetIndex;
            // The key is built from the index, so index 2 reads "colorP2", falling back to that
            // slot's default colour.
            ClockFaceScreen.colorPresets[presetIndex] = intent.getIntExtra("colorP" + Integer.toString(presetIndex), ClockApp.DEFAULT_PRESET_COLORS[presetIndex]);
        }

        ClockFaceScreen.sweepEnabled = intent.getBooleanExtra("b_P_Sweep", true);
        ClockFaceScreen.case3d = intent.getBooleanExtra("b_P_Case3d", true);
        ClockFaceScreen.moonPhaseEnabled = intent.getBooleanExtra("b_P_Moonph", true);
        ClockFaceScreen.batteryAnalog = intent.getBooleanExtra("b_P_Batanalog", false);
        ClockFaceScreen.batteryDigital = intent.getBooleanExtra("b_P_Batdigital", true);
        ClockFaceScreen.blackBackground = intent.getBooleanExtra("b_P_Blackbgnd", false);
        ClockFaceScreen.instantHands = intent.getBooleanExtra("b_P_Instanthands", false);
        ClockFaceScreen.logo2 = intent.getBooleanExtra("b_P_logo2", true);
        ClockFaceScreen.solidHands = intent.getBooleanExtra("b_P_SolidHands", false);
        ClockFaceScreen.noonOnTop = intent.getBooleanExtra("b_P_NoonOnTop", true);
        ClockFaceScreen.dateRingModern = intent.getBooleanExtra("b_P_DateRingsModern", true);
        // clockMode is taken from the broadcast only when "modeslave" is on; otherwise the
        // wallpaper keeps its own mode.
        if (settings.getBoolean("modeslave", false)) {

            ClockFaceScreen.clockMode = intent.getIntExtra("clockmode", 0);
        }
        ClockFaceScreen.stopwatchRunning = intent.getBooleanExtra("b_SW_is_running", false);

        // Stopwatch start time, hand positions and accumulated time are copied as sent, so the
        // face can continue from the sender's state.
        ClockFaceScreen.stopwatchStartDate = intent.getLongExtra("lastSWdate", 0);
        ClockFaceScreen.stopwatchTenths = intent.getFloatExtra("swHandDec", 0.0f);
        ClockFaceScreen.stopwatchSeconds = intent.getFloatExtra("swHandSec", 0.0f);
        ClockFaceScreen.stopwatchMinutes = intent.getFloatExtra("swHandMin", 0.0f);
        ClockFaceScreen.stopwatchHours = intent.getFloatExtra("swHandHour", 0.0f);
        ClockFaceScreen.stopwatchAccum = intent.getLongExtra("SWaccum", 0);
        ClockFaceScreen.countdownRepeat = intent.getBooleanExtra("b_CD_repeat", false);
        // Countdown length in whole seconds; a missing extra gives 0.
        ClockFaceScreen.countdownTotalSeconds = intent.getIntExtra("cdTime_s", 0);
        ClockFaceScreen.countdownRunning = intent.getBooleanExtra("b_CD_is_running", false);

        ClockFaceScreen.countdownAccum = intent.getLongExtra("CDaccum", 0);
        ClockFaceScreen.countdownDeltaMs = intent.getLongExtra("deltaCD_ms", 0);
        ClockFaceScreen.countdownStartDate = intent.getLongExtra("lastCDdate", 0);
        ClockFaceScreen.countdownSecHand = intent.getFloatExtra("cdHandSec", 0.0f);
        ClockFaceScreen.countdownMinHand = intent.getFloatExtra("cdHandMin", 0.0f);
        ClockFaceScreen.countdownHourHand = intent.getFloatExtra("cdHandHour", 0.0f);
        ClockFaceScreen.alarmOn = intent.getBooleanExtra("b_alarm_on", false);
        // With no alarm extras, the alarm time is 12:00; the literal 00 is octal zero, the same
        // value as 0.
        ClockFaceScreen.alarmHour = intent.getIntExtra("alHour", 12);
        ClockFaceScreen.alarmMinute = intent.getIntExtra("alMinute", 00);
        // Two world-time offsets in hours, with currWTIdx choosing between them.
        ClockFaceScreen.worldTimeDeltas[0] = intent.getFloatExtra("WTdelta_UTC0_h", 0.0f);
        ClockFaceScreen.worldTimeDeltas[1] = intent.getFloatExtra("WTdelta_UTC1_h", 0.0f);
        ClockFaceScreen.worldTimeIndex = intent.getIntExtra("currWTIdx", 0);
        ClockFaceScreen.nightMode = intent.getBooleanExtra("b_nightMode", false);
        ClockFaceScreen.nightModeAlt = intent.getBooleanExtra("b_nightMode_2", false);
        // Runs once, after every field is set, so the stored settings reflect the whole broadcast.
        ClockFaceScreen.savePreferences();
    }
}
