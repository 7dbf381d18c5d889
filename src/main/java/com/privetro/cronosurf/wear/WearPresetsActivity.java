/*
 * Lets the user pick, save or reset alarm and countdown presets kept in static arrays of
 * CronosurfGLWatchFace, and reads and writes that class's state directly. A tap on a slot writes a
 * slot number to pendingPreset and closes the screen. A long press toggles the slot between the
 * watch face's current alarm or countdown and that slot's default. A tap on a title asks whether
 * to restore all defaults. refreshPresetViews redraws every slot from the shared arrays, and the
 * static secondPage flag shifts each button to slot number plus four.
 */
package com.privetro.cronosurf.wear;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Vibrator;
import android.text.format.DateFormat;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.privetro.cronosurf.R;

import java.util.Calendar;
import java.util.Locale;

public class WearPresetsActivity extends Activity implements View.OnClickListener , View.OnLongClickListener{
	
	boolean is24Hour;
	TextView alarmTitle;
	TextView countdownTitle;
	TextView alarmPreview;
	TextView countdownPreview;
	
	Vibrator vibrator;
    private MediaPlayer beepPlayer;
    private MediaPlayer beepHiPlayer;

	/**
	 * Number of buttons per page in each row; the second page maps button i to slot i + 4.
	 */
	private final int slotCount = 4;
	ImageButton closeButton;
	TextView preset1;
	TextView preset2;
	TextView preset3;
	TextView preset4;
	
	/**
	 * Gray ARGB text color for a slot that still holds its default value; changed slots are drawn
	 * in opaque white.
	 */
	int inactiveColor = 0xFFA7A7A7;
	/**
	 * Static, so the page chosen here is still selected the next time this screen opens in the
	 * same process.
	 */
	static boolean secondPage = false;
    Button[] alarmButtons = new Button[slotCount];
    Button[] countdownButtons = new Button[slotCount];
	
    /**
     * Pads both fields in 24-hour mode, for example 7:05 gives "07:05". In 12-hour mode hour 0
     * becomes "12:00 AM", 12 gives "12:xx PM" and 13 gives " 1:xx PM"; %2d pads single-digit hours
     * with a leading space.
     */
    public static String formatTime(int h, int m, boolean is24Hour) {
		if (is24Hour) {
			return String.format(Locale.US,"%02d:%02d", h, m);
		} else {
			int h1 = h>12 ? h-12 : h;
			if (h1 == 0) {h1+=12;}
			String ampm = " " +(h>=12?"PM":"AM");
			return String.format(Locale.US,"%2d:%02d", h1, m) + ampm;
		}
	}


    @Override
    protected void onDestroy() {
        // The players exist only if sound was enabled in onCreate, hence the null checks.
        if (beepPlayer != null) {
            beepPlayer.release();
        }
        if (beepHiPlayer != null) {
            beepHiPlayer.release();
        }
        super.onDestroy();
    }
	

	private void toggleAlarmPreset (int btn) {
		// Slots 6 and 7 (second page, buttons 2 and 3) hold the sunrise and sunset alarms that
		// refreshPresetViews computes, so they cannot be stored by hand; those presses only show a
		// toast.
		int index = (secondPage ? slotCount : 0) + btn;
		if (index < 6){
			boolean wasSet = false;
			// A slot that already equals the current alarm time is treated as set and goes back to
			// its default. Any other value is overwritten with the current time.
			if (CronosurfGLWatchFace.alarmHours[index]==CronosurfGLWatchFace.alarmHour && CronosurfGLWatchFace.alarmMinutes[index]==CronosurfGLWatchFace.alarmMinute){
				//unset
				wasSet = true;
				CronosurfGLWatchFace.alarmHours[index]=CronosurfGLWatchFace.defaultAlarmHours[index];
				CronosurfGLWatchFace.alarmMinutes[index]=CronosurfGLWatchFace.defaultAlarmMinutes[index];
			} else {
				//set
				CronosurfGLWatchFace.alarmHours[index]=CronosurfGLWatchFace.alarmHour;
				CronosurfGLWatchFace.alarmMinutes[index]=CronosurfGLWatchFace.alarmMinute;
			}
			alarmButtons[btn].setText(formatTime(CronosurfGLWatchFace.alarmHours[index],CronosurfGLWatchFace.alarmMinutes[index],is24Hour));
			alarmButtons[btn].setTextColor(wasSet ? inactiveColor : 0xFFFFFFFF);
			// High beep on reset, normal beep on store.
			if (CronosurfGLWatchFace.soundEnabled)
            	(wasSet ? beepHiPlayer : beepPlayer).start();
		} else {
			CronosurfGLWatchFace.showToast(getApplicationContext(), getString(R.string.str_presets_reserved), true);
		}
	}
	
