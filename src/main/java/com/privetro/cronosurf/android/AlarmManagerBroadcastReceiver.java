/*
 * Schedules, receives and plays the app's alarm and countdown alerts through AlarmManager
 * broadcasts. scheduleAlarm arms an exact wake-up broadcast that carries a requestId extra, shows
 * a toast with the time left, and refreshes the ongoing status notification through
 * showNotification. onReceive handles boot (it re-arms the alarm and any running countdown from
 * saved preferences), power plug changes (it sets a ClockApp flag) and action-less alarm
 * broadcasts. For an alarm broadcast it wakes the screen, plays sound and/or vibrates on a Timer
 * thread, posts a ringing notification and opens AndroidLauncher. Players, vibrator, wake lock and
 * timer live in static fields, so a later broadcast with requestId 101 can stop what an earlier
 * one started.
 */
package com.privetro.cronosurf.android;

import android.app.AlarmManager;
import android.app.KeyguardManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Handler;
import android.os.PowerManager;
import android.os.Vibrator;
import android.view.Gravity;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;
import androidx.preference.PreferenceManager;

import app.clock.ClockApp;

import com.privetro.cronosurf.R;

import java.io.IOException;
import java.util.Calendar;
import java.util.Timer;
import java.util.TimerTask;

public class AlarmManagerBroadcastReceiver extends BroadcastReceiver {

	private Handler handler;

	final int volumeLimit;
	/**
	 * FLAG_UPDATE_CURRENT makes a matching PendingIntent take the new extras instead of keeping
	 * the old ones.
	 */
	static final int pendingFlags = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE;
	/**
	 * A broadcast with this requestId never plays sound and never starts the activity, but it can
	 * still vibrate and take the wake lock.
	 */
	public static int silentRequestId = 215;

	/**
	 * player points at whichever of alarmPlayer or countdownPlayer was created last; the
	 * completion listener and the ring-limit task act on it.
	 */
	static MediaPlayer player, alarmPlayer, countdownPlayer;
	public static NotificationManager notificationManager;
	static Vibrator vibrator;
	static PowerManager.WakeLock wakeLock;
	/**
	 * Each pattern starts with the wait before the first pulse, then alternates on and off times
	 * in ms. For the alarm that is 100 ms of silence, four 60 ms pulses with 55 ms gaps, then a
	 * 1525 ms pause before repeating.
	 */
	static long[] alarmVibrationPattern, countdownVibrationPattern;
	/**
	 * Fade-in progress from 0 to 100; 100 means full gain and stops rampTask from reposting.
	 */
	static int rampVolume;
	/**
	 * Flipped on every countdown scheduling, so consecutive countdowns alternate request codes.
	 * Starting at -1, the first call gives 1 and keeps code 2, and the next gives -1 and uses code
	 * -2.
	 */
	static int requestSign = -1;//global variable for detecting the last sign

	static Timer timer;
	private static Toast toast;

    static {
        alarmVibrationPattern = new long[]{100,  60,55,60,55,60,55,60,  1525};
        countdownVibrationPattern = new long[]{100, 70,180,70,  1130};
   }
	
	Context context;
	boolean volumeBoost;
	/**
	 * Gain applied to the players when volume boost is off.
	 */
	float quietVolume;
	
	/**
	 * Constructor
	 */
	public AlarmManagerBroadcastReceiver() {
		volumeLimit = 100;
		quietVolume = 0.3f;
		// Bound to the looper of the thread that constructs the receiver; rampTask reposts itself
		// here every 2 s.
		handler = new Handler();
	}
	
	/**
	 * The Intent matches the one built in scheduleAlarm by component, and extras are ignored when
	 * matching, so the same request code finds the armed PendingIntent.
	 */
	static public void cancelAlarm(Context context, int requestId) {
		Intent intent = new Intent(context, AlarmManagerBroadcastReceiver.class);
		PendingIntent pendingIntent = PendingIntent.getBroadcast(context, requestId, intent, PendingIntent.FLAG_IMMUTABLE);
		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		alarmManager.cancel(pendingIntent);
	}
	
