/*
 * Schedules and handles the watch face's timed signals as broadcasts to this receiver: request
 * code 1 is the alarm, 2 (alternating with -2) the countdown, 3 the hourly chime, and 101 stops
 * what the alarm and countdown started. Scheduled intents carry no action, so onReceive sends any
 * intent with an action to the power-state branch and routes the rest by their requestId extra.
 * Players, vibrator, wake lock and fade level are static, so a later broadcast can stop what an
 * earlier one started. Sound, vibration and chime behavior follow static settings in
 * CronosurfGLWatchFace and the default shared preferences.
 */
package com.privetro.cronosurf.wear;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.PowerManager;
import android.os.Vibrator;
import android.preference.PreferenceManager;

import com.privetro.cronosurf.R;

import java.io.IOException;
import java.util.Calendar;
import java.util.Timer;
import java.util.TimerTask;

public class WearAlarmReceiver extends BroadcastReceiver {


    /**
     * Created on the first alarm or countdown and reused afterwards; released by the stop request.
     */
    static PowerManager.WakeLock wakeLock;

    static MediaPlayer alarmPlayer;
    static MediaPlayer cdPlayer;
    /**
     * Points at whichever player was set up last; the completion listener works through this field
     * rather than its own argument.
     */
    static MediaPlayer currentPlayer;

    static Vibrator vibrator;

    /**
     * Patterns alternate off and on durations in ms, beginning with an off delay; the alarm and
     * countdown patterns repeat from index 0 until cancelled, the chime pattern plays once.
     */
    static long[] alarmVibrationPattern = new long[]{200, 70, 50, 70, 50, 70, 50, 70, 1570};
    static long[] cdVibrationPattern = new long[]{200, 90, 140, 90, 1155};
    static long[] chimeVibrationPattern = new long[]{50, 120, 600, 120, 0};

    /**
     * Flipped on every countdown schedule; starting at -1 makes the first countdown use code 2,
     * the next -2, then 2 again.
     */
    static int toggleSign = -1;
    private Handler handler = new Handler();

    /**
     * Fade step used by fadeRunnable, from 10 up to 100, where 100 means full volume and no
     * further steps.
     */
    static int fadeLevel;

    /**
     * Extras take no part in PendingIntent matching, so an intent for this receiver with the same
     * request code matches the one scheduleAlarm registered and cancelling it removes that alarm.
     */
    public static void cancelAlarm(Context context, int requestId) {
        Intent i = new Intent(context, WearAlarmReceiver.class);
        PendingIntent pi = PendingIntent.getBroadcast(context, requestId, i, PendingIntent.FLAG_IMMUTABLE);
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        am.cancel(pi);
    }

    /**
     * Covers both countdown codes plus the alarm and chime codes; toggleSign is left alone, so the
     * next countdown continues the alternation.
     */
    public static void cancelAllAlarms(Context context) {
        cancelAlarm(context, 2);
        cancelAlarm(context, -2);
        cancelAlarm(context, 1);
        cancelAlarm(context, 3);
    }

    /**
     * Cancels first when asked, then registers an exact wake-up broadcast at now plus delay ms; a
     * delay of -1 only cancels. For countdowns the cancel also clears the negated code, so neither
     * alternate stays pending.
     */
    public static void scheduleAlarm(Context context, int requestId, long delay, boolean cancel) {
        if (cancel)
            cancelAlarm(context, requestId);

        if (requestId == 2) {
            if (cancel)
                cancelAlarm(context, -requestId);

            // Countdown alarms alternate between request codes 2 and -2
            toggleSign *= -1;
            // Distinct request codes give distinct PendingIntents, so without cancel a new
            // countdown does not overwrite the previous one through FLAG_UPDATE_CURRENT.
            if (toggleSign == -1)
                requestId = -requestId;
        }

        if (delay != -1) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(System.currentTimeMillis() + delay);

            Intent i = new Intent(context, WearAlarmReceiver.class);

            // The receiver sees 2 for either countdown code; the sign only matters for
            // PendingIntent identity.
            i.putExtra("requestId", Math.abs(requestId));

            PendingIntent pi;
            pi = PendingIntent.getBroadcast(context, requestId, i, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

            AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            // From API 26 the broadcast is registered as an alarm clock at the computed time;
            // older releases use an exact RTC wake-up alarm.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q)
                    am.setAlarmClock(new AlarmManager.AlarmClockInfo(calendar.getTimeInMillis(), pi), pi);

                else
                    am.setAlarmClock(new AlarmManager.AlarmClockInfo(calendar.getTimeInMillis(), pi), pi);
            } else
                am.setExact(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pi);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);

        // Intents built by scheduleAlarm carry no action; any action, power-related or not, ends
        // handling here.
        String action = intent.getAction();
        if (action != null) {
            if (action.equals(Intent.ACTION_POWER_CONNECTED) || action.equals(Intent.ACTION_POWER_DISCONNECTED))
                CronosurfGLWatchFace.powerStateChanged = true;

            return;
        } else {
            final AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);