	private void toggleCountdownPreset (int btn){
		// Unlike alarm slots, every countdown index 0 to 7 can be stored, so there is no reserved
		// range here.
		int index = (secondPage ? slotCount : 0) + btn;
		boolean wasSet = false;
		if (CronosurfGLWatchFace.cdSlots[index]==CronosurfGLWatchFace.cdTimeSeconds){
			//unset
			wasSet = true;
			CronosurfGLWatchFace.cdSlots[index]=CronosurfGLWatchFace.defaultCdSlots[index];
		} else {
			//set
			CronosurfGLWatchFace.cdSlots[index]=CronosurfGLWatchFace.cdTimeSeconds;
		}
		countdownButtons[btn].setText(CronosurfGLWatchFace.formatDuration(CronosurfGLWatchFace.cdSlots[index]*1000, 2));
    	countdownButtons[btn].setTextColor(wasSet ? inactiveColor : 0xFFFFFFFF);
        if (CronosurfGLWatchFace.soundEnabled)
        	(wasSet ? beepHiPlayer : beepPlayer).start();
	}
	
	private void refreshPresetViews () {		
		// Without canToggleParty only the first two slots of each row are redrawn, matching the
		// two slots restored in confirmRestore.
		for (int i=0; i < (CronosurfGLWatchFace.canToggleParty ? slotCount : 2); i++) {
			int index = (secondPage ? slotCount : 0)+i;
			// Colors compare against the defaults, not against the current alarm, so a stored
			// value shows white even when it equals a default-shaped time.
			if (index<6) {
				alarmButtons[i].setTextColor((CronosurfGLWatchFace.alarmHours[index]==CronosurfGLWatchFace.defaultAlarmHours[index] && 
										 		CronosurfGLWatchFace.alarmMinutes[index]==CronosurfGLWatchFace.defaultAlarmMinutes[index])? inactiveColor : 0xFFFFFFFF);
				alarmButtons[i].setText(formatTime(CronosurfGLWatchFace.alarmHours[index],CronosurfGLWatchFace.alarmMinutes[index],is24Hour));
			} else {
				Calendar sunTime = Calendar.getInstance();
				Calendar alarmTime = Calendar.getInstance();
				// Sunrise and sunset are filled in only when the weather display is on, the
				// status text does not start with '-', and a sunrise time is cached. Otherwise the
				// button shows "--:--", which handleClick treats as not selectable.
				if (CronosurfGLWatchFace.weatherDisplayMode>0 && CronosurfGLWatchFace.statusText.charAt(0)!='-' && CronosurfGLWatchFace.cachedSunriseSec != 0L) {
					// Index 6 uses sunrise and index 7 uses sunset plus 120 seconds. Both times
					// are in epoch seconds, converted to milliseconds.
					sunTime.setTimeInMillis((index == 6 ? CronosurfGLWatchFace.cachedSunriseSec : CronosurfGLWatchFace.cachedSunsetSec + 120L ) * 1000L);
					// The alarm slot is set 10 minutes before the shown sun time. For example, a
					// sunrise at 06:30 stores 06:20 while the button shows 06:30. A sunset at
					// 18:00:00 becomes 18:02 on the button and 17:52 in the slot.
					alarmTime.setTimeInMillis(sunTime.getTimeInMillis() - (10*60*1000)); //a preparation buffer of 10 minutes
					CronosurfGLWatchFace.alarmHours[index]=alarmTime.get(Calendar.HOUR_OF_DAY);
					CronosurfGLWatchFace.alarmMinutes[index]=alarmTime.get(Calendar.MINUTE);
					alarmButtons[i].setText(formatTime(sunTime.get(Calendar.HOUR_OF_DAY), sunTime.get(Calendar.MINUTE), is24Hour));
				} else {
					alarmButtons[i].setText("--:--");					
				}				
				// Sun slots always use the watch face theme color instead of the gray/white state
				// colors.
				alarmButtons[i].setTextColor(CronosurfGLWatchFace.colors[CronosurfGLWatchFace.colorIndex]);
			}
			countdownButtons[i].setText(CronosurfGLWatchFace.formatDuration(CronosurfGLWatchFace.cdSlots[index]*1000L, 2));
			countdownButtons[i].setTextColor(CronosurfGLWatchFace.cdSlots[index]==CronosurfGLWatchFace.defaultCdSlots[index]? inactiveColor : 0xFFFFFFFF);
		}
		// The labels show which slot numbers the four button positions stand for on the current
		// page.
		if (secondPage) {
			preset1.setText("5");
			preset2.setText("6");
			preset3.setText("7");
			preset4.setText("8");			
		} else {
			preset1.setText("1");
			preset2.setText("2");
			preset3.setText("3");
			preset4.setText("4");			
		}		
	}
	
