/*
 * Shows the watch settings as one activity that hosts one of six preference pages. The page is
 * chosen by the static nextSubPage, which an entry on the main page sets before it starts a new
 * copy of the activity. Each page copies preference changes into static fields that are statically
 * imported from CronosurfGLWatchFace, then raises resetRequested. The main page also fetches
 * weather on a background thread, which fills those fields and broadcasts UPDATE_CITY_DATA so a
 * receiver can redraw the summary. Permission results and color-reset requests pass between pages
 * and activity copies through static flags that onResume reads.
 */
package com.privetro.cronosurf.wear;

import static com.privetro.cronosurf.wear.CronosurfGLWatchFace.*;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceFragment;
import android.preference.PreferenceScreen;
import android.provider.Settings;
import android.text.format.DateFormat;
import android.view.Gravity;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.text.HtmlCompat;
import androidx.preference.PreferenceManager;

import com.privetro.cronosurf.R;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Calendar;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

import util.AstroUtil;

/**
 * Display settings in a Watch-sized fashion...
 */
public class SettingsActivity extends PreferenceActivity {

    /**
     * Counts the taps that leave the W_sweep box checked since the advanced page was last created.
     * At six or more, a tap that qualifies toggles experimentalFeatures.
     */
    static int sweepTapCount;

    /**
     * onRequestPermissionsResult sets this on a grant, and MainSettingsFragment.onResume reads and
     * clears it, then stores and checks W_stepCounter. The denied flag below works the same way:
     * it makes that onResume show the permission hint once.
     */
    static boolean stepPermissionGranted;
    static boolean stepPermissionDenied;
    /**
     * The application context, saved in onCreate. showToast and the weather thread both use it, so
     * onCreate must run before either of them.
     */
    static Context appContext;
    /**
     * Shared with NightModeSettingsFragment. Its onCreate sets the field, and the time-picker
     * callback and the method listener read it to update the summary and enabled state.
     */
    static Preference dayStartPref;
    /**
     * Kept so the next showToast can cancel this toast instead of queueing behind it.
     */
    static private Toast lastToast;

    /**
     * The text goes into the markup as given, so callers can pass tags such as <br/>, as the
     * advanced page does. The toast is white and replaces any toast still on screen.
     */
    static void showToast(String text, boolean longDuration) {
        if (lastToast!= null) lastToast.cancel();
        String htmlText = "<font color='#ffffff'>" + text + "</font>";
        lastToast = Toast.makeText(appContext, HtmlCompat.fromHtml(htmlText, HtmlCompat.FROM_HTML_MODE_LEGACY), longDuration?Toast.LENGTH_LONG:Toast.LENGTH_SHORT);
        // Below Android R the code reaches into the toast's own view to center the message text.
        // On R and later the toast keeps the system layout.
        if (Build.VERSION.SDK_INT<Build.VERSION_CODES.R) {
            TextView textView = lastToast.getView().findViewById(android.R.id.message);
            textView.setGravity(Gravity.CENTER);
        }
        lastToast.show();

    }

    /**
     * The end-of-day entry; it works like dayStartPref.
     */
    static Preference dayEndPref;

