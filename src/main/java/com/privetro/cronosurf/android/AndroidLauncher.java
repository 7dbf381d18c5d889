/*
 * Hosts the ClockApp renderer in an Android activity and gives it the platform services it calls
 * back into. onCreate builds a RelativeLayout holding the game view and a logo overlay, and starts
 * the consent flow that later adds a banner ad along the bottom edge. onResume and onPause come in
 * pairs: they add and remove the wearable listener, the power receiver and the proximity sensor,
 * and onResume reads alarm extras from the intent that onNewIntent swaps in. The inner
 * AndroidPlatformBridge mostly posts work to the main thread and trades state with ClockApp
 * through that class's static fields.
 */
package com.privetro.cronosurf.android;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.WallpaperInfo;
import android.app.WallpaperManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.format.DateFormat;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.graphics.Insets;
import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.preference.PreferenceManager;

import app.clock.ClockApp;

import com.badlogic.gdx.backends.android.AndroidApplicationConfiguration;
import com.privetro.cronosurf.R;
import com.google.ads.consent.ConsentForm;
import com.google.ads.consent.ConsentFormListener;
import com.google.ads.consent.ConsentInfoUpdateListener;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.wearable.DataClient;
import com.google.android.gms.wearable.DataEventBuffer;
import com.google.android.gms.wearable.PutDataMapRequest;
import com.google.android.gms.wearable.Wearable;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;

/**
 * The activity also listens for wearable data changes and for proximity readings, which it uses to
 * react while an alarm is showing.
 */
public class AndroidLauncher extends PatchedAndroidApplication implements DataClient.OnDataChangedListener, SensorEventListener {
	private static final String PUBLISHER_ID = "pub-0000000000000000";
	/**
	 * Written by the consent update callback, and read from outside this class.
	 */
	public static boolean inEeaRegion;
	/**
	 * When another class sets this, the next onResume clears it and loads the consent form, which
	 * shows itself once loaded.
	 */
	public static boolean consentFormPending;

	RelativeLayout rootLayout;
	Resources resources;
	private AdView adView;
	ConsentForm consentForm;
	boolean personalizedAds;
	/**
	 * A countdown of resumes before the first banner load: 4 becomes 3, then 2, then 1 on the
	 * third onResume, which triggers loadAds. loadAds sets it to 0, so a load that has already
	 * come from the consent callback stops the countdown.
	 */
	int adDelayCounter = 4;
	/**
	 * Cached by onPrepareOptionsMenu, so the Exit item sees whether the live wallpaper was active
	 * when the menu opened.
	 */
	boolean liveWallpaperActive;
	/**
	 * Holds the last toast shown, so showMessage can cancel it before showing a new one.
	 */
	Toast toast;

	private ImageView logoView;

	/**
	 * Static copy of the activity window, used by onResume and setFullScreen to change its flags.
	 */
	static Window sWindow;
	/**
	 * Start mode taken from the launching intent; 0 means the intent carried no alarm extra.
	 */
	static int alarmInProgress;
	private SensorManager sensorManager;
	private Sensor proximitySensor;
	/**
	 * Stays true from registration until stopRinging clears it, so every resume in between
	 * registers the proximity listener again.
	 */
	boolean sensorRegistered;
	/**
	 * Time of the latest registration, against which onSensorChanged measures its 800 ms grace
	 * period.
	 */
	private long sensorStartMillis = 0L;
	Menu optionsMenu;
	/**
	 * A fresh receiver is made in each onResume and unregistered in the next onPause.
	 */
	BroadcastReceiver powerReceiver;