	public void handleClick(int viewId){
		switch (viewId) {
		//ALARM SLOTS
		case R.id.bn_AL0:
			// Tapping a slot stores its number in pendingPreset and closes the screen. Alarm
			// slots use 0-7 and countdown slots use 8-15.
			CronosurfGLWatchFace.pendingPreset =(secondPage ? slotCount : 0);
			finish();
			break;
		// Button 1 maps to slot 1 or 5.
		case R.id.bn_AL1:
			CronosurfGLWatchFace.pendingPreset =(secondPage ? slotCount : 0) + 1;
			finish();
			break;
		case R.id.bn_AL2:
			// A button showing "--:--" has no sun time, so the tap is ignored and the screen stays
			// open. Formatted times start with a digit or a space, so the first page is never
			// blocked.
			if (alarmButtons[2].getText().charAt(0)!='-'){
				if (secondPage) {
					CronosurfGLWatchFace.pendingPreset =6;
					// The status text joins the localized label with the sun time as shown on the
					// button, not the earlier alarm time.
					CronosurfGLWatchFace.alarmStatusText = getString(R.string.str_sunrise) + alarmButtons[2].getText().toString();
				} else CronosurfGLWatchFace.pendingPreset =2;
				finish();
			}
			break;
		case R.id.bn_AL3:
			if (alarmButtons[3].getText().charAt(0)!='-'){
				if (secondPage) {
					CronosurfGLWatchFace.pendingPreset =7;
					CronosurfGLWatchFace.alarmStatusText = getString(R.string.str_sunset) + alarmButtons[3].getText().toString();
				} else CronosurfGLWatchFace.pendingPreset =3;
				finish();
			}
			break;
		//COUNTDOWN SLOTS
		case R.id.bn_CD0:
			// Countdown presets are offset by 8, so slots 8 to 11 are on the first page and 12 to
			// 15 on the second.
			CronosurfGLWatchFace.pendingPreset =(secondPage ? slotCount : 0) + 8;
			finish();
			break;
		case R.id.bn_CD1:
			CronosurfGLWatchFace.pendingPreset =(secondPage ? slotCount : 0) + 9;
			finish();
			break;
		case R.id.bn_CD2:
			CronosurfGLWatchFace.pendingPreset =(secondPage ? slotCount : 0) + 10;
			finish();
			break;
		case R.id.bn_CD3:
			CronosurfGLWatchFace.pendingPreset =(secondPage ? slotCount : 0) + 11;
			finish();
			break;
		//OTHERS
		case R.id.tv_ALtitle:
			confirmRestore(true);
			break;
		case R.id.tv_CDtitle:
			confirmRestore(false);
			break;
		case R.id.bn_pagePresets:
			// Flipping the static flag and redrawing reuses the same eight buttons for the other
			// four slots.
			secondPage = !secondPage;
			refreshPresetViews();
			break;
		case R.id.bn_close:
			finish();
			break;
		default:
			break;
		}
	}
	
	
	public void handleLongClick(int viewId){
		switch (viewId) {
		//ALARM SLOTS
		case R.id.bn_AL0:
			toggleAlarmPreset(0);
			break;
		case R.id.bn_AL1:
			toggleAlarmPreset(1);
			break;
		case R.id.bn_AL2:
    		toggleAlarmPreset(2);
			break;
		case R.id.bn_AL3:
			toggleAlarmPreset(3);
			break;
		//COUNTDOWN SLOTS
		case R.id.bn_CD0:
			toggleCountdownPreset(0);
			break;
		case R.id.bn_CD1:
			toggleCountdownPreset(1);
			break;
		case R.id.bn_CD2:
			toggleCountdownPreset(2);
			break;
		case R.id.bn_CD3:
			toggleCountdownPreset(3);
			break;
		default:
			break;
		}
	}
	