    /**
     * Starts the weather request for the active city slot on a new thread and returns at once.
     * Results arrive only through the shared static fields and the broadcast. Nothing starts when
     * the slot's name is empty.
     */
    private static void fetchCityWeather() {
        if (!cityNames[cityIndex].isEmpty())
        new Thread(new Runnable() {
            // The last "cod" value from a parsed response, -99 until one arrives. Only 200 is
            // treated as success.
            int lastApiCode = -99;

            @Override
            public void run() {
                URL url;
                HttpURLConnection urlConnection = null;
                // A name that starts with a digit is sent as a numeric city id; any other name is
                // sent as free-text query. For example, "2643743" gives "id=2643743".
                boolean isCityId = Character.isDigit(cityNames[cityIndex].charAt(0));
                try {
                    // The city string is URL-encoded as UTF-8, so a name containing a comma and a
                    // space still travels as a single query value.
                    url = new URL(weatherHost + "/data/2.5/weather?" + (isCityId?"id=":"q=") + URLEncoder.encode(cityNames[cityIndex], "UTF-8") + "&APP" + apiKey);
                    urlConnection  = (HttpURLConnection) url.openConnection();
                    InputStream input = new BufferedInputStream(urlConnection.getInputStream());
                    BufferedReader reader = new BufferedReader(new InputStreamReader(input));
                    StringBuilder result = new StringBuilder();
                    String line;
                    // Reads the whole body line by line into one string. Line breaks are dropped,
                    // which does not affect JSON parsing.
                    while (true) {
                        if (!((line = reader.readLine()) != null)) break;
                        result.append(line);
                    }
                    input.close();

                    // If the body is not JSON, jsonObject stays null. The data is then marked not
                    // loaded, and the stored coordinates and timestamp are left as they were.
                    JSONObject jsonObject = null;
                    try {
                        jsonObject = new JSONObject(result.toString());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    if (jsonObject == null) {
                        isLoaded = false;
                    } else {
                        // A code other than 200 leaves every field unchanged, including isLoaded.
                        // If the "cod" member is missing, a JSONException is thrown and handled by
                        // the outer catch.
                        lastApiCode = jsonObject.getInt("cod");
                        if (lastApiCode == 200) {
                            // The temperature arrives in kelvin and is converted to whole degrees
                            // Celsius. For example, 288.4 K gives 15.25, which rounds to 15.
                            temperatureC = Math.round((float) jsonObject.getJSONObject("main").getDouble("temp") - 273.15F);
                            dataTimestamp = jsonObject.getInt("dt")*1000L; // seconds -> milliseconds
                            // store the coordinates of the city
                            JSONObject coordObject = jsonObject.getJSONObject("coord");
                            cityLatitudes[cityIndex] = (float) coordObject.getDouble("lat");
                            cityLon[cityIndex] = (float) coordObject.getDouble("lon");
                            // MainSettingsFragment.onResume treats a nonzero locationUpdateTime,
                            // together with a latitude other than 99, as valid data for this city.
                            locationUpdateTime = System.currentTimeMillis();
                            isLoaded = true;
                            // For a numeric id, the returned name is appended after a space, so
                            // the summary shows which city the id resolved to. A typed name gets
                            // an empty suffix.
                            cityNameSuffixes[cityIndex] = isCityId ? " " + jsonObject.getString("name") : "";
                        }
                    }
                } catch (IOException | JSONException e) {
                    // On a network or parse failure the slot is cleared. Latitude 99 is the marker
                    // that updateWeatherSummary shows as "(---, ---)". A zero locationUpdateTime
                    // shows the time as "-:--" and makes the next main-page resume fetch again.
                    e.printStackTrace();
                    isLoaded = false;
                    locationUpdateTime = 0;
                    cityLatitudes[cityIndex] = 99;
                    cityNameSuffixes[cityIndex] = "";
                } finally {
                    // The connection is closed and the broadcast sent whether the request
                    // succeeded or failed, so the summary always leaves its waiting state.
                    if (urlConnection != null) urlConnection.disconnect();
                    final Intent intent = new Intent("UPDATE_CITY_DATA");
                    // Limiting the intent to this package keeps the broadcast inside the app. This
                    // matches the receiver, which is registered as not exported on newer
                    // platforms.
                    intent.setPackage(appContext.getPackageName());
                    appContext.sendBroadcast(intent);
                }
            }
        }).start();
    }

    /**
     * Receiver for UPDATE_CITY_DATA. A new one is created on each main-page resume and
     * unregistered on pause, only when canToggleParty is true.
     */
    static BroadcastReceiver cityDataReceiver;
    /**
     * The single editor on the default shared preferences. onCreate creates it, and every page
     * uses it; values reach the change listeners once apply() is called.
     */
    static SharedPreferences.Editor prefEditor;
    /**
     * Snapshot from the previous main-page resume: the city name, display mode and unit. They
     * decide whether to fetch again or only redraw the weather summary.
     */
    static String lastCityKey = "";
    static int lastWeatherDisplayMode;
    static boolean lastFahrenheit;
    /**
     * The device clock format, read in onCreate. updateWeatherSummary and the night-mode time
     * picker use it.
     */
    static boolean is24HourFormat;
    /**
     * The page for the next activity created: 1 appearance, 2 sweep, 3 weather, 4 night mode, 5
     * advanced, and any other value the main page. Main-page entries set it just before they start
     * a new SettingsActivity.
     */
    static int nextSubPage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        appContext = getApplicationContext();
        // This must come before any fragment is created, because every page writes through
        // prefEditor.
        prefEditor = PreferenceManager.getDefaultSharedPreferences(getBaseContext()).edit();
        switch (nextSubPage) {
            case 1:
                getFragmentManager().beginTransaction().replace(android.R.id.content, new AppearanceSettingsFragment()).commit();
                break;
            case 2:
                getFragmentManager().beginTransaction().replace(android.R.id.content, new SweepSettingsFragment()).commit();
                break;
            case 3:
                getFragmentManager().beginTransaction().replace(android.R.id.content, new WeatherSettingsFragment()).commit();
                break;
            case 4:
                getFragmentManager().beginTransaction().replace(android.R.id.content, new NightModeSettingsFragment()).commit();
                break;
            case 5:
                getFragmentManager().beginTransaction().replace(android.R.id.content, new AdvancedSettingsFragment()).commit();
                break;
            default:
                getFragmentManager().beginTransaction().replace(android.R.id.content, new MainSettingsFragment()).commit();
                break;
        }
        // Read once, so that the next start from the watch face shows the main page again.
        nextSubPage = 0;
        is24HourFormat = DateFormat.is24HourFormat(getApplicationContext());
    }

    /**
     * Acts only on request 19, the activity-recognition request made when the step counter is
     * switched on. A grant sets pendingListenerOp to 1 and leaves the checkbox update to the main
     * page's onResume. A denial only raises stepPermissionDenied. An empty result array changes
     * nothing.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (grantResults.length > 0 && requestCode == 19) {
            int result = grantResults[0];
            if (result == PackageManager.PERMISSION_GRANTED) {
                pendingListenerOp = 1;
                stepPermissionGranted = true;
                return;
            }
            if (result == PackageManager.PERMISSION_DENIED) {
                stepPermissionDenied = true;
            }
        }
    }

    /**
     * The main page. It holds the signal, alarm and misc settings, shows the weather summary and
     * links to the five sub-pages.
     */
    public static class MainSettingsFragment extends PreferenceFragment implements SharedPreferences.OnSharedPreferenceChangeListener {

        @Override
        public void onActivityCreated(Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);
            // Gives the list focus as soon as its view exists, so key input reaches it without a
            // tap first. Every page does the same.
            if (getView() != null) getView().requestFocus();
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            addPreferencesFromResource(R.xml.settings_wear);
            