	/**
	 * Mode 0 removes the armed notification (id 0) and 9919 removes the ringing one. Mode 1 is
	 * alarm only, 2 is countdown only, 3 is both with the alarm first, and 4 is both with the
	 * countdown first.
	 */
	public static void showNotification(Context context, int mode, String aTime, String cTime){
		notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		
		if(mode==9919){ notificationManager.cancel(9919); return; }
		if(mode==0){ notificationManager.cancel(0); return; }
		
		Resources r= context.getResources();
		Intent intent = new Intent(context, AndroidLauncher.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
		// Folds modes 3 and 4 to 1 and 2, telling the launcher which timer comes first.
		intent.putExtra("notifAction", mode>2? mode-2 : mode);

		// With request code 0 and FLAG_UPDATE_CURRENT, every call rewrites the extras of one
		// shared content PendingIntent.
		PendingIntent pIntent = PendingIntent.getActivity(context, 0, intent, pendingFlags);
		String txt="";
		// The alarm icon is the default; a mode outside 1–4 keeps it and gets empty text.
		int icon=R.drawable.notificon_a;
		
		switch (mode){
		case 1:  txt= "AL: "+aTime;
			break;
		case 2:  txt= "CD: "+cTime;
				 icon=R.drawable.notificon_c;
			break;
		case 3:  txt= "AL: "+aTime+" ("+r.getString(R.string.str_first)+") |  CD: "+cTime;
				 icon=R.drawable.notificon_ac;
			break;
		case 4:  txt= "AL: "+aTime+"  |  CD: "+cTime+" ("+r.getString(R.string.str_first)+")";
				 icon=R.drawable.notificon_ac;
			break;
		}
		
		Notification notification = new NotificationCompat.Builder(context,"ch_armed")
	 	        .setContentTitle("Cronosurf")
				.setContentText(txt)
				.setSmallIcon(icon)
				.setContentIntent(pIntent)
				.setOngoing(true)
				.setAutoCancel(false)
				.build();

		// Id 0 replaces the previous armed notification instead of stacking a new one.
		notificationManager.notify(0, notification);
	}
	
	/**
	 * requestId 1 is the alarm and 2 the countdown, and delay is in ms from now. A delay of -1
	 * skips arming and only refreshes the notification. overwrite cancels the existing alarm, and
	 * only with overwrite set does a countdown show its toast.
	 */
	static public void scheduleAlarm(Context context, int requestId, long delay, int mode, boolean overwrite) {
		if(overwrite){
			cancelAlarm(context, requestId);
			if(toast!=null) toast.cancel();
		}
		
		if(requestId==2){
			// The previous countdown may sit under either sign, so overwriting cancels both 2 and
			// -2 before the sign flips.
			if(overwrite) cancelAlarm(context, -requestId);
			requestSign *= -1;
			if(requestSign==-1) requestId=-requestId;
		}
		
        if (delay != -1) {
    		Calendar calendar = Calendar.getInstance();
    		calendar.setTimeInMillis(System.currentTimeMillis()+delay);
    		
    		Intent intent = new Intent(context, AlarmManagerBroadcastReceiver.class);
    		// The extra always carries the positive id, so onReceive sees 1 or 2 whatever the
    		// request code sign.
    		intent.putExtra("requestId", Math.abs(requestId));
    		PendingIntent alarmPendingIntent = PendingIntent.getBroadcast(context, requestId, intent, pendingFlags);
			AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
			if(alarmManager!=null){
				if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.O){
					// setAlarmClock registers a user-visible alarm clock; older versions fall back
					// to an exact RTC wake-up allowed during idle.
					alarmManager.setAlarmClock(new AlarmManager.AlarmClockInfo(calendar.getTimeInMillis(), alarmPendingIntent), alarmPendingIntent);
				}
				else {
					alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), alarmPendingIntent);  
				}				
			}
			
			String timeleft = ClockApp.formatDuration(delay, Math.abs(requestId)); 
			String txtvibra;
			String vibrationVal = PreferenceManager.getDefaultSharedPreferences(context).getString("vibration", "0");			
			// "0" beeps only, "1" vibrates only, and any other value beeps and vibrates.
			txtvibra = vibrationVal.equals("0")?"": vibrationVal.equals("1")?
					"\n- Vibrate only -": "\n- Beep and vibrate -";
			String txtAlVolBoost = PreferenceManager.getDefaultSharedPreferences(context).getBoolean("volboost",false)?"\nVOLUME BOOST":"";
			