	public void confirmRestore(final boolean forAlarm){
	    // Building the dialog is posted to the UI thread, so this method can be called from any
	    // thread.
	    runOnUiThread(new Runnable() {
	        @Override
	        public void run() {
	            new AlertDialog.Builder( WearPresetsActivity.this, R.style.alertDialogWear)
	                      .setMessage((forAlarm ? "AL: " : "CD: ") + "Restore all to default?")
	                      .setNegativeButton(R.string.generic_cancel, new DialogInterface.OnClickListener() {
	          	                  public void onClick(DialogInterface dialog, int id) {
	          	                	  // Cancel changes nothing; the dialog simply closes.
	          	                	  return;
	          	                  }
	      	      				})
	      	              .setPositiveButton(R.string.generic_yes, new DialogInterface.OnClickListener() {
	      	                  public void onClick(DialogInterface dialog, int id) {
	      	                	  if (forAlarm) {
		      	                	 // With canToggleParty all eight alarm slots are reset,
		      	                	 // otherwise only slots 0 and 1. Slots 6 and 7 are recomputed
		      	                	 // from sun data on the following refresh when that data is
		      	                	 // available.
		      	                	 for (int i=0; i < (CronosurfGLWatchFace.canToggleParty ? slotCount*2 : 2); i++) {
			  	                	  	CronosurfGLWatchFace.alarmHours[i] = CronosurfGLWatchFace.defaultAlarmHours[i];
			  	                	  	CronosurfGLWatchFace.alarmMinutes[i] = CronosurfGLWatchFace.defaultAlarmMinutes[i];
		      	                	 }
	      	                	  } else {
	      	                		 for (int i=0; i < (CronosurfGLWatchFace.canToggleParty ? slotCount*2 : 2); i++) {
			  	                	  	CronosurfGLWatchFace.cdSlots[i] = CronosurfGLWatchFace.defaultCdSlots[i];
		      	                	 }
	      	                	  }
	      	                	  if (CronosurfGLWatchFace.soundEnabled)
	      	                		  beepHiPlayer.start();
	      	                	  // Redraws the buttons so the gray default colors appear at once.
	      	                	  refreshPresetViews();
	      	                  }
	      	      	      	 })
	      	                 .show();	     	        	                
	        }
	    });			
	}
	
	@Override
    public void onClick(View view) {
		handleClick(view.getId());
	}


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
    	// Round screens at most 384 pixels wide get the small round layout, larger round screens
    	// the regular one, and square screens their own.
    	if (getResources().getConfiguration().isScreenRound()) {
        	if (Resources.getSystem().getDisplayMetrics().widthPixels<=384)
        		setContentView(R.layout.presets_smallround);
        	else
        		setContentView(R.layout.presets);
    	} else {
    		setContentView(R.layout.presets_square);
    	}		
		is24Hour = DateFormat.is24HourFormat(this);
		