            // Without canToggleParty, the vibrate-only chime and its hint are removed. Four
            // entries stay visible but are disabled and show the "only pro" summary.
            if (!canToggleParty) {
                ((PreferenceCategory)(MainSettingsFragment.this.findPreference("W_catSignals"))).removePreference(MainSettingsFragment.this.findPreference("W_chime_vibrateonly"));
                ((PreferenceCategory)(MainSettingsFragment.this.findPreference("W_catSignals"))).removePreference(MainSettingsFragment.this.findPreference("HintChime"));
                Preference chimePref = MainSettingsFragment.this.findPreference("W_chime");
                chimePref.setSummary(R.string.str_onlypro);
                chimePref.setEnabled(false);
                chimePref.setSelectable(false);

                Preference stepCounterPref = MainSettingsFragment.this.findPreference("W_stepCounter");
                stepCounterPref.setSummary(R.string.str_onlypro);
                stepCounterPref.setEnabled(false);
                stepCounterPref.setSelectable(false);

                Preference weatherPref = MainSettingsFragment.this.findPreference("nested_wx");
                weatherPref.setSummary(R.string.str_onlypro);
                weatherPref.setEnabled(false);
                weatherPref.setSelectable(false);

                Preference ambientDimPref = MainSettingsFragment.this.findPreference("W_ambientDim");
                ambientDimPref.setSummary(R.string.str_onlypro);
                ambientDimPref.setEnabled(false);
                ambientDimPref.setSelectable(false);
            } else {
                // With canToggleParty only one chime entry is kept: the W_chime list when sound is
                // available, otherwise the vibrate-only checkbox. Both write chimeMode.
                if (soundEnabled) ((PreferenceCategory)(MainSettingsFragment.this.findPreference("W_catSignals"))).removePreference(MainSettingsFragment.this.findPreference("W_chime_vibrateonly"));
                else ((PreferenceCategory)(MainSettingsFragment.this.findPreference("W_catSignals"))).removePreference(MainSettingsFragment.this.findPreference("W_chime"));

                ((PreferenceCategory)(MainSettingsFragment.this.findPreference("W_catmisc"))).removePreference(MainSettingsFragment.this.findPreference("W_upgrade_pro"));
            }

            Preference userManual = findPreference("W_userManual");
            // Opens the support page in a browser. The null check lets the XML leave the entry
            // out.
            if (userManual != null) userManual.setOnPreferenceClickListener(click -> {
                Uri uri = Uri.parse("http://watchface.example/support");
                Intent visitURL = new Intent(Intent.ACTION_VIEW, uri);
                visitURL.addCategory(Intent.CATEGORY_BROWSABLE);
                ContextCompat.startActivity(MainSettingsFragment.this.getContext(), visitURL, null);
                return true;
            });

            Preference videoTutorial = findPreference("W_videoTutorial");
            if (videoTutorial != null) videoTutorial.setOnPreferenceClickListener(click -> {
                Uri uri = Uri.parse("http://watchface.example/video");
                Intent launchWatchedVideo = new Intent(Intent.ACTION_VIEW, uri);
                launchWatchedVideo.addCategory(Intent.CATEGORY_BROWSABLE);
                ContextCompat.startActivity(MainSettingsFragment.this.getContext(), launchWatchedVideo, null);
                return true;
            });

            // Each sub-page entry stores its page number in nextSubPage and starts a new
            // SettingsActivity. That activity's onCreate reads the number and shows the page on
            // top of this one.
            Preference nmAppearance = findPreference("nested_appear");
            if (nmAppearance != null) nmAppearance.setOnPreferenceClickListener(click -> {
                nextSubPage = 1;
                Intent subIntent = new Intent(MainSettingsFragment.this.getContext(), SettingsActivity.class);
                // NEW_TASK together with MULTIPLE_TASK starts the sub-page as a new task rather
                // than bringing an existing one forward.
                subIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                startActivity(subIntent);
                return true;
            });

            Preference nmSweep = findPreference("nested_sw");
            if (nmSweep != null) nmSweep.setOnPreferenceClickListener(click -> {
                nextSubPage = 2;
                Intent subIntent = new Intent(MainSettingsFragment.this.getContext(), SettingsActivity.class);
                subIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                startActivity(subIntent);
                return true;
            });

            Preference nmWeather = findPreference("nested_wx");
            if (nmWeather != null) nmWeather.setOnPreferenceClickListener(click -> {
                nextSubPage = 3;
                Intent subIntent = new Intent(MainSettingsFragment.this.getContext(), SettingsActivity.class);
                subIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                startActivity(subIntent);
                return true;
            });

            Preference nmAutoNM = findPreference("nested_autonm");
            if (nmAutoNM != null) nmAutoNM.setOnPreferenceClickListener(click -> {
                nextSubPage = 4;
                Intent subIntent = new Intent(MainSettingsFragment.this.getContext(), SettingsActivity.class);
                subIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                startActivity(subIntent);
                return true;
            });

            Preference nmAdvanced = findPreference("nested_adv");
            if (nmAdvanced != null) nmAdvanced.setOnPreferenceClickListener(click -> {
                nextSubPage = 5;
                Intent subIntent = new Intent(MainSettingsFragment.this.getContext(), SettingsActivity.class);
                subIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                startActivity(subIntent);
                return true;
            });

            // Without sound, the vibration list and the gradual-volume alarm option are also
            // removed, whatever the value of canToggleParty.
            if (!soundEnabled) {
                ((PreferenceCategory)(MainSettingsFragment.this.findPreference("W_catSignals"))).removePreference(MainSettingsFragment.this.findPreference("W_vibration"));
                ((PreferenceCategory)(MainSettingsFragment.this.findPreference("W_catalarm"))).removePreference(MainSettingsFragment.this.findPreference("W_algradualvol"));
            } 
        }

        @Override
        public void onPause() {
            // This pairs with the registration in onResume, so changes made while a sub-page is in
            // front do not reach this listener. The receiver is unregistered under the same
            // canToggleParty test that registered it, because unregistering an unknown receiver
            // throws.
            getPreferenceManager().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
            if (canToggleParty) appContext.unregisterReceiver(cityDataReceiver);
            super.onPause();
        }