	/**
	 * On API 33 and up the wallpaper's info is not consulted: the check is whether a process named
	 * packageName plus ":cslwp" is running. Earlier versions compare the current wallpaper's
	 * package with this app's package, and a static image wallpaper gives no info, so the answer
	 * is false.
	 */
	public static boolean isWallpaperActive(String packageName, Context context) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			return isProcessRunning(packageName + ":cslwp", context);
		}
		else {
			WallpaperInfo wInfo = WallpaperManager.getInstance(context).getWallpaperInfo();
			return (wInfo != null && wInfo.getPackageName().equals(context.getPackageName()));
		}
	}

	/**
	 * Matches process names exactly, so another process of the same package with a different
	 * suffix does not count.
	 */
	private static boolean isProcessRunning(String processName, Context context) {
		ActivityManager manager = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
		if (manager != null) {
			List<ActivityManager.RunningAppProcessInfo> procList = manager.getRunningAppProcesses();
			for (ActivityManager.RunningAppProcessInfo pr : procList) {
				if (pr.processName.equals(processName)) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * The callback hands the logo removal to the UI thread, because the layout may only be changed
	 * on the thread that owns it.
	 */
	private void initGameView(AndroidApplicationConfiguration cfg) {
		View gameView = initializeForView(new ClockApp(new ClockApp.Callback() {
			@Override
			public void onFinished() {
				AndroidLauncher.this.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						AndroidLauncher.this.rootLayout.removeView(logoView);
					}
				});
			}
		}), cfg);
		// initGameView runs before setupLogo in onCreate, so the logo is the later child and is
		// drawn on top of the game view until onFinished removes it.
		gameView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
		rootLayout.addView(gameView);
	}

	/**
	 * The "logo2" preference picks which asset to show, and defaults to true. If the asset can't
	 * be opened, logoView is never added, and the later removeView call does nothing.
	 */
	private void setupLogo() {
		try {
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
			logoView = new ImageView(this);
			InputStream logoStream = getAssets().open(prefs.getBoolean("logo2", true) ? "cs_logo_2.png" : "cs_logo.png");
			Drawable drawable = Drawable.createFromStream(logoStream, null);
			logoStream.close();
			logoView.setImageDrawable(drawable);

			LinearLayout.LayoutParams lpl = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);

			logoView.setScaleType(ImageView.ScaleType.FIT_CENTER);
			logoView.setLayoutParams(lpl);

			rootLayout.addView(logoView);
			rootLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 17f));
			rootLayout.setGravity(Gravity.CENTER);
		} catch (IOException e) {
			// Can't access the assets folder
			// Do nothing
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) { }

	/**
	 * Stores the display rotation, one of the Surface ROTATION constants 0 to 3, so ClockApp can
	 * adjust to the new orientation.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		ClockApp.screenRotation = ((WindowManager)getSystemService(WINDOW_SERVICE)).getDefaultDisplay().getRotation();
	}

	/**
	 * Opens the system page where the user can allow this app to draw over other apps. Cancel just
	 * closes the dialog.
	 */
	private void requestOverlayPermission() {
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);

		alertDialogBuilder.setMessage(R.string.str_permission_andr10)
				.setPositiveButton(android.R.string.yes, new
						DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								Intent overlayIntent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
										Uri.parse("package:" + getPackageName()));
								startActivityForResult(overlayIntent, 0);
							}
						})
				.setNegativeButton(android.R.string.cancel, new
						DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
							}
						}).show();
	}

	/**
	 * Shows nothing below API 33, because the app's notification settings page is only requested
	 * on API 33 and up.
	 */
	private void requestNotificationPermission() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);

			alertDialogBuilder.setMessage(R.string.str_permission_andr13)
					.setPositiveButton(android.R.string.yes, new
							DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int id) {
									Intent notifIntent = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS)
											.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
											.putExtra(Settings.EXTRA_APP_PACKAGE, getPackageName());
									startActivityForResult(notifIntent, 0);
								}
							})
					.setNegativeButton(android.R.string.cancel, new
							DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int id) {
								}
							}).show();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		resources = getResources();

		// With this off, the content draws behind the system bars, which is why loadAds pads the
		// banner by the bottom system-bar inset.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
			getWindow().setDecorFitsSystemWindows(false);
		}

		rootLayout = new RelativeLayout(this);
		// Stored before any bridge method or onResume needs it.
		sWindow = getWindow();

		AndroidApplicationConfiguration cfg = new AndroidApplicationConfiguration();
		cfg.useImmersiveMode = false;
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		// Since this is set false just above, the consent and ad branch further down runs on every
		// create.
		ClockApp.accelEnabled = false;
		
		// Fire TV device models start with "AFT", so a match on the model string marks that
		// platform.
		ClockApp.onFireTv = android.os.Build.MODEL.contains("AFT");
		sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
		if (sensorManager != null) {
			proximitySensor = sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
		}
		// getLocales exists only from API 24, so older versions read the deprecated locale field.
		// Both branches map "de" to 1, "es" to 2 and any other language to 0.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {		// API 24
			switch (getResources().getConfiguration().getLocales().get(0).getLanguage()) {
				case "de":
					ClockApp.language = 1;
					break;
				case "es":
					ClockApp.language = 2;
					break;
				default:
					ClockApp.language = 0;
					break;
			}
		}
		else {
			switch (getResources().getConfiguration().locale.getLanguage()) {
				case "de":
					ClockApp.language = 1;
					break;
				case "es":
					ClockApp.language = 2;
					break;
				default:
					ClockApp.language = 0;
					break;
			}
		}

		ClockApp.countdownLimitSeconds = 5;

		// The game view is created first, and the logo added after it covers it.
		initGameView(cfg);

		setupLogo();

		setContentView(rootLayout);

		if (!ClockApp.accelEnabled) {
			ConsentInformation consentInformation = ConsentInformation.getInstance(this);
			String[] publisherIds = {PUBLISHER_ID};

			// A successful update loads ads at once. A failed update loads none here, leaving the
			// onResume countdown or the consent form to do it.
			consentInformation.requestConsentInfoUpdate(publisherIds, new ConsentInfoUpdateListener() {
				@Override
				public void onConsentInfoUpdated(ConsentStatus consentStatus) {
					inEeaRegion = ConsentInformation.getInstance(getContext()).isRequestLocationInEeaOrUnknown();
					// Ads are personalized unless the user chose non-personalized inside the EEA
					// or an unknown region. For example, UNKNOWN status outside the EEA gives
					// true, and NON_PERSONALIZED inside it gives false.
					personalizedAds = (consentStatus != ConsentStatus.NON_PERSONALIZED || !inEeaRegion);
					loadAds();
				}

				@Override
				public void onFailedToUpdateConsentInfo(String errorMsg) {
					// User's consent status failed to update.
				}
			});

			URL privacyUrl = null;
			try {
				privacyUrl = new URL("https://privacy.example/legal/");
			} catch (MalformedURLException e) {
				e.printStackTrace();
			}
			// The form is only built here. It is loaded when consentFormPending is seen in
			// onResume, and onConsentFormLoaded then shows it.
			consentForm = new ConsentForm.Builder(this, privacyUrl)
					.withListener(new ConsentFormListener() {
						@Override
						public void onConsentFormLoaded() {
							// Consent form loaded successfully.
							consentForm.show();
						}

						@Override
						public void onConsentFormOpened() {
							// Consent form was displayed.
						}

						@Override
						public void onConsentFormClosed(ConsentStatus consentStatus, Boolean userPrefersAdFree) {
							// Choosing ad-free opens the store page of the ".pro" package and
							// loads no ads. Any other choice sets personalization from the status
							// and reloads the banner.
							if (userPrefersAdFree) {
								startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + getPackageName() + ".pro")));
							}
							else {
								personalizedAds = (consentStatus == ConsentStatus.PERSONALIZED);
								loadAds();
							}
						}

						@Override
						public void onConsentFormError(String errorDescription) {
							// Consent form error.
						}
					})
					.withPersonalizedAdsOption()
					.withNonPersonalizedAdsOption()
					.withAdFreeOption()
					.build();

			// The AdView is created here but not attached. loadAds adds it to the layout on its
			// first call.
			adView = new AdView(this);
			adView.setAdSize(AdSize.BANNER);
			adView.setAdUnitId(resources.getString(R.string.banner_ad_unit_id));
			adView.setAdListener(
					new AdListener() {
						@Override public void onAdClicked() {}
						@Override public void onAdClosed() {}
						@Override public void onAdFailedToLoad(LoadAdError adError) {}
						@Override public void onAdImpression() {}
						@Override public void onAdLoaded() {}
						@Override public void onAdOpened() {}
					});

			// Portrait is locked only in this branch.
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}

		final AudioManager audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
		if (audioManager != null) {
			// Resets the audio routing to normal mode with the speaker off before any alarm sound
			// plays.
			audioManager.setMode(AudioManager.MODE_NORMAL);
			audioManager.setSpeakerphoneOn(false);
		}

		// With readAgain false, defaults from settings.xml are written only on the first run, so
		// loadSettings' own fallbacks cover keys that have no XML default.
		PreferenceManager.setDefaultValues(this, R.xml.settings, false);

		// The bridge is built on the main thread, so the Handler its constructor creates posts
		// work to the main looper.
		ClockApp.setPlatformBridge(new AndroidPlatformBridge(getApplicationContext()));
		
		ClockApp.hasCompass = getPackageManager().hasSystemFeature(PackageManager.FEATURE_SENSOR_COMPASS);
		// Channels exist only from API 26. Both are made silent and without vibration, and
		// creating a channel id that already exists just updates it.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			NotificationChannel armedChannel = new NotificationChannel("ch_armed", "Active signals", NotificationManager.IMPORTANCE_DEFAULT);
			NotificationChannel ongoingChannel = new NotificationChannel("ch_ongoing", "Ongoing signals", NotificationManager.IMPORTANCE_DEFAULT);
			armedChannel.setSound(null, null);
			armedChannel.enableVibration(false);
			ongoingChannel.setSound(null, null);
			ongoingChannel.enableVibration(false);
			// Register the channels with the system
			NotificationManager notificationManager = getSystemService(NotificationManager.class);
			try {
				notificationManager.createNotificationChannel(armedChannel);
				notificationManager.createNotificationChannel(ongoingChannel);
			}
			catch (Exception e) {e.printStackTrace();}
		}
	}

	@Override
	public boolean onCreateOptionsMenu(final Menu menu) {
		getMenuInflater().inflate(R.menu.menu, menu);
		// Upgrade and AlarmLog show in opposite cases of accelEnabled, so exactly one of the two
		// is visible.
		menu.findItem(R.id.Upgrade).setVisible(!ClockApp.accelEnabled);
		menu.findItem(R.id.AlarmLog).setVisible(ClockApp.accelEnabled);
		// Kept so other code can reach the inflated menu.
		optionsMenu = menu;
		// Each permission item is hidden below the API level at which its request method does
		// anything.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
			menu.findItem(R.id.PermissionOverApps).setVisible(false);
		}
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
			menu.findItem(R.id.PermissionNotifications).setVisible(false);
		}
		return true;
	}

	@Override
	public void onDataChanged(DataEventBuffer dataEvents) {
	}

	@Override
	public boolean onKeyDown(final int keyCode, final KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Replacing the stored intent lets the next onResume read alarmInProgress from this new intent
	 * instead of the one that first launched the activity.
	 */
	@Override
	public void onNewIntent(Intent intent) {
		setIntent(intent);
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		switch (item.getItemId()) {
			case R.id.UserManual:
				startActivity(new Intent(this, UserManualActivity.class));
				break;
			case R.id.QuickHelp:
				// Resets the help pager to its first page and hides the banner while help is
				// showing.
				ClockApp.quickHelpPage = 0;
				adView.setVisibility(View.INVISIBLE);
				break;
			case R.id.Upgrade:
				runOnUiThread(new Runnable() {
					public void run() {
						new AlertDialog.Builder(AndroidLauncher.this)
								.setMessage(R.string.str_hint_PRO_installation)
								.setPositiveButton("CONTINUE", new
										DialogInterface.OnClickListener() {
											public void onClick(DialogInterface dialog, int id) {
												openPlayStore();
											}
										}).show();
					}
				});
				break;
			case R.id.Exit:
				// Sends the same requestId broadcast as stopRinging.
				Intent exitIntent = new Intent(this, AlarmManagerBroadcastReceiver.class);
				exitIntent.putExtra("requestId", 101);
				sendBroadcast(exitIntent);
				// If the live wallpaper is active, leaving to the home screen keeps it running.
				// Otherwise ClockApp is told to enter pause state 2.
				if (liveWallpaperActive) {
					goHome();
				}
				else {
					ClockApp.pauseState = 2;
				}
				break;
			case R.id.ForceTerminate:
				confirmForceTerminate();
				break;
			case R.id.PermissionOverApps:
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
					requestOverlayPermission();
				}
				break;
			case R.id.PermissionNotifications:
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
					requestNotificationPermission();
				}
				break;
			case R.id.AlarmLog:
			case R.id.About:
				// A single activity serves both items, and the boolean extra tells it which one
				// was chosen.
				startActivity(new Intent(this, CSDialog.class).putExtra("alarmLog", item.getItemId() == R.id.AlarmLog));
				break;
			default:
				break;
		}
		return true;
	}

	@Override
	protected void onPause() {
		super.onPause();

		// Clearing this lets the screen turn off normally while the activity is in the background.
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		// Pairs with the addListener call in onResume, so the listener is only active while the
		// activity is in front.
		Wearable.getDataClient(this).removeListener(this);

		// The flag stays set, so onResume registers the listener again while the alarm shows.
		if (sensorRegistered)
			sensorManager.unregisterListener(this);

		// Before the activity leaves, all the current clock, stopwatch, countdown, alarm,
		// world-time and night-mode state is sent to the wallpaper receiver, so the wallpaper
		// shows what the app last showed. Only the active preset color is sent, under the key
		// "colorP" plus its index, for example "colorP2".
		if (isWallpaperActive(getPackageName(), this)) {
			Intent wallpaperIntent = new Intent(this, LiveWallpaperReceiver.class);
			wallpaperIntent.putExtra("currPresetColorIdx", ClockApp.presetIndex);
			wallpaperIntent.putExtra("colorP" + ClockApp.presetIndex, ClockApp.presets[ClockApp.presetIndex]);

			wallpaperIntent.putExtra("b_P_Sweep", ClockApp.sweepSeconds);
			wallpaperIntent.putExtra("b_P_Case3d", ClockApp.case3d);
			wallpaperIntent.putExtra("b_P_Moonph", ClockApp.moonPhases);
			wallpaperIntent.putExtra("b_P_Batanalog", ClockApp.analogBattery);
			wallpaperIntent.putExtra("b_P_Batdigital", ClockApp.digitalBattery);
			wallpaperIntent.putExtra("b_P_Blackbgnd", ClockApp.blackBackground);
			wallpaperIntent.putExtra("b_P_Instanthands", ClockApp.instantHands);
			wallpaperIntent.putExtra("b_P_logo2", ClockApp.useLogo2);
			wallpaperIntent.putExtra("b_P_DateRingsModern", ClockApp.modernDateRings);
			wallpaperIntent.putExtra("b_P_SolidHands", ClockApp.solidHands);
			wallpaperIntent.putExtra("b_P_NoonOnTop", ClockApp.noonOnTop);

			wallpaperIntent.putExtra("clockmode", ClockApp.buttonMode);
			wallpaperIntent.putExtra("b_SW_is_running", ClockApp.stopwatchRunning);
			wallpaperIntent.putExtra("lastSWdate", ClockApp.runStartMillis);
			wallpaperIntent.putExtra("swHandDec", ClockApp.swFractionHand);
			wallpaperIntent.putExtra("swHandSec", ClockApp.swSecondHand);
			wallpaperIntent.putExtra("swHandMin", ClockApp.swMinuteHand);
			wallpaperIntent.putExtra("swHandHour", ClockApp.swHourHand);
			wallpaperIntent.putExtra("SWaccum", ClockApp.elapsedMillis);
			wallpaperIntent.putExtra("b_CD_repeat", ClockApp.countdownRepeat);
			wallpaperIntent.putExtra("cdTime_s", ClockApp.countdownSeconds);
			wallpaperIntent.putExtra("b_CD_is_running", ClockApp.countdownRunning);
			wallpaperIntent.putExtra("CDaccum", ClockApp.accumulatedRunMillis);
			wallpaperIntent.putExtra("deltaCD_ms", ClockApp.countdownRemaining);
			wallpaperIntent.putExtra("lastCDdate", ClockApp.countdownLastDate);
			wallpaperIntent.putExtra("cdHandSec", ClockApp.countdownSecondHand);
			wallpaperIntent.putExtra("cdHandMin", ClockApp.countdownMinuteHand);
			wallpaperIntent.putExtra("cdHandHour", ClockApp.countdownHourHand);

			wallpaperIntent.putExtra("b_alarm_on", ClockApp.alarmOn);
			wallpaperIntent.putExtra("alHour", ClockApp.alarmHour);
			wallpaperIntent.putExtra("alMinute", ClockApp.alarmMinute);

			wallpaperIntent.putExtra("WTdelta_UTC0_h", ClockApp.zoneOffsets[0]);
			wallpaperIntent.putExtra("WTdelta_UTC1_h", ClockApp.zoneOffsets[1]);
			wallpaperIntent.putExtra("currWTIdx", ClockApp.worldTimeIndex);

			wallpaperIntent.putExtra("b_nightMode", ClockApp.nightMode1);
			wallpaperIntent.putExtra("b_nightMode_2", ClockApp.nightMode2);

			sendBroadcast(wallpaperIntent);
		}

		// Pairs with the registration in onResume on the same API levels, so each receiver made on
		// resume is removed on the next pause.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			unregisterReceiver(powerReceiver);
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(final Menu menu) {
		try {
			// Refreshed every time the menu opens, so the Exit item acts on the current wallpaper
			// state.
			liveWallpaperActive = isWallpaperActive(getPackageName(), this);
		}
		catch (Exception e) {e.printStackTrace();}
		return true;
	}

	@Override
	protected void onResume() {
		super.onResume();

		Wearable.getDataClient(this).addListener(this);

		// Lets the window show over the lock screen, dismiss the keyguard and turn the screen on,
		// so an alarm that launches the activity is visible.
		sWindow.setFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON, WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
		sWindow.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			// A missing key gives 0, the same as having no extras at all.
			alarmInProgress = extras.getInt("alarmInProgress", 0);
			if (alarmInProgress > 0) {
				ClockApp.applyStartMode(alarmInProgress);
				sWindow.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			}
			// Removing the extra means a later resume with the same intent does not apply the
			// start mode again.
			getIntent().removeExtra("alarmInProgress");
		}
		else {
			alarmInProgress = 0;
		}

		// The proximity listener is registered when alarmInProgress is 1, or 2 with countdownRepeat
		// off, and again on each resume until stopRinging. The start time is recorded so
		// onSensorChanged can ignore the first 800 ms of readings.
		if (sensorRegistered || alarmInProgress == 1 || (alarmInProgress == 2 && !ClockApp.countdownRepeat)) {
			sensorManager.registerListener(this, proximitySensor, SensorManager.SENSOR_DELAY_NORMAL);
			sensorStartMillis = System.currentTimeMillis();
			sensorRegistered = true;
		}
		// Follows the system's 24-hour setting, which can change while the app is in the
		// background.
		ClockApp.timeMode = DateFormat.is24HourFormat(this);

		// The flag is cleared before load is called, so a second resume does not load the form
		// twice.
		if (consentFormPending) {
			consentFormPending = false;
			consentForm.load();
		}
		// Once the counter reaches 1 or 0 this block stops, so loadAds runs at most once from
		// here.
		if (adDelayCounter > 1) {
			adDelayCounter--;
			if (adDelayCounter == 1) loadAds();
		}
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {		// API 26
			IntentFilter iFilter = new IntentFilter(Intent.ACTION_POWER_CONNECTED);
			iFilter.addAction(Intent.ACTION_POWER_DISCONNECTED);
			powerReceiver = new AlarmManagerBroadcastReceiver();
			registerReceiver(powerReceiver, iFilter);
		}
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		if (event.sensor.getType() == Sensor.TYPE_PROXIMITY) {
			// A reading below the sensor's maximum range means something is near it. Readings
			// within 800 ms of registration are ignored, so the value reported right at
			// registration does not trigger the action. For example, a near reading 500 ms after
			// registering is dropped, and one at 900 ms sets pendingAction to 3.
			if (event.values[0] != proximitySensor.getMaximumRange()) {
				if ((System.currentTimeMillis() - sensorStartMillis) > 800)
					ClockApp.pendingAction = 3;
			}
		}
	}

	/**
	 * Each call requests a new ad. Only the first call builds the banner container and attaches it
	 * to rootLayout.
	 */
	private void loadAds() {
		AdRequest adRequest;
		if (personalizedAds) {
			adRequest = new AdRequest.Builder()
					.build();
		}
		else {
			// The "npa" extra set to "1" asks the ad network for non-personalized ads.
			Bundle extras = new Bundle();
			extras.putString("npa", "1");
			adRequest = new AdRequest.Builder()
					.addNetworkExtrasBundle(AdMobAdapter.class, extras)
					.build();
		}
		adView.loadAd(adRequest);
		adView.setBackgroundColor(Color.BLACK);
		if (adView.getParent() != null) return;	// a later load (after the consent form) goes to the banner already shown
		ViewGroup bannerLayout = new RelativeLayout(this);

		// Pads the container's bottom by the system-bar inset, so the banner sits above the
		// navigation bar even though the window draws behind it.
		ViewCompat.setOnApplyWindowInsetsListener(bannerLayout, new OnApplyWindowInsetsListener() {
			@Override
			public WindowInsetsCompat onApplyWindowInsets(View v, WindowInsetsCompat insets) {
				Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
				v.setPadding(v.getPaddingLeft(), v.getPaddingTop(), v.getPaddingRight(), systemBars.bottom);
				return insets;
			}
		});

		// The banner keeps its own size and sits at the bottom-right of a full-width strip that is
		// anchored to the bottom of rootLayout.
		RelativeLayout.LayoutParams lpa = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		lpa.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		lpa.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		bannerLayout.addView(adView, lpa);

		RelativeLayout.LayoutParams lpl = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		lpl.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		rootLayout.addView(bannerLayout, lpl);

		if (adDelayCounter != 0)			//	Stops the delayed load in onResume
			adDelayCounter = 0;
	}

	/**
	 * Returns false if the package is not installed, and otherwise reports whether it is enabled.
	 */
	public static boolean isAppEnabled(String packageName, PackageManager packageManager) {
		try {
			ApplicationInfo ai = packageManager.getApplicationInfo(packageName, 0);
			return ai.enabled;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/**
	 * Launches the home screen, which sends this activity to the background without finishing it.
	 */
	void goHome() {
		final Intent i = new Intent(Intent.ACTION_MAIN);
		i.addCategory(Intent.CATEGORY_HOME);
		startActivity(i);
	}

	/**
	 * Only the TERMINATE button acts. finishAffinity finishes this activity and every activity
	 * below it in the task with the same affinity.
	 */
	private void confirmForceTerminate() {
		runOnUiThread(new Runnable() {
			public void run() {
				new AlertDialog.Builder(AndroidLauncher.this)
						.setMessage(R.string.str_force_term_msg)
						.setNegativeButton("CANCEL", new
								DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int id) {
										// Do nothing
									}
								})
						.setPositiveButton("TERMINATE", new
								DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int id) {
										AndroidLauncher.this.finishAffinity();
									}
								})
						.show();
			}
		});
	}

	/**
	 * setPackage limits the intent to the store app. If that app is missing, resolveActivity
	 * returns null and a hint dialog is shown in its place.
	 */
	private void openPlayStore() {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setData(Uri.parse("http://play.google.com/store/apps/details?id=" + getPackageName() + ".pro"));
		intent.setPackage("com.android.vending");
		if (intent.resolveActivity(getPackageManager()) != null) {
			startActivity(intent);
		} else {
			runOnUiThread(new Runnable() {
				public void run() {
					new AlertDialog.Builder(AndroidLauncher.this)
							.setMessage(R.string.str_hint_no_playstore)
							.setPositiveButton(android.R.string.ok, new
									DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int id) {
										}
									}).show();
				}
			});
		}
	}

	/**
	 * The platform services ClockApp calls. Methods that touch views, windows or dialogs hand
	 * their work to the main thread through runOnUiThread or the handler.
	 */
	public class AndroidPlatformBridge implements ClockApp.PlatformBridge {
		Context context;

		public AndroidPlatformBridge(Context context) {
			// Handler() binds to the looper of the creating thread, which is the main thread,
			// since onCreate builds this bridge.
			handler = new Handler();
			this.context = context;
		}

		/**
		 * The broadcast with requestId 101 asks the alarm receiver to stop the alarm. Clearing
		 * sensorRegistered also stops onResume from registering the proximity listener again.
		 */
		@Override
		public void stopRinging() {
			runOnUiThread(new Runnable() {
				public void run() {
					Intent dismissIntent = new Intent(context, AlarmManagerBroadcastReceiver.class);
					dismissIntent.putExtra("requestId", 101);
					sendBroadcast(dismissIntent);
				}
			});
			sensorManager.unregisterListener(AndroidLauncher.this);
			sensorRegistered = false;
		}

		/**
		 * Window flags must be changed on the UI thread, so the change is posted there.
		 */
		@Override
		public void setFullScreen(boolean fullscreen) {
			runOnUiThread(new Runnable() {
				public void run() {
					if (fullscreen)
						sWindow.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
					else
						sWindow.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
				}
			});
		}

		/**
		 * apply() writes asynchronously; these keys are the ones loadSettings reads back.
		 */
		@Override
		public void savePreferences() {
			SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
			editor.putBoolean("andrWatchMode", ClockApp.andrWatchMode);
			editor.putBoolean("logo2", ClockApp.useLogo2);
			editor.putBoolean("modernDateRings", ClockApp.modernDateRings);
			editor.putBoolean("solidHands", ClockApp.solidHands);
			editor.putBoolean("swDynamicBezel", ClockApp.dynamicBezel);
			editor.apply();
		}

		/**
		 * Saving first means the settings screen reads the values currently held by ClockApp
		 * rather than older stored ones.
		 */
		@Override
		public void openSettings() {
			savePreferences();
			Intent intent = new Intent(context, SettingsActivity.class);
			startActivity(intent);
		}

		/**
		 * Invalidating first makes onPrepareOptionsMenu run again, so the menu shows current state
		 * when it opens.
		 */
		@Override
		public void showOptionsMenu() {
			runOnUiThread(new Runnable() {
				public void run() {
					invalidateOptionsMenu();
					openOptionsMenu();
				}
			});
		}

		/**
		 * Scheduling is handed to the main thread through the handler, and
		 * AlarmManagerBroadcastReceiver does the actual scheduling.
		 */
		@Override
		public void scheduleAlarm(int requestId, long delay, int mode, boolean overwrite) {
			handler.post(new Runnable() {
				public void run() {
					AlarmManagerBroadcastReceiver.scheduleAlarm(context, requestId, delay, mode, overwrite);
				}
			});
		}

		@Override
		public void finishApp() {
			handler.post(new Runnable() {
				public void run() {
					finish();
				}
			});
		}
		
		/**
		 * Reloads ClockApp flags from preferences; the fallbacks here only apply to keys
		 * setDefaultValues didn't write. quickStartStopwatch, showMillis and stopwatchOnClock come from
		 * preferences only when accelEnabled is true, and are forced false otherwise.
		 */
		@Override
		public void loadSettings() {
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
			ClockApp.sweepSeconds = prefs.getBoolean("sweep", true);
			ClockApp.repeatAlarm = prefs.getBoolean("repeatal", true);
			ClockApp.gradualVolume = prefs.getBoolean("algradualvol", true);
			ClockApp.geomSetButtons = prefs.getBoolean("geomSetBtns", false);
			ClockApp.hideStatusBar = prefs.getBoolean("hidestatusbar", false);
			ClockApp.useLogo2 = prefs.getBoolean("logo2", true);
			ClockApp.modernDateRings = prefs.getBoolean("modernDateRings", true);
			ClockApp.solidHands = prefs.getBoolean("solidHands", false);
			ClockApp.noonOnTop = prefs.getBoolean("Noon_ontop", true);
			ClockApp.notificationOn = prefs.getBoolean("shownotif", true);
			ClockApp.case3d = prefs.getBoolean("case3d", true);
			ClockApp.moonPhases = prefs.getBoolean("moonPh", true);
			ClockApp.instantHands = prefs.getBoolean("instantHands", false);
			ClockApp.andrWatchMode = prefs.getBoolean("andrWatchMode", false);
			ClockApp.analogBattery = prefs.getBoolean("showBatAnalog", false);
			ClockApp.digitalBattery = prefs.getBoolean("showBatDigital", true);
			ClockApp.blackBackground = prefs.getBoolean("blackBgnd", false);
			// fahrenheit is read only in this branch. Otherwise it keeps whatever value it already
			// had, unlike the three flags forced false below.
			if (ClockApp.accelEnabled) {
				ClockApp.quickStartStopwatch = prefs.getBoolean("quicksw", false);
				ClockApp.fahrenheit = prefs.getBoolean("wx_Fahrenheit", false);
				ClockApp.showMillis = prefs.getBoolean("swThousandths", false);
				ClockApp.stopwatchOnClock = prefs.getBoolean("sw_dig_TME", false);
			}
			else {
				ClockApp.quickStartStopwatch = false;
				ClockApp.showMillis = false;
				ClockApp.stopwatchOnClock = false;
			}
		}
		
		@Override
		public float getBatteryLevel() {
			// Registering a null receiver for this sticky broadcast just returns the last battery
			// intent and registers nothing.
			Intent batteryIntent = registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
			if (batteryIntent != null) {
				int level = batteryIntent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
				int scale = batteryIntent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
				int chargePlug = batteryIntent.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1);
				// batteryCharging is true only for USB, AC or wireless charging; an unplugged
				// device or a missing extra (-1) gives false.
				ClockApp.batteryCharging = chargePlug == BatteryManager.BATTERY_PLUGGED_USB || chargePlug == BatteryManager.BATTERY_PLUGGED_AC ||
						chargePlug == BatteryManager.BATTERY_PLUGGED_WIRELESS;

				// Error checking
				if (level >= 0 && scale > 0) {
					// The raw level is scaled to a percentage. For example, level 45 with scale
					// 100 gives 45.0, and level 3 with scale 4 gives 75.0. A negative level or a
					// scale of 0 or less falls through and returns -1.
					return (float) (level * 100) / scale;
				}
			}
			return -1f;	// Error
		}

		@Override
		public void setKeepScreenOn(final boolean enabled) {
			runOnUiThread(new Runnable() {
				public void run() {
					if (enabled)
						getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
					else
						getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
				}
			});
		}

		@Override
		public boolean canScheduleExactAlarms() {
			// From API 31 exact alarms may need the user's permission. Earlier versions always
			// allow them.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {	//	API 31
				AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
				return alarmManager.canScheduleExactAlarms();
			}
			else
				return true;	//	Pre Android 12
		}

		@Override
		public boolean isLiveWallpaperSet() {
			return isWallpaperActive(getPackageName(), getContext());
		}

		@Override
		public void syncWear(final boolean setupNightMode) {
			runOnUiThread(new Runnable() {
				public void run() {
					// Night-mode keys are sent only when asked for. The preset index is always
					// sent, but only the active preset's color goes with it, under "colorP" plus
					// its index. An index outside 0 to 4 sends the index alone.
					PutDataMapRequest dataMap = PutDataMapRequest.create("/cronosurfwavedata");
					if (setupNightMode) {
						dataMap.getDataMap().putBoolean("b_nightMode", ClockApp.nightMode1);
						dataMap.getDataMap().putBoolean("b_nightMode_2", ClockApp.nightMode2);
					}

					dataMap.getDataMap().putInt("currPresetColorIdx", ClockApp.presetIndex);
					switch (ClockApp.presetIndex) {
						case 0:
							dataMap.getDataMap().putInt("colorP0", ClockApp.presets[0]);
							break;
						case 1:
							dataMap.getDataMap().putInt("colorP1", ClockApp.presets[1]);
							break;
						case 2:
							dataMap.getDataMap().putInt("colorP2", ClockApp.presets[2]);
							break;
						case 3:
							dataMap.getDataMap().putInt("colorP3", ClockApp.presets[3]);
							break;
						case 4:
							dataMap.getDataMap().putInt("colorP4", ClockApp.presets[4]);
							break;
						default:
							break;
					}

					Wearable.getDataClient(context).putDataItem(dataMap.asPutDataRequest());
				}
			});
		}

		@Override
		public void askOverlayPermission() {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {	//	API 29
				runOnUiThread(new Runnable() {
					public void run() {
						requestOverlayPermission();
					}
				});
			}
		}
		
		@Override
		public void showPage(final int idx) {
			runOnUiThread(new Runnable() {
				public void run() {
					// Only index 1 does anything: it opens the user manual. Every other index is
					// ignored.
					switch (idx) {
						case 0:
							break;
						case 1:
							Intent manualIntent = new Intent(context, UserManualActivity.class);
							startActivity(manualIntent);
							break;
						default:
							break;
					}
				}
			});
		}

		@Override
		public void confirmRestoreDefaults(final boolean alarms) {
			runOnUiThread(new Runnable() {
				public void run() {
					// The message prefix shows which list would be reset. Confirming sets
					// listAction to 1 for alarms or 2 for countdowns, for ClockApp to act on.
					// Cancel changes nothing.
					new AlertDialog.Builder(AndroidLauncher.this)
							.setMessage((alarms ? "AL: " : "CD: ") + "Restore all to default?")
							.setNegativeButton(android.R.string.cancel, new
									DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int id) {
											// Do nothing
										}
									})
							.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int id) {
									ClockApp.listAction = alarms ? 1 : 2;
								}
							})
							.show();
				}
			});
		}

		@Override
		public void updateNotification(final boolean enabled, final int mode) {
			runOnUiThread(new Runnable() {
				public void run() {
					// Mode 9919 posts a notification with that mode and empty texts and then goes
					// home. Mode 9921 only goes home. Any other mode shows a notification with the
					// current alarm and countdown texts when enabled, or mode 0 with empty texts
					// when not.
					if (mode == 9919) {
						AlarmManagerBroadcastReceiver.showNotification(context, 9919, "", "");
						goHome();
					}
					else if (mode == 9921) {
						goHome();
					}
					else if (enabled) {
						AlarmManagerBroadcastReceiver.showNotification(context, mode, ClockApp.alarmDisplay, ClockApp.countdownDisplay);
					}
					else {
						AlarmManagerBroadcastReceiver.showNotification(context, 0, "", "");
					}
				}
			});
		}

		@Override
		public void showBanner(final boolean showBanner) {
			runOnUiThread(new Runnable() {
				public void run() {
					adView.setVisibility(showBanner ? View.VISIBLE : View.INVISIBLE);
				}
			});
		}

		@Override
		public void showLongPressHint() {
			AndroidLauncher.this.runOnUiThread(new Runnable() {
				public void run() {
					new AlertDialog.Builder(AndroidLauncher.this)
							.setMessage(R.string.str_hint_long_press)
							.setPositiveButton(android.R.string.ok, new
									DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int id) {
										}
									}).show();
				}
			});
		}

		@Override
		public void askExactAlarmPermission() {
			runOnUiThread(new Runnable() {
				public void run() {
					new AlertDialog.Builder(AndroidLauncher.this)
							.setMessage(R.string.str_permission_setalarm)
							.setPositiveButton(android.R.string.ok, new
									DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int id) {
											// Opens the system page where the user can allow this
											// app to schedule exact alarms.
											Intent intent = new Intent(Settings.ACTION_REQUEST_SCHEDULE_EXACT_ALARM);
											startActivity(intent);
										}
									})
							.setNegativeButton(android.R.string.cancel, new
									DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int id) {
										}
									}).show();
				}
			});
		}

		@Override
		public void askNotificationPermission() {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
				runOnUiThread(new Runnable() {
					public void run() {
						requestNotificationPermission();
					}
				});
			}
		}

		@Override
		public void showMessage(final String msg, final boolean longDuration) {
			handler.post(new Runnable() {
				public void run() {
					// Cancelling the previous toast makes a new message replace the old one
					// instead of waiting behind it.
					if (toast != null) toast.cancel();
					toast = Toast.makeText(context, msg, longDuration ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
					// Below API 30 the default toast view can be reached, and its text is
					// centered. From API 30 on this step is skipped.
					if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R)
						((TextView)toast.getView().findViewById(android.R.id.message)).setGravity(Gravity.CENTER);
					toast.show();
				}
			});
		}

		@Override
		public void showDialog(final String message, final String version, final String link, final String url, final boolean showNoMessage) {
			// A version of "-1" marks a failed fetch. A link of "OFFL" picks the offline message,
			// and any other link picks the not-found message.
			if (version.equals("-1")) {
				handler.post(new Runnable() {
					public void run() {
						new AlertDialog.Builder(AndroidLauncher.this)
								.setMessage(link.equals("OFFL") ? R.string.str_FNS_Offline : R.string.str_FNS_404)
								.setPositiveButton(android.R.string.ok, new
										DialogInterface.OnClickListener() {
											public void onClick(DialogInterface dialog, int id) {
											}
										}).show();
					}
				});
				return;
			}

			// The message is shown if version is "A"; "L" when accelEnabled is false; "P" when it
			// is true; "LS" when accelEnabled is false and the pro package is not enabled; "PS"
			// when accelEnabled is true and the base package is not enabled.
			if (version.equals("A")
				|| (version.equals("L") && !ClockApp.accelEnabled)
				|| (version.equals("P") && ClockApp.accelEnabled)
				|| ((version.equals("LS") || version.equals("PS"))
					&& (version.equals("LS") ? !ClockApp.accelEnabled && !isAppEnabled("com.privetro.cronosurf.pro", getPackageManager()) :
					(ClockApp.accelEnabled && !isAppEnabled("com.privetro.cronosurf", getPackageManager()))))) {
				// The link code chooses the dialog: "I" is info only, "P" offers to install
				// through openPlayStore, and "L" opens url in a viewer. Any other code shows
				// nothing.
				if (link.equals("I")) {
					handler.post(new Runnable() {
						public void run() {
							new AlertDialog.Builder(AndroidLauncher.this)
									.setTitle("INFO")
									.setMessage(message)
									.setPositiveButton(R.string.str_close, new
											DialogInterface.OnClickListener() {
												public void onClick(DialogInterface dialog, int id) {}
											}).show();
						}
					});
				}
				else if (link.equals("P")) {
					handler.post(new Runnable() {
						public void run() {
							new AlertDialog.Builder(AndroidLauncher.this)
									.setMessage(message)
									.setNeutralButton(R.string.str_close, new
											DialogInterface.OnClickListener() {
												public void onClick(DialogInterface dialog, int id) {}
											})
									.setPositiveButton(R.string.str_installNow, new
											DialogInterface.OnClickListener() {
												public void onClick(DialogInterface dialog, int id) {
													openPlayStore();
												}
											}).show();
						}
					});
				}
				else if (link.equals("L")) {
					handler.post(new Runnable() {
						public void run() {
							new AlertDialog.Builder(AndroidLauncher.this)
									.setMessage(message)
									.setNeutralButton(android.R.string.cancel, new
											DialogInterface.OnClickListener() {
												public void onClick(DialogInterface dialog, int id) {
												}
											})
									.setPositiveButton(R.string.str_open, new
											DialogInterface.OnClickListener() {
												public void onClick(DialogInterface dialog, int id) {
													startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
												}
											}).show();
						}
					});
				}
			}
			else if (showNoMessage) {
				handler.post(new Runnable() {
					public void run() {
						new AlertDialog.Builder(AndroidLauncher.this)
								.setMessage(R.string.str_FNS_NoMsg)
								.setPositiveButton(android.R.string.ok, new
										DialogInterface.OnClickListener() {
											public void onClick(DialogInterface dialog, int id) {
											}
										}).show();
					}
				});
			}
		}
	}
}