		//ALARM SLOTS
		alarmButtons[0]=findViewById(R.id.bn_AL0);
		alarmButtons[0].setOnClickListener(this);
		alarmButtons[0].setOnLongClickListener(this);
		alarmButtons[1]=findViewById(R.id.bn_AL1);
		alarmButtons[1].setOnClickListener(this);
		alarmButtons[1].setOnLongClickListener(this);
		alarmButtons[2]=findViewById(R.id.bn_AL2);
		alarmButtons[2].setOnClickListener(this);
		alarmButtons[2].setOnLongClickListener(this);
		alarmButtons[3]=findViewById(R.id.bn_AL3);
		alarmButtons[3].setOnClickListener(this);
		alarmButtons[3].setOnLongClickListener(this);
		
		//COUNTDOWN SLOTS
		countdownButtons[0]=findViewById(R.id.bn_CD0);
		countdownButtons[0].setOnClickListener(this);
		countdownButtons[0].setOnLongClickListener(this);
		countdownButtons[1]=findViewById(R.id.bn_CD1);
		countdownButtons[1].setOnClickListener(this);
		countdownButtons[1].setOnLongClickListener(this);
		countdownButtons[2]=findViewById(R.id.bn_CD2);
		countdownButtons[2].setOnClickListener(this);
		countdownButtons[2].setOnLongClickListener(this);
		countdownButtons[3]=findViewById(R.id.bn_CD3);
		countdownButtons[3].setOnClickListener(this);
		countdownButtons[3].setOnLongClickListener(this);
		
		closeButton=findViewById(R.id.bn_close);
		closeButton.setOnClickListener(this);
		alarmTitle = findViewById(R.id.tv_ALtitle);
		alarmTitle.setOnClickListener(this);
		countdownTitle = findViewById(R.id.tv_CDtitle);
		countdownTitle.setOnClickListener(this);
		
		alarmPreview = findViewById(R.id.tv_P_AL);
		countdownPreview = findViewById(R.id.tv_P_CD);
		// The previews show the watch face's current alarm and countdown, the values that a long
		// press stores into a slot.
		alarmPreview.setTextColor(CronosurfGLWatchFace.colors[CronosurfGLWatchFace.colorIndex]);
		countdownPreview.setTextColor(CronosurfGLWatchFace.colors[CronosurfGLWatchFace.colorIndex]);
		alarmPreview.setText(formatTime(CronosurfGLWatchFace.alarmHour, CronosurfGLWatchFace.alarmMinute, is24Hour));
		countdownPreview.setText(CronosurfGLWatchFace.formatDuration(CronosurfGLWatchFace.cdTimeSeconds *1000, 2));
		preset1 = findViewById(R.id.tvPreset_1);
		preset2 = findViewById(R.id.tvPreset_2);
		preset3 = findViewById(R.id.tvPreset_3);
		preset4 = findViewById(R.id.tvPreset_4);
		
		// Must follow the preset1 to preset4 lookups, because refreshPresetViews writes the page
		// labels into those views.
		refreshPresetViews();
		
		vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
		
        // The players are only created when sound is on, and every start() call is guarded by the
        // same flag.
        if (CronosurfGLWatchFace.soundEnabled) {
            beepPlayer = MediaPlayer.create(this, R.raw.beep);
            beepHiPlayer = MediaPlayer.create(this, R.raw.beephi);
        }
        
        //hide the unused slots and the page switch
        findViewById(R.id.P_AL2).setVisibility(View.GONE);
        findViewById(R.id.P_AL3).setVisibility(View.GONE);
        findViewById(R.id.bn_CD2).setVisibility(View.GONE);
        findViewById(R.id.bn_CD3).setVisibility(View.GONE);
		// INVISIBLE rather than GONE keeps the button's space in the layout while hiding it.
		findViewById(R.id.bn_pagePresets).setVisibility(View.INVISIBLE);
		
	}

	@Override
	public boolean onLongClick(View view) {
		handleLongClick(view.getId());
		// Returning true consumes the long press, so the view does not also deliver a normal click
		// that would select the slot and close the screen.
		return true;
	}
}