			if(toast!=null) toast.cancel();
			
			Resources r = context.getResources();
	        // Only id 1 reaches this branch as the alarm, since countdown ids are 2 or -2 here.
	        // The countdown toast needs overwrite, so re-arming on boot or on repeat stays silent.
	        if(requestId==1){
		        toast = Toast.makeText(context,"AL "+ClockApp.alarmDisplay+"  ("+r.getString(R.string.str_in)
		        		+timeleft+") "+txtvibra+txtAlVolBoost, delay<=60*1000? Toast.LENGTH_SHORT:Toast.LENGTH_LONG);
		        toast.setGravity(Gravity.BOTTOM, 0, (toast.getYOffset()/3));
		        // Before Android R a text toast still exposes its default view, so its message can
		        // be centred.
		        if(Build.VERSION.SDK_INT<Build.VERSION_CODES.R){
					TextView toastMessageView = toast.getView().findViewById(android.R.id.message) ;
		            toastMessageView.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
		        }
		        toast.show();
	        } else if(overwrite){ 
		        toast = Toast.makeText(context,"CD "+ClockApp.countdownDisplay+"  ["+r.getString(R.string.str_in)
		        		+timeleft+"] "+txtvibra+txtAlVolBoost, delay<=60*1000? Toast.LENGTH_SHORT:Toast.LENGTH_LONG);
		        toast.setGravity(Gravity.BOTTOM, 0, (toast.getYOffset()/3));
		        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
					TextView toastMessageView = toast.getView().findViewById(android.R.id.message) ;
		            toastMessageView.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
		        }
		        toast.show();
	        }	        
        }
        
        // Runs even when delay is -1, so callers can refresh the notification alone.
        showNotification(context,mode,ClockApp.alarmDisplay,ClockApp.countdownDisplay);
	}
	
	@Override
	public void onReceive(final Context context, Intent intent) {
		// This private store holds alarm and countdown state; user settings are read from the
		// default preferences.
		final SharedPreferences prefs = context.getApplicationContext().getSharedPreferences("cronosurf-conf", Context.MODE_PRIVATE);
		this.context = context;

		// System events carry an action; broadcasts armed by scheduleAlarm have none.
		if (intent.getAction()!=null) {
			if (intent.getAction().equals(Intent.ACTION_BOOT_COMPLETED)) {
				boolean isAlarm = prefs.getBoolean("b_alarm_on", false);
				boolean is24h = android.text.format.DateFormat.is24HourFormat(context);
				int cdTime_s = prefs.getInt("i_cdTime_s", 300);

				long delay = 0, aDelay = 0;
				int notificationMode, alarmHour=0, alarmMinute=0;
				
				if(isAlarm){
					int ahour   = prefs.getInt("alHour", 0);
					int aminute = prefs.getInt("alMinute", 0);
					Calendar calendar = Calendar.getInstance();
					calendar.set(Calendar.HOUR_OF_DAY, ahour);
					calendar.set(Calendar.MINUTE, aminute);
					calendar.set(Calendar.SECOND, 0);

					alarmHour=ahour;
					alarmMinute=aminute;
					// The calendar keeps today's date. An alarm at 07:00 seen at 08:30 gives -1.5
					// h, which becomes 22.5 h after adding a day.
					aDelay=calendar.getTimeInMillis()-System.currentTimeMillis();
					
					if(aDelay<0) { // time has already passed for today, add 24 hours.
						aDelay+=(24*60*60*1000);
					}
				}
					
				boolean isCDrunning = prefs.getBoolean("b_CD_is_running", false);
				if(isCDrunning){
					long lastCDdate = prefs.getLong("lastCDdate", 0);
					long CDaccum = prefs.getLong("CDaccum", 0);
					// Remaining = total − (time since the last start + time run before it). With
					// 300 s total, started 100 s ago and CDaccum 50 000, that is 300 000 − 150 000
					// = 150 000 ms.
					delay = (cdTime_s*1000)-(System.currentTimeMillis()-lastCDdate+CDaccum);
				}

				// 1 alarm, 2 countdown, 3 both; becomes 4 when the countdown ends first.
				notificationMode = (isAlarm? 1:0) + (isCDrunning? 2:0);
				
				if(notificationMode==3 && (delay < aDelay)) notificationMode=4;
				
				if(isAlarm) {
					ClockApp.alarmDisplay = ClockApp.formatTime(alarmHour, alarmMinute, is24h);
					scheduleAlarm(context, 1, aDelay, notificationMode, false);
				}
				if(isCDrunning) {
					ClockApp.countdownDisplay = ClockApp.formatTime(delay, is24h);
					scheduleAlarm(context, 2, delay, notificationMode, false);
				}
			}

			else if(intent.getAction().equals(Intent.ACTION_POWER_CONNECTED) ||
					intent.getAction().equals(Intent.ACTION_POWER_DISCONNECTED)) {
				// Only records that the charging state changed.
				ClockApp.powerChanged = true;
			}
		}
		else{// an alarm broadcast has arrived
			final AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
			notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			final int requestId = intent.getIntExtra("requestId", 0);
			
			// Any other id is a control message. Only 101 acts: it stops both players, the timer
			// tasks, vibration, the ringing notification, audio focus and the wake lock. Other ids
			// are ignored.
			if(requestId != 1 && requestId != 2 && requestId != silentRequestId) {
				if(requestId == 101) {// stop alarm/countdown
		        	if(alarmPlayer!=null){ try{
		        		alarmPlayer.stop();
		        		alarmPlayer.release();
		        		player=null;
		        	} catch (IllegalStateException e){e.printStackTrace();} };
		        	if(countdownPlayer!=null){ try{
		        		countdownPlayer.stop();
		        		countdownPlayer.release();
		        		player=null;
		        	} catch (IllegalStateException e){e.printStackTrace();} };
		        	if(timer!=null) timer.cancel();
		        	if(vibrator!=null) vibrator.cancel();
		        	
	    			// At 100 the next rampTask run overshoots to 110, clamps back to 100 and does
	    			// not repost.
	    			rampVolume=100; // reset alarm fade-in
	    			notificationManager.cancel(9919);
	    			audioManager.abandonAudioFocus(null);
	    			if(wakeLock!=null && wakeLock.isHeld()) wakeLock.release();
				}
	        	return;
			}

			final Intent aIntent = new Intent(context, AndroidLauncher.class);
			// Over the lock screen the activity is also allowed to open in a separate task.
			final boolean isKeyguardPresent = ((KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE)).inKeyguardRestrictedInputMode();
			// A repeating countdown plays once without looping and re-arms the next round below.
			final boolean isCDrepeaton = (requestId==2 && prefs.getBoolean("b_CD_repeat", false));
			final boolean bgndCDrepeat = PreferenceManager.getDefaultSharedPreferences(context).getBoolean("bgndCDrepeat",false);

			if(isKeyguardPresent){
				aIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP|Intent.FLAG_ACTIVITY_NEW_TASK
						|Intent.FLAG_ACTIVITY_MULTIPLE_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP);
			} else {
				aIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP|Intent.FLAG_ACTIVITY_NEW_TASK
						|Intent.FLAG_ACTIVITY_CLEAR_TOP);
			}
			aIntent.putExtra("alarmInProgress", requestId);
			
			// 0 = beeps, 1 = vibration only, 2 = beeps and vibration
			int vibrat=0;
			String vibrationVal = PreferenceManager.getDefaultSharedPreferences(context).getString("vibration", "0");
			if (vibrationVal.equals("1")) vibrat=1; else if (vibrationVal.equals("2")) vibrat=2;

			// The screen is woken unless this is a repeating countdown with background repeat
			// enabled.
			if(!isCDrepeaton || !bgndCDrepeat) {
				PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
				// Created once and reused across broadcasts through the static field.
				if (wakeLock == null && powerManager!=null) {
					wakeLock = powerManager.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK
							|PowerManager.ACQUIRE_CAUSES_WAKEUP, "CSMyTag:Cronosurf"+"Wake");
				}
				// The timeout releases the lock after ClockApp.ringLimitMillis ms even if stop never
				// arrives.
				if(wakeLock!=null && !wakeLock.isHeld()) wakeLock.acquire(ClockApp.ringLimitMillis);
			}

			// Replaces the static timer, so a later 101 cancels the tasks of the latest ring.
			timer = new Timer();
			final boolean playSound = (requestId!=silentRequestId && !isCDrepeaton);
			final int vibrateV = vibrat;
		    // Delay 0 runs the task at once on the timer thread while onReceive goes on to start
		    // the activity.
		    timer.schedule(new TimerTask() {
		        @Override
		        public void run() {
		            // invoke once on timer thread
					if(vibrateV!=1) {
						Resources r = context.getResources();

						volumeBoost = PreferenceManager.getDefaultSharedPreferences(context).getBoolean("volboost",false);
						AssetFileDescriptor afd;
						if (requestId==1) {
							// create() prepares the player, then reset() returns it to idle. That
							// lets the stream and attributes be set before the data source from
							// afd is loaded.
							player = alarmPlayer = MediaPlayer.create(context, R.raw.alarm);
							afd = r.openRawResourceFd(R.raw.alarm);
							// Gradual volume defaults to on; rampTask's first run happens here on
							// the timer thread.
							if (PreferenceManager.getDefaultSharedPreferences(context).getBoolean("algradualvol", true)) {
								rampVolume= 0; // start the fade-in
								rampTask.run();
							} else if  (!volumeBoost) player.setVolume(quietVolume, quietVolume);
						} else {
							player=countdownPlayer = MediaPlayer.create(context, R.raw.cdalarm);
							afd = r.openRawResourceFd(R.raw.cdalarm);
							if (!volumeBoost) player.setVolume(quietVolume, quietVolume);
						}
						final int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_ALARM);
						int preferredVolume = PreferenceManager.getDefaultSharedPreferences(context).getInt("alarmsvolume", maxVolume/2);
						// Maps a 0–14 preference onto the stream range. With a preference of 7 and
						// a max of 7: (8/15)·7 + 0.5 = 4.23, giving 4. A result of 0 is raised to
						// 1.
						int convertedVolume = (int) (((float) (preferredVolume+1)/15) * maxVolume + 0.5f);
						convertedVolume = convertedVolume == 0 ? 1 : convertedVolume;
						audioManager.setStreamVolume(AudioManager.STREAM_ALARM, convertedVolume, 0);
						
						player.reset();
						player.setAudioStreamType(AudioManager.STREAM_ALARM);

						player.setAudioAttributes(new AudioAttributes.Builder()
								.setUsage(AudioAttributes.USAGE_ALARM)
								.setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
								.build());

						try {
							player.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength()+4000);
							afd.close();
							player.prepare();
						} catch (IOException e) {
							e.printStackTrace();
						}

						boolean noAudioFocus = PreferenceManager.getDefaultSharedPreferences(context).getBoolean("noAudioFocus",false);
						if (!noAudioFocus) {
							// Transient focus lets other audio duck rather than stop, unless the
							// user turned focus off.
							audioManager.requestAudioFocus(null, AudioManager.STREAM_ALARM, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK);	
						}
						
						player.start();
						player.setLooping(playSound);

						// When playback does not loop, completion releases the player and gives
						// back audio focus.
						player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
							@Override
							public void onCompletion(MediaPlayer mp) {
								if(playSound){player.start();}
								else{player.release(); audioManager.abandonAudioFocus(null);}
							}									
						});
						// Stops whatever player holds 1 s after the wake lock timeout. On the kept
						// timer, so a stop (101) cancels it before it can cut off a later sound.
						timer.schedule(new TimerTask(){
			   				@Override
			   				public void run(){
			   					if(player!= null){ 
			   						try{
			   							player.stop();
			   							player.release();
			   							audioManager.abandonAudioFocus(null);
			   						} catch (IllegalStateException e){e.printStackTrace();} 
			   					}
			   				}
						}, ClockApp.ringLimitMillis+1*1000);
					}
					if(vibrateV!=0) {
						vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
						// Without sound the countdown pattern plays once (repeat -1). Otherwise
						// the pattern loops from index 0 after a 2030 ms (alarm) or 1550 ms
						// (countdown) delay.
						if(!playSound) vibrator.vibrate(countdownVibrationPattern, -1);
						else{
							// On the kept timer, so a stop (101) before the delay cancels it.
							timer.schedule(new TimerTask() {
								@Override
								public void run() {
									vibrator.vibrate(requestId==1? alarmVibrationPattern : countdownVibrationPattern, 0);
								}
							}, requestId==1? 2030 : 1550);
						}
					}

					PendingIntent pendingIntent = PendingIntent
							.getActivity(context, 0, aIntent, pendingFlags);
						
					if(playSound){
						final NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "ch_ongoing")
								.setSmallIcon(requestId==1? R.raw.notificon_al:R.raw.notificon_cd)
								.setContentTitle("Cronosurf")
								.setContentText(requestId==1? "ALARM!!":"COUNTDOWN...!!")
								.setAutoCancel(true)
								.setContentIntent(pendingIntent);

						// Id 9919 is the one that showNotification mode 9919 and the 101 stop
						// cancel.
						notificationManager.notify(9919, builder.build());
					}
					
					// Re-arms the next round from the full duration. lastCDdate is reset to now,
					// so a restore after boot measures from this round. overwrite false keeps it
					// toast-free.
					if(isCDrepeaton){
						int isAlarm, notificationMode;
						// The 1000L keeps the multiplication in long arithmetic.
						long delay = prefs.getInt("i_cdTime_s", 300) * 1000L;
						isAlarm = prefs.getBoolean("b_alarm_on", false)?1:0;
						boolean is24h = android.text.format.DateFormat.is24HourFormat(context);
						long aDelay = 0;
						if(isAlarm != 0){
							int ahour   = prefs.getInt("alHour", 0);
							int aminute = prefs.getInt("alMinute", 0);
							Calendar calendar = Calendar.getInstance();
							calendar.set(Calendar.HOUR_OF_DAY, ahour);
							calendar.set(Calendar.MINUTE, aminute);
							calendar.set(Calendar.SECOND, 0);
							
							aDelay=calendar.getTimeInMillis()-System.currentTimeMillis();

							if(aDelay<0) { // time has already passed for today, add 24 hours.
								aDelay+=(24*60*60*1000);
							} 
						}
						// The countdown is always on here, so the mode is 2 or 3; 3 becomes 4 when
						// the countdown comes first.
						notificationMode = isAlarm + 2;
						if(notificationMode==3 && delay < aDelay) notificationMode=4;
						ClockApp.countdownLastDate = System.currentTimeMillis();
						SharedPreferences.Editor editor = prefs.edit();
						editor.putLong("lastCDdate", ClockApp.countdownLastDate);
						editor.apply();
						ClockApp.countdownDisplay = ClockApp.formatTime(delay, is24h);
						scheduleAlarm(context, 2, delay, notificationMode, false);
					}
				}
		    }, 0);
		    // The activity opens for audible rings only, not silent ones or background-repeated
		    // countdowns.
		    if(requestId!=silentRequestId && (!isCDrepeaton || !bgndCDrepeat)){
		    	context.startActivity(aIntent);
		    }
		}
	}
    
    /**
     * Each run adds 10 and reposts after 2 s until 100. Starting from 0, the runs reach 10…100, so
     * full volume arrives about 18 s after the first run.
     */
    Runnable rampTask = new Runnable() {
        @Override
        public void run() {
			rampVolume+=10;
			if (rampVolume < 100) handler.postDelayed(rampTask, 2000);
			else rampVolume= 100;
		    
			// Log curve: 10 gives 1 − log10(91)/2 ≈ 0.02, 50 gives ≈ 0.15, and 100 gives exactly
			// 1.
			final float rampGain =  (float) (1 - (Math.log10(101 - rampVolume) / 2));
			final float volume = rampGain * (volumeBoost? 1f : quietVolume);
			
			// Exceptions are swallowed so a player stopped or released mid-fade does not crash the
			// handler thread.
			try{ alarmPlayer.setVolume(volume, volume); }catch (Exception e){e.printStackTrace();}
        }
    };
}