            // Defaults to 0 when absent, which matches no branch below, so such a broadcast does
            // nothing.
            final int requestId = intent.getIntExtra("requestId", 0);
            final boolean b_signalFeedback = intent.getBooleanExtra("b_signalFeedback", false);

            if (requestId == 1 || requestId == 2) {

                PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
                // A bright screen lock with ACQUIRE_CAUSES_WAKEUP turns the screen on; the timeout
                // bounds how long it is held if no stop request arrives.
                if (wakeLock == null)
                                wakeLock = powerManager.newWakeLock(
                                PowerManager.ACQUIRE_CAUSES_WAKEUP |
                                        PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "CSwearMyTag:CronosurfWake");

                if (!wakeLock.isHeld())
                    wakeLock.acquire(CronosurfGLWatchFace.wakeLockTimeout);


                // Alarm mode 1 is vibration only, so no sound
                if (CronosurfGLWatchFace.alarmMode != 1) {

                    Resources resources = context.getResources();
                    AssetFileDescriptor afd;
                    if (requestId == 1) {

                        alarmPlayer = new MediaPlayer();
                        try {
                            alarmPlayer.setDataSource(context, Uri.parse("android.resource://" + context.getPackageName() + "/" + R.raw.siren));
                        } catch (IOException e) {
                            e.printStackTrace();
                        }

                        currentPlayer = alarmPlayer;
                        afd = resources.openRawResourceFd(R.raw.alarm);

                        // Gradual volume starts the fade at step 10; this first call sets a low
                        // volume at once and schedules the following steps.
                        if (sharedPreferences.getBoolean("W_algradualvol", false)) {
                            fadeLevel = 10;
                            fadeRunnable.run();
                        }
                    } else {
                        cdPlayer = new MediaPlayer();
                        try {
                            cdPlayer.setDataSource(context, Uri.parse("android.resource://" + context.getPackageName() + "/" + R.raw.deep_cd));
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        currentPlayer = cdPlayer;
                        afd = resources.openRawResourceFd(R.raw.cdalarm);
                    }

                    currentPlayer.reset();
                    currentPlayer.setAudioStreamType(AudioManager.STREAM_ALARM);
                    try (afd) {
                        currentPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength() + 4000L);
                        currentPlayer.prepare();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }


                    // Transient focus is requested on the alarm stream; the stop request abandons
                    // it.
                    audioManager.requestAudioFocus(null, AudioManager.STREAM_ALARM, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);

                    boolean b_loop = b_signalFeedback || (requestId == 2 && sharedPreferences.getBoolean("b_CD_repeat", false));
                    b_loop = !b_loop;
                    currentPlayer.start();
                    currentPlayer.setLooping(b_loop);

                    final boolean b_loopCaptured = b_loop; // captured as final for the anonymous class

                    // At the end of each pass the captured flag decides between starting the same
                    // player again and releasing it.
                    currentPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer mediaPlayer) {
                            if (b_loopCaptured) {
                                currentPlayer.start();
                            } else {
                                currentPlayer.release();
                            }
                        }
                    });

                }

                // Alarm mode 0 is sound only, so no vibration
                if (CronosurfGLWatchFace.alarmMode != 0) {
                    vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
                    // Repeat index 0 keeps the pattern running until cancel() is called, by the
                    // stop request or by the 800 ms timer below.
                    vibrator.vibrate(requestId == 1 ? alarmVibrationPattern : cdVibrationPattern, 0);

                    // Signal feedback and the short-countdown setting cut vibration to about 800
                    // ms instead of leaving it running.
                    if (b_signalFeedback || (requestId == 2 && CronosurfGLWatchFace.shortCountdownVibration))
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (vibrator != null)
                                    vibrator.cancel();
                            }
                        }, 800);
                }

            } else if (requestId == 3) {

                // With the screen off the chime is skipped unless chimeInAmbient is set; the
                // rescheduling below happens either way.
                if (((PowerManager) context.getSystemService(Context.POWER_SERVICE)).isInteractive() || CronosurfGLWatchFace.chimeInAmbient)
                    {
                    Calendar calendar = Calendar.getInstance();
                    // Outside feedback, chimes sound only at minute 0.
                    if (b_signalFeedback || (calendar.get(Calendar.MINUTE) == 0)) {
                        // Chime modes 1 and 3 play a sound
                        if (CronosurfGLWatchFace.chimeMode == 1 ||
                                CronosurfGLWatchFace.chimeMode == 3) {
                            MediaPlayer player;
                            // With countHours the clip follows the 12-hour clock: Calendar.HOUR
                            // runs 0 to 11, so at 12:00 and at 0:00 the value 0 falls to the
                            // default and plays chime_12.
                            if (!CronosurfGLWatchFace.countHours)
                                player = MediaPlayer.create(context, R.raw.chime);
                            else {
                                int currentHour = calendar.get(Calendar.HOUR);
                                switch (currentHour) {
                                    case 1:
                                        player = MediaPlayer.create(context, R.raw.chime_01);
                                        break;
                                    case 2:
                                        player = MediaPlayer.create(context, R.raw.chime_02);
                                        break;
                                    case 3:
                                        player = MediaPlayer.create(context, R.raw.chime_03);
                                        break;
                                    case 4:
                                        player = MediaPlayer.create(context, R.raw.chime_04);
                                        break;
                                    case 5:
                                        player = MediaPlayer.create(context, R.raw.chime_05);
                                        break;
                                    case 6:
                                        player = MediaPlayer.create(context, R.raw.chime_06);
                                        break;
                                    case 7:
                                        player = MediaPlayer.create(context, R.raw.chime_07);
                                        break;
                                    case 8:
                                        player = MediaPlayer.create(context, R.raw.chime_08);
                                        break;
                                    case 9:
                                        player = MediaPlayer.create(context, R.raw.chime_09);
                                        break;
                                    case 10:
                                        player = MediaPlayer.create(context, R.raw.chime_10);
                                        break;
                                    case 11:
                                        player = MediaPlayer.create(context, R.raw.chime_11);
                                        break;
                                    default:
                                        player = MediaPlayer.create(context, R.raw.chime_12);
                                }
                            }
                            // MediaPlayer.create returns null when no player can be created, and
                            // then nothing plays; otherwise the player releases itself on
                            // completion.
                            if (player != null) {
                                final MediaPlayer theChime = player;
                                player.start();
                                player.setOnCompletionListener(mediaPlayer -> theChime.release());
                            }
                        }

                        // Chime modes above 1 vibrate
                        if (CronosurfGLWatchFace.chimeMode > 1) {

                            // Mode 2 with countHours hands the 0 to 23 hour of day to signalHour;
                            // every other vibrating mode gives one pass of the chime pattern.
                            if (CronosurfGLWatchFace.countHours && CronosurfGLWatchFace.chimeMode == 2) {
                                CronosurfGLWatchFace.signalHour(calendar.get(Calendar.HOUR_OF_DAY));
                            } else {
                                vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
                                vibrator.vibrate(chimeVibrationPattern, -1);
                            }
                        }
                    }
                }

                // Each regular chime schedules the next one; feedback chimes leave the schedule
                // alone.
                if (!b_signalFeedback) {
                    final Timer timer = new Timer();
                    // Runs 5 s after delivery so an alarm arriving a few seconds early still reads
                    // the new hour. Example: at 14:00:05 the delay is 3600000 - 0 - 5000 = 3595000
                    // ms, landing at 15:00:00 plus leftover milliseconds; read at 13:59:59 it
                    // would come out as 1000 ms.
                    timer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            timer.cancel(); // ends the timer's thread once this one task has run
                            Calendar calendar = Calendar.getInstance();
                            long delay = 3600000 - (calendar.get(Calendar.MINUTE) * 60000) - (calendar.get(Calendar.SECOND) * 1000);
                            scheduleAlarm(context, requestId, delay, true);
                        }
                    }, 5000);
                }
            } else if (requestId == 101) {

                // stop() throws IllegalStateException when the player's state does not allow it;
                // the exception is logged so the rest of the cleanup still runs.
                if (alarmPlayer != null) {
                    try {
                        alarmPlayer.stop();
                        alarmPlayer.release();
                    } catch (IllegalStateException ise) {
                        ise.printStackTrace();
                    }
                }
                if (cdPlayer != null)
                    try {
                        cdPlayer.stop();
                        cdPlayer.release();
                    } catch (IllegalStateException ise) {
                        ise.printStackTrace();
                    }

                if (vibrator != null)
                    vibrator.cancel();
                audioManager.abandonAudioFocus(null);

                // Ends a running fade: its next step adds 7, finds the level at or above 100 and
                // posts nothing further.
                fadeLevel = 100;

                // Released only if still held; once the acquire timeout has expired there is
                // nothing to release.
                if (wakeLock != null)
                    if (wakeLock.isHeld())
                        wakeLock.release();

            }

        }
    }


    /**
     * Each step adds 7 to fadeLevel and reposts itself every 2000 ms until 100 is reached. Volume
     * is 1 - log10(101 - fadeLevel) / 2: level 17 gives about 0.04, level 59 about 0.19, and 100
     * exactly 1. Starting from 10, full volume comes on the 13th step, 24 s after the first.
     */
    Runnable fadeRunnable = new Runnable() {
        @Override
        public void run() {
            fadeLevel += 7;
            if (fadeLevel < 100) {
                handler.postDelayed(fadeRunnable, 2000);

            } else
                fadeLevel = 100;

            float volume;
            volume = (float) (1 - (Math.log10(100 + 1 - fadeLevel) / 2.0));
            try {
                // Any exception here is logged instead of propagating, so a step that finds the
                // player unusable does nothing further.
                alarmPlayer.setVolume(volume, volume);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
}