        @Override
        public void onResume() {
            super.onResume();
            // Set up a listener whenever a key changes
            getPreferenceManager().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
            if (canToggleParty) {
                // Shows the permission hint once after a denial, and only while the permission is
                // still denied.
                if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACTIVITY_RECOGNITION) == PackageManager.PERMISSION_DENIED && stepPermissionDenied) {
                    stepPermissionDenied = false;
                    findPreference("W_stepCounter").setSummary(R.string.str_stepcounter_permission);
                }
                // The summary is redrawn here as well, because a broadcast sent while this page
                // was paused never reached a receiver.
                updateWeatherSummary();
                IntentFilter filter = new IntentFilter("UPDATE_CITY_DATA");
                filter.addCategory(Intent.CATEGORY_DEFAULT);
                // Each broadcast from fetchCityWeather rebuilds the summary, makes the list
                // adapter redraw it and raises resetRequested.
                cityDataReceiver = new BroadcastReceiver() {
                    @Override
                    public void onReceive(Context context, Intent intent) {
                        updateWeatherSummary();
                        ((BaseAdapter) getPreferenceScreen().getRootAdapter()).notifyDataSetChanged();
                        resetRequested = true;
                    }
                };
                // From Android 13 a runtime receiver must declare whether it is exported. The
                // not-exported form still gets the app's own package-limited broadcast.
                if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.TIRAMISU) {
                    appContext.registerReceiver(cityDataReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
                } else {
                    appContext.registerReceiver(cityDataReceiver, filter);
                }
            }

            // Completes the grant path started in onRequestPermissionsResult. The stored true also
            // triggers onSharedPreferenceChanged for W_stepCounter, which clears the digital date.
            if (stepPermissionGranted) { // This is asynchronous..
                stepPermissionGranted = false;
                prefEditor.putBoolean("W_stepCounter", true);
                prefEditor.apply();
                CheckBoxPreference checkBoxPreference = (CheckBoxPreference) findPreference("W_stepCounter");
                checkBoxPreference.setChecked(true);
            }

            Preference volumeInfo = findPreference("W_volumeInfo");
            // Shows the current and maximum levels of the media and alarm streams, each as a pair
            // such as "7/15", after its label string.
            volumeInfo.setSummary(getString(R.string.str_mediaVol) + audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) + "/" + audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC) + getString(R.string.str_alarmVol) + audioManager.getStreamVolume(AudioManager.STREAM_ALARM) + "/" + audioManager.getStreamMaxVolume(AudioManager.STREAM_ALARM));
            // Confirming the dialog opens the system sound settings through
            // SoundSettingsClickListener.
            volumeInfo.setOnPreferenceClickListener(click -> {
                new AlertDialog.Builder(getContext())
                        .setMessage(R.string.str_soundSettings)

                        .setNegativeButton(R.string.generic_cancel, null)
                        .setPositiveButton(R.string.generic_yes, new SoundSettingsClickListener(MainSettingsFragment.this))
                        .show();
                return true;
            });

            // After a color reset was requested on the advanced page, this page also closes when
            // it comes back to the front.
            if (resetColorRequested) getActivity().finish();

            if (canToggleParty) {
                // Cached weather is reused only when three things hold: the city is unchanged, a
                // fetch has completed (locationUpdateTime is not zero), and the latitude is not
                // the failure marker 99.
                if (lastCityKey.equals(cityNames[cityIndex]) && locationUpdateTime != 0 && cityLatitudes[cityIndex] != 99)
                {
                    // For the same city, only a change of unit or display mode needs the summary
                    // redrawn.
                    if (lastFahrenheit != fahrenheit || lastWeatherDisplayMode != weatherDisplayMode) {
                        updateWeatherSummary();
                        ((BaseAdapter) getPreferenceScreen().getRootAdapter()).notifyDataSetChanged();
                    }
                } else {
                    // city data might have changed because of a city change
                    locationUpdateTime = 0;
                    // The summary shows "-:--" right away, and the broadcast from the fetch thread
                    // fills in the result later.
                    fetchCityWeather();
                    updateWeatherSummary();
                    ((BaseAdapter) getPreferenceScreen().getRootAdapter()).notifyDataSetChanged();
                }
                // Stores the snapshot that the next resume compares against.
                lastCityKey = cityNames[cityIndex];

                lastFahrenheit = fahrenheit;
                lastWeatherDisplayMode = weatherDisplayMode;
            }
        }
        
        /**
         * Copies the changed main-page key into its static field, then raises resetRequested.
         * Unknown keys return early without raising it. A null key skips the switch and still
         * raises it.
         */
        @Override
        public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
            Context context = this.getActivity().getApplicationContext();
            Activity parent = getActivity();
            Intent testSignal = new Intent(context, WearAlarmReceiver.class);
            Context c = this.getActivity();
            if (key!= null) {
                switch (key) {
                    case "W_dateDigital":
                        showDigitalDate = prefs.getBoolean(key, false);
                        // Digital date display and step counter exclude each other. Turning this on
                        // clears the step counter in the field, the stored value and the checkbox.
                        // The stored write re-enters this listener with W_stepCounter false.
                        if (showDigitalDate && stepCounterEnabled) {
                            stepCounterEnabled = false;
                            prefEditor.putBoolean("W_stepCounter",false);
                            prefEditor.apply();
                            CheckBoxPreference cbp = (CheckBoxPreference) findPreference("W_stepCounter");
                            cbp.setChecked(false);
                        }
                        break;
                    case "W_showBatAnalog":
                        showBatteryAnalog = prefs.getBoolean(key, false);
                        smoothedBattery = 0;
                        break;
                    case "W_moonPh":
                        moonPhase = prefs.getBoolean(key, true);
                        break;
                    case "W_showBatDigital":
                        showBatteryDigital = prefs.getBoolean(key, true);
                        break;
                    case "W_stepCounter":
                        // Switching the step counter on clears the digital date. This mirrors the
                        // W_dateDigital case.
                        stepCounterEnabled = prefs.getBoolean(key, false);
                        if (stepCounterEnabled) {
                            if (showDigitalDate) {
                                showDigitalDate = false;
                                prefEditor.putBoolean("W_dateDigital",false);
                                prefEditor.apply();
                                CheckBoxPreference cbp = (CheckBoxPreference) findPreference("W_dateDigital");
                                cbp.setChecked(false);
                            }
                            // From Android 10, activity recognition is a runtime permission.
                            // Without it, the switch is turned back off in storage and on screen.
                            // That write re-enters this listener with false, which sets
                            // pendingListenerOp to 2. The permission is then requested with code
                            // 19.
                            if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.Q) {
                                if (ContextCompat.checkSelfPermission(parent, Manifest.permission.ACTIVITY_RECOGNITION) == PackageManager.PERMISSION_GRANTED) {
                                    pendingListenerOp = 1;
                                } else {
                                    prefEditor.putBoolean("W_stepCounter", false);
                                    prefEditor.apply(); // this will retrigger onShared
                                    CheckBoxPreference cbp = (CheckBoxPreference) findPreference("W_stepCounter");
                                    cbp.setChecked(false);
                                    ActivityCompat.requestPermissions(parent, new String[]{Manifest.permission.ACTIVITY_RECOGNITION}, 19);
                                }
                            }
                        } else {
                            // Switching the counter off sets pendingListenerOp to 2, while an
                            // enable that already has the permission sets it to 1.
                            pendingListenerOp = 2;
                        }
                        break;
                    case "W_algradualvol":
                        gradualAlarmVolume = prefs.getBoolean(key, true);
                        break;
                    case "W_vibration":
                        // The list value is stored as a string and parsed. An explicit broadcast
                        // with requestId 2 and the b_signalFeedback extra goes to
                        // WearAlarmReceiver as a test of the new signal.
                        alarmMode = Integer.parseInt(prefs.getString(key, "0"));
                        testSignal.putExtra("requestId", 2);
                        testSignal.putExtra("b_signalFeedback", true);
                        c.sendBroadcast(testSignal);
                        break;
                    case "W_chime":
                        // W_chime and W_chime_vibrateonly share chimeMode; onCreate
                        // keeps only one of the two on screen. No test signal is sent when the
                        // value is 0 (off).
                        chimeMode = Integer.parseInt(prefs.getString(key, "0"));
                        if (chimeMode != 0) {
                            testSignal.putExtra("requestId", 3);
                            testSignal.putExtra("b_signalFeedback", true);
                            c.sendBroadcast(testSignal);
                        }
                        break;
                    case "W_ambientDim":
                        ambientDim = Integer.parseInt(prefs.getString(key, "0"));
                        break;
                    case "W_chime_vibrateonly":
                        // Checked maps to chimeMode 2 and unchecked to 0, the same field that the
                        // W_chime list sets.
                        chimeMode = prefs.getBoolean(key, false)?2:0;
                        if (chimeMode != 0) {
                            testSignal.putExtra("requestId", 3);
                            testSignal.putExtra("b_signalFeedback", true);
                            c.sendBroadcast(testSignal);
                        }
                        break;
                    case "W_repeatal":
                        repeatAlarm = prefs.getBoolean(key, true);
                        break;
                    default:
                        return;
                }
            }
            resetRequested = true;
        }

        /**
         * Builds the weather entry's summary on three lines: the city and its suffix; the
         * coordinates or "(---, ---)"; and the data time with an age note and temperature. The
         * third line reads "-:--" while locationUpdateTime is zero.
         */
        public void updateWeatherSummary() {
            Calendar dataTS = Calendar.getInstance();
            dataTS.setTimeInMillis(dataTimestamp);

            int days = AstroUtil.daysSince(dataTS.getTimeInMillis());
            // The age note comes from the data timestamp. Today gives nothing, one day gives the
            // yesterday string, and 3 days gives " (-3" followed by the days string.
            String daysOrYesterday = days <= 0 ? "" : (days == 1 ? getString(R.string.str_wxYesterday) : " (-" + days + getString(R.string.str_wxDays));
            // The summary stays empty when no city is set or weather display is off
            // (weatherDisplayMode 0). The temperature is added only in mode 1.
            if (!cityNames[cityIndex].isEmpty() && weatherDisplayMode != 0) {
                // The 12-hour form shows hour 0 as 12, so data from 00:05 reads "12:05 AM" and
                // from 14:07 "2:07 PM". Fahrenheit is derived from the rounded Celsius value: 15 C
                // gives 59F. The temperature appears only in display mode 1.
                MainSettingsFragment.this.findPreference("nested_wx").setSummary(cityNames[cityIndex] + cityNameSuffixes[cityIndex] + ((cityLatitudes[cityIndex] != 99) ? ("\n(" + cityLatitudes[cityIndex] + ", " + cityLon[cityIndex] + ")") : "\n(---, ---)") + "\n" + ((locationUpdateTime != 0) ? ((is24HourFormat ? String.format(Locale.US, "%d:%02d", dataTS.get(Calendar.HOUR_OF_DAY), dataTS.get(Calendar.MINUTE)) : String.format(Locale.US, "%d:%02d%s", dataTS.get(Calendar.HOUR) == 0 ? 12 : dataTS.get(Calendar.HOUR), dataTS.get(Calendar.MINUTE), (dataTS.get(Calendar.AM_PM) == Calendar.AM ? " AM" : " PM"))) + daysOrYesterday + " " + ((weatherDisplayMode == 1) ? (fahrenheit ? (Math.round(temperatureC * 1.8f + 32) + "F") : (temperatureC + "C")) : "")) : "-:--"));
            } else {
                MainSettingsFragment.this.findPreference("nested_wx").setSummary("");
            }
        }
    }

    /**
     * The weather page: pick the city, swap to the standby slot, and choose the display mode and
     * unit. Its entries are set up only when canToggleParty is true.
     */
    public static class WeatherSettingsFragment extends PreferenceFragment implements SharedPreferences.OnSharedPreferenceChangeListener {

        @Override
        public void onActivityCreated(Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);
            if (getView() != null) getView().requestFocus();
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            addPreferencesFromResource(R.xml.nested_wx);
        }

        @Override
        public void onPause() {
            getPreferenceManager().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
            super.onPause();
        }

        @Override
        public void onResume() {
            super.onResume();
            getPreferenceManager().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
            if (canToggleParty) {
                // The standby entry is usable when either of the two city slots holds a name.
                findPreference("wx_city_stby").setEnabled(!cityNames[0].isEmpty() || !cityNames[1].isEmpty());
                final Preference cityPref = findPreference("wx_city");
                if (cityPref != null) {
                    cityPref.setSummary(cityNames[cityIndex].isEmpty() ? "(Tap to enter)" : cityNames[cityIndex]);
                    cityPref.setOnPreferenceClickListener(click -> {
                        Intent cityIntent = new Intent(getActivity(), CityChooserActivity.class);
                        startActivity(cityIntent);
                        return true;
                    });
                }
                final Preference standbyCityPref = findPreference("wx_city_stby");
                if (standbyCityPref != null) {
                    // The standby summary always shows the other slot: index 0 shows slot 1, and
                    // index 1 shows slot 0.
                    standbyCityPref.setSummary(cityNames[cityIndex == 0 ? 1 : 0]);
                    standbyCityPref.setOnPreferenceClickListener(click -> {
                        // A tap swaps cityIndex between 0 and 1 and clears locationUpdateTime. The
                        // main page therefore fetches weather for the new city on its next resume.
                        cityIndex++;
                        if (cityIndex > 1) cityIndex = 0;
                        locationUpdateTime = 0;
                        if (cityPref != null)
                            cityPref.setSummary(cityNames[cityIndex].isEmpty() ? getString(R.string.str_cityhint) : cityNames[cityIndex]);
                        standbyCityPref.setSummary(cityNames[cityIndex == 0 ? 1 : 0]);
                        return true;
                    });
                }

                ListPreference enableWeather = ((ListPreference) findPreference("wx_showData"));
                // Sets the list from weatherDisplayMode on each resume, so it shows the mode the
                // field currently holds.
                enableWeather.setValue(Integer.toString(weatherDisplayMode));

            }
        }

        /**
         * The components category is enabled only while weather display is not off (mode 0). The
         * wx_showData listener calls this.
         */
        void refreshWeatherCategory() {
            findPreference("catWXcomponents").setEnabled(weatherDisplayMode != 0);
        }

        @Override
        public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
            if (key!= null) {
                switch (key) {
                    case "wx_showData":
                        weatherDisplayMode = Integer.parseInt(prefs.getString(key, "0"));
                        refreshWeatherCategory();
                        break;
                    case "wx_Fahrenheit":
                        fahrenheit = prefs.getBoolean(key, false);
                        // fahrenheitChanged records the unit switch on its own, apart from
                        // resetRequested.
                        fahrenheitChanged = true;
                        break;
                    default:
                        return;
                }
            }
            resetRequested = true;
        }
    }

    /**
     * The sweep and stopwatch page.
     */
    public static class SweepSettingsFragment extends PreferenceFragment implements SharedPreferences.OnSharedPreferenceChangeListener {
        
        @Override
        public void onActivityCreated(Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);
            if (getView() != null) getView().requestFocus();
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            addPreferencesFromResource(R.xml.nested_sw);
         
            // Without canToggleParty, the quick stopwatch, thousandths and hide-digits entries are
            // disabled with the "only pro" summary. Thousandths also gets its lite title.
            if (!canToggleParty) {
                Preference quickStopwatchPref = SweepSettingsFragment.this.findPreference("W_quicksw");
                quickStopwatchPref.setSummary(R.string.str_onlypro);
                quickStopwatchPref.setEnabled(false);
                quickStopwatchPref.setSelectable(false);
                Preference swMillisPref = SweepSettingsFragment.this.findPreference("W_swThousandths");
                swMillisPref.setTitle(R.string.str_thousandthsLite);
                swMillisPref.setSummary(R.string.str_onlypro);
                swMillisPref.setEnabled(false);
                swMillisPref.setSelectable(false);
                Preference hideDigitsPref = SweepSettingsFragment.this.findPreference("W_sw_dig_TME");
                hideDigitsPref.setSummary(R.string.str_onlypro);
                hideDigitsPref.setEnabled(false);
                hideDigitsPref.setSelectable(false);
            }

            // Dynamic bezel can be changed either way; only its title and summary text depend on
            // canToggleParty.
            Preference dynamicBezelPref = SweepSettingsFragment.this.findPreference("W_swDynamicBezel");
            dynamicBezelPref.setTitle(canToggleParty?R.string.str_dynbezel_title_pro:R.string.str_dynbezel_title_lite);
            dynamicBezelPref.setSummary(canToggleParty?R.string.str_dynbezel_summary_pro:R.string.str_dynbezel_summary_lite);

        }

        @Override
        public void onPause() {
            getPreferenceManager().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
            super.onPause();
        }

        @Override
        public void onResume() {
            super.onResume();
            // Set up a listener whenever a key changes
            getPreferenceManager().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
        }

        @Override
        public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
            if (key!= null) {
                switch (key) {
                    case "W_quicksw":
                        quickStopwatch = prefs.getBoolean(key, false);
                        break;
                    case "W_swThousandths":
                        showThousandths = prefs.getBoolean(key, false);
                        lastMillisTick = -1;
                        break;
                    case "W_swDynamicBezel":
                        dynamicBezel = prefs.getBoolean(key, false);
                        // Switching dynamic bezel off also turns off bezelTelemeter. Switching it
                        // on sets resetFaceCycle instead.
                        if (!dynamicBezel) bezelTelemeter = false;
                        if (dynamicBezel) resetFaceCycle = true;
                        break;
                    case "W_sw_dig_TME":
                        hideNonSecondHands = prefs.getBoolean(key, false);
                        break;
                    default:
                        return;
                }
            }
            resetRequested = true;
        }
        
    }

    /**
     * The advanced page. It holds display options, the week-number rule, a preset color reset and
     * a link to the system permission screen.
     */
    public static class AdvancedSettingsFragment extends PreferenceFragment implements SharedPreferences.OnSharedPreferenceChangeListener {
        
        @Override
        public void onActivityCreated(Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);
            if (getView() != null) getView().requestFocus();
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            addPreferencesFromResource(R.xml.nested_adv);
            // The tap count starts again here, so taps from an earlier visit to this page do not
            // count.
            sweepTapCount = 0;
            // Without canToggleParty, three entries are removed from the screen entirely instead
            // of being disabled.
            if (!canToggleParty) {
                ((PreferenceScreen) AdvancedSettingsFragment.this.findPreference("nested_adv")).removePreference(AdvancedSettingsFragment.this.findPreference("W_autoReturnAuto"));
                ((PreferenceScreen) AdvancedSettingsFragment.this.findPreference("nested_adv")).removePreference(AdvancedSettingsFragment.this.findPreference("W_noon_ontop"));
                ((PreferenceScreen) AdvancedSettingsFragment.this.findPreference("nested_adv")).removePreference(AdvancedSettingsFragment.this.findPreference("wx_resetPresetCol"));
            } else {
                final Preference resetColorPref = AdvancedSettingsFragment.this.findPreference("wx_resetPresetCol");
                if (resetColorPref != null) {
                    // The reset entry is disabled while the current preset color equals its
                    // default. Otherwise a tap sets resetColorRequested and closes this activity.
                    // Every page that checks the flag on resume then closes too, unwinding the
                    // stack of settings activities.
                    if (colors[colorIndex] == defaultColors[colorIndex]) resetColorPref.setEnabled(false);
                    else resetColorPref.setOnPreferenceClickListener(click -> {
                        resetColorRequested = true;
                        AdvancedSettingsFragment.this.getActivity().finish();
                        return true;
                    });
                }
            }
            final Preference permsPref = AdvancedSettingsFragment.this.findPreference("permissionSettings");
            if (permsPref != null)
            permsPref.setOnPreferenceClickListener(click -> {
                Intent writeSettingsIntent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                writeSettingsIntent.setData(Uri.parse("package:" + getActivity().getPackageName()));
                AdvancedSettingsFragment.this.getActivity().startActivity(writeSettingsIntent);
                return true;
            });
        }


        @Override
        public void onPause() {
            getPreferenceManager().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
            super.onPause();
        }

        @Override
        public void onResume() {
            super.onResume();
            // Set up a listener whenever a key changes
            getPreferenceManager().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
            // Closes again if the reset flag is still set when this page returns to the front.
            if (resetColorRequested) getActivity().finish();
        }

        /**
         * Unlike the other pages, unknown keys break instead of returning, so every change here
         * raises resetRequested, whether it is handled or not.
         */
        @Override
        public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
            if (key!= null) {
                switch (key) {
                    case "W_shiftable":
                        shiftable = prefs.getBoolean(key, false);
                        break;
                    case "W_sweep":
                        smoothSecondHand = prefs.getBoolean(key, true);
                        // A tap counts only when the box ends up checked and canToggleParty is
                        // true.
                        if (prefs.getBoolean(key, true) && canToggleParty) {
                            // Counts checked taps only. From the sixth on, each further check
                            // toggles experimentalFeatures, provided it is already enabled or the current
                            // city name matches exactly. The counter is reset each time this page
                            // is created.
                            if (++sweepTapCount >= 6 && (experimentalFeatures || cityNames[cityIndex].equals("Valencia, ES"))) {
                                experimentalFeatures = !experimentalFeatures;
                                SettingsActivity.showToast("Experimental features<br/>" + (experimentalFeatures ? "ENABLED" : "DISABLED"), true);
                            }
                        }
                        break;
                    case "W_instantHands":
                        instantHands = prefs.getBoolean(key, true);
                        break;
                    case "W_autoReturnAuto":
                        autoReturnAuto = prefs.getBoolean(key, true);
                        break;
                    case "W_noon_ontop":
                        noonOnTop = prefs.getBoolean(key, true);
                        break;
                    case "W_geomSetBtns":
                        geomSetButtons = prefs.getBoolean(key, false);
                        break;
                    case "W_weeknumberdef":
                        // Shows today's week number under all three rules and marks the selected
                        // one with an arrow: 0 automatic (default locale), 1 ISO-8601, 2 US. For
                        // rule 2 the last line ends with "  ◀" and the first has no arrow.
                        weekNumberRule = Integer.parseInt(prefs.getString(key, "0"));
                        String isoLineEnd = "<br/>";
                        String autoLineEnd = "  ◀<br/>";
                        String usLineEnd = "";
                        switch (weekNumberRule) { // @formatter:off
                        case 1: isoLineEnd = "  ◀<br/>"; autoLineEnd = "<br/>"; break;
                        case 2: autoLineEnd = "<br/>"; usLineEnd = "  ◀"; break;
                        default: break; }
                        // A Locale.UK calendar starts weeks on Monday and needs four days in the
                        // first week, as ISO-8601 does. A Locale.US calendar starts on Sunday and
                        // needs one day.
                        String msg = "AUTO: " + Calendar.getInstance().get(Calendar.WEEK_OF_YEAR) + autoLineEnd + "ISO-8601: " + Calendar.getInstance(Locale.UK).get(Calendar.WEEK_OF_YEAR) + isoLineEnd + "US: " + Calendar.getInstance(Locale.US).get(Calendar.WEEK_OF_YEAR) + usLineEnd;
                        if (lastToast!= null) lastToast.cancel();
                        SettingsActivity.showToast(msg, true);
                        break;
                    default:
                        break;
                }
            }
            resetRequested = true;
        }

    }

    /**
     * The night-mode page: the automatic method and the day start and end times used by method 1.
     */
    public static class NightModeSettingsFragment extends PreferenceFragment implements SharedPreferences.OnSharedPreferenceChangeListener {

        @Override
        public void onActivityCreated(Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);
            if (getView() != null) getView().requestFocus();
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            addPreferencesFromResource(R.xml.nested_autonm);
            ListPreference automatic = (ListPreference) findPreference("W_autonightmode_method");
            // The method list's entries depend on canToggleParty and autoNightMigrated. Without
            // canToggleParty and before migration, the list cannot be opened.
            if (canToggleParty) {
                if (autoNightMigrated) {
                    automatic.setEntries(getResources().getStringArray(R.array.auto_nm_methods_MLS));
                    automatic.setEntryValues(getResources().getStringArray(R.array.auto_nm_methods_MLS_Values));
                } else {
                    automatic.setEntries(getResources().getStringArray(R.array.auto_nm_methods_MS));
                    automatic.setEntryValues(getResources().getStringArray(R.array.auto_nm_methods_MS_Values));
                }
            } else {
                if (autoNightMigrated) {
                    automatic.setEntries(getResources().getStringArray(R.array.auto_nm_methods_ML));
                    automatic.setEntryValues(getResources().getStringArray(R.array.auto_nm_methods_ML_Values));
                } else {
                    automatic.setEntries(getResources().getStringArray(R.array.auto_nm_methods_ML));
                    automatic.setEntryValues(getResources().getStringArray(R.array.auto_nm_methods_ML_Values));
                    automatic.setSelectable(false);
                }
            }
            dayStartPref = findPreference("W_nm_day_start");
            if (dayStartPref != null) {
                // The summaries show the stored day bounds in the device's clock format.
                dayStartPref.setSummary(WearPresetsActivity.formatTime(dayBoundHours[0], dayBoundMinutes[0], DateFormat.is24HourFormat(getContext())));
                dayStartPref.setOnPreferenceClickListener(click -> {
                    showTimePicker(0);
                    return true;
                });
            }

            dayEndPref = findPreference("W_nm_day_end");
            if (dayEndPref != null) {
                dayEndPref.setSummary(WearPresetsActivity.formatTime(dayBoundHours[1], dayBoundMinutes[1], DateFormat.is24HourFormat(getContext())));
                dayEndPref.setOnPreferenceClickListener(click -> {
                    showTimePicker(1);
                    return true;
                });
            }
            // The day bounds can be edited only when method 1 is selected.
            if (autoNightMethod != 1) {
                dayStartPref.setEnabled(false);
                dayEndPref.setEnabled(false);
            }
        }

        /**
         * Opens a picker for bound 0 (start) or 1 (end). The time is written into the arrays
         * before it is checked, and start must be strictly earlier than end, compared as
         * hour*100+minute. For example, start 22:30 (2230) with end 07:00 (700) fails: a toast
         * appears and the picker reopens at the rejected value, which stays in the arrays. A valid
         * time stores only that bound's two keys and updates its summary.
         */
        public void showTimePicker(int index) {
            TimePickerDialog tpd = new TimePickerDialog(getContext(), new TimePickerDialog.OnTimeSetListener() {
                @Override
                public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                    dayBoundHours[index] = hourOfDay;
                    dayBoundMinutes[index] = minute;
                    if (dayBoundHours[0] * 100 + dayBoundMinutes[0] >= dayBoundHours[1] * 100 + dayBoundMinutes[1]) {
                        SettingsActivity.showToast(getString(R.string.str_start_greater_end), false);
                        showTimePicker(index);
                    } else {
                        if (index == 0) {
                            prefEditor.putInt("w_day_start_h", dayBoundHours[index]);
                            prefEditor.putInt("w_day_start_m", dayBoundMinutes[index]);
                            dayStartPref.setSummary(WearPresetsActivity.formatTime(dayBoundHours[index], dayBoundMinutes[index], DateFormat.is24HourFormat(getContext())));
                        } else {
                            prefEditor.putInt("w_day_end_h", dayBoundHours[index]);
                            prefEditor.putInt("w_day_end_m", dayBoundMinutes[index]);
                            dayEndPref.setSummary(WearPresetsActivity.formatTime(dayBoundHours[index], dayBoundMinutes[index], DateFormat.is24HourFormat(getContext())));
                        }
                        prefEditor.apply();
                    }
                }
            }, dayBoundHours[index], dayBoundMinutes[index], is24HourFormat);
            // The title shows which bound is being edited.
            tpd.setTitle(index == 0 ? "FROM" : "TO");
            tpd.show();
        }


        @Override
        public void onPause() {
            getPreferenceManager().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
            super.onPause();
        }

        @Override
        public void onResume() {
            super.onResume();
            // Set up a listener whenever a key changes
            getPreferenceManager().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
        }

        @Override
        public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
            if (key!= null) {
                switch (key) {
                    case "W_transitionNM1":
                        nightModeTransition = prefs.getBoolean(key, false);
                        break;
                    case "W_autonightmode_method":
                        // The method is stored as a list string. The default "1" is the method
                        // that enables the two time entries.
                        autoNightMethod = Integer.parseInt(prefs.getString("W_autonightmode_method", "1"));
                        dayStartPref.setEnabled(autoNightMethod == 1);
                        dayEndPref.setEnabled(autoNightMethod == 1);
                        break;
                    default:
                        return;
                }
            }
            resetRequested = true;
        }
    }

    /**
     * The appearance page: background, hands, ambient style, date rings and logo.
     */
    public static class AppearanceSettingsFragment extends PreferenceFragment implements SharedPreferences.OnSharedPreferenceChangeListener {

        @Override
        public void onActivityCreated(Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);
            if (getView() != null) getView().requestFocus();
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            addPreferencesFromResource(R.xml.nested_appear);
            Preference dateRingsPref = findPreference("W_modernDateRings");
            // The summary names the active date-ring style, and the listener updates it again when
            // the style changes.
            dateRingsPref.setSummary(modernDateRings?R.string.str_modern:R.string.str_classic);
            
        }

        @Override
        public void onResume() {
            super.onResume();
            // Set up a listener whenever a key changes
            getPreferenceManager().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
        }

        @Override
        public void onPause() {
            getPreferenceManager().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
            super.onPause();
        }

        @Override
        public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
            if (key!= null) {
                switch (key) {
                    case "W_blackBgnd":
                        blackBackground = prefs.getBoolean(key, false);
                        break;
                    case "W_solidHands":
                        solidHands = prefs.getBoolean(key, false);
                        break;
                    case "W_simpleambient":
                        minimalAmbient = prefs.getBoolean(key, false);
                        break;
                    case "W_modernDateRings":
                        modernDateRings = prefs.getBoolean(key, true);
                        Preference p = findPreference("W_modernDateRings");
                        p.setSummary(modernDateRings?R.string.str_modern:R.string.str_classic);
                        break;
                    case "W_logo2":
                        logoEnabled = prefs.getBoolean(key, true);
                        break;
                    default:
                        return;
                }
            }
            resetRequested = true;
        }
    }

}
