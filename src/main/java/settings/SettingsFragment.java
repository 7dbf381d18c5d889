/*
 * Builds the settings screens from one preference resource. The same fragment class serves the
 * root screen and every nested screen, with the nested screen's key passed as its root. Each
 * preference change is copied into ClockApp's static fields, and some are also sent to the clock
 * through ClockApp.dispatchCommand or to a paired watch through the Wearable data layer. A worker
 * thread fetches weather and coordinates for the active city slot into shared arrays, then sends
 * an update_city_data broadcast. A receiver registered in onResume turns that broadcast into
 * refreshed summaries or a pending map launch. Listeners are attached in onResume and detached in
 * onPause, so they only run while the screen is in front.
 */
package settings;

import android.app.PendingIntent;
import android.app.WallpaperManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.preference.CheckBoxPreference;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceCategory;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceGroup;
import androidx.preference.PreferenceManager;
import androidx.preference.PreferenceScreen;

import app.clock.ClockApp;
import util.AstroUtil;

import com.privetro.cronosurf.R;
import com.privetro.cronosurf.android.AlarmManagerBroadcastReceiver;
import com.privetro.cronosurf.android.AndroidLauncher;
import com.privetro.cronosurf.android.CSDialog;
import com.privetro.cronosurf.android.CityChooserActivity;
import com.privetro.cronosurf.android.LiveWallpaperAndroid;
import com.privetro.cronosurf.android.LiveWallpaperSettings;
import com.privetro.cronosurf.android.UserManualActivity;
import com.google.android.gms.wearable.DataClient;
import com.google.android.gms.wearable.DataEvent;
import com.google.android.gms.wearable.DataEventBuffer;
import com.google.android.gms.wearable.PutDataMapRequest;
import com.google.android.gms.wearable.Wearable;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Calendar;
import java.util.Iterator;
import java.util.Locale;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

import static app.clock.ClockApp.accelEnabled;
import static app.clock.ClockApp.weatherDataMode;
import static app.clock.ClockApp.weekNoDef;
import static app.clock.ClockApp.dynamicBezel;
import static app.clock.ClockApp.experimentalFeatures;
import static app.clock.ClockApp.useLogo2;
import static app.clock.ClockApp.solidHands;
import static app.clock.ClockApp.modernDateRings;
import static app.clock.ClockApp.noonOnTop;
import static app.clock.ClockApp.case3d;
import static app.clock.ClockApp.andrWatchMode;
import static app.clock.ClockApp.appId;
import static app.clock.ClockApp.cityIndex;
import static app.clock.ClockApp.cityLats;
import static app.clock.ClockApp.cityLons;
import static app.clock.ClockApp.cityNames;
import static app.clock.ClockApp.cityNameSuffixes;
import static app.clock.ClockApp.sweepSeconds;
import static app.clock.ClockApp.geomSetButtons;
import static app.clock.ClockApp.moonPhases;
import static app.clock.ClockApp.humidity;
import static app.clock.ClockApp.notificationOn;
import static app.clock.ClockApp.configDirty;
import static app.clock.ClockApp.weatherUpdated;
import static app.clock.ClockApp.weatherDataMillis;
import static app.clock.ClockApp.lastCityUpdate;
import static app.clock.ClockApp.blackBackground;
import static app.clock.ClockApp.musicMuted;
import static app.clock.ClockApp.digitalBattery;
import static app.clock.ClockApp.hideStatusBar;
import static app.clock.ClockApp.quickStartStopwatch;
import static app.clock.ClockApp.presetIndex;
import static app.clock.ClockApp.presets;
import static app.clock.ClockApp.instantHands;
import static app.clock.ClockApp.stopwatchOnClock;
import static app.clock.ClockApp.temperatureCelsius;
import static app.clock.ClockApp.analogBattery;
import static app.clock.ClockApp.fahrenheit;
import static app.clock.ClockApp.showMillis;
import static app.clock.ClockApp.firstLaunch;
import static app.clock.ClockApp.timeMode;
import static app.clock.ClockApp.repeatAlarm;
import static app.clock.ClockApp.gradualVolume;

/**
 * Acts both as the preference change listener and as the watch data listener. Both roles are
 * attached only between onResume and onPause.
 */
public class SettingsFragment extends PreferenceFragmentCompat implements SharedPreferences.OnSharedPreferenceChangeListener, DataClient.OnDataChangedListener {
    /**
     * Static, so a new toast from any instance cancels the one still showing. The week-number
     * toast has its own slot, so the general toast never cancels it.
     */
    private static Toast toast, weekToast;  // Declare Toast variable
    private String rootKey;
    /**
     * sweepPressCount counts enables of the sweep option for as long as this instance lives.
     * maxVolume is the alarm stream's maximum, read in onViewCreated, and stays 0 until then.
     */
    int sweepPressCount = 0, maxVolume = 0;
    /**
     * Snapshot of the active city, unit and data mode, taken when the weather entry is clicked
     * while accelEnabled is set.
     */
    static int lastShowData; static String lastCity = ""; boolean lastFahrenheit;
    public static long savedTimestamp;
    BroadcastReceiver cityReceiver;
    /**
     * pendingMapOpen records a map request made before coordinates were known, so the next fetch
     * result opens the map or reports failure.
     */
    boolean pendingMapOpen, receiverRegistered;
    Resources resources;

    /**
     * onNavigateToScreen and onPreferenceTreeClick replace the title when a nested screen opens.
     * This restores the main title once the last nested screen is popped.
     */
    private final FragmentManager.OnBackStackChangedListener backStackListener = () -> {
        FragmentManager fm = getParentFragmentManager();
        if (fm != null && fm.getBackStackEntryCount() == 0) {
            requireActivity().setTitle(R.string.preftitle);
        }
    };

    /**
     * Returns null or empty input unchanged. A single character is only uppercased, so "a" gives
     * "A". Longer text keeps its first letter, uppercased, and lowercases the rest, so "hELLO"
     * becomes "Hello".
     */
    public static CharSequence capitalize(CharSequence text) {
        if (text == null || text.length() == 0) return text;

        String input = text.toString();
        // Check if the string is a single character
        if (input.length() == 1) {
            // If it's a single character, make it uppercase
            return input.toUpperCase();
        } else {
            // Otherwise capitalize the first letter and lowercase the rest
            return input.substring(0, 1).toUpperCase() + input.substring(1).toLowerCase();
        }
    }

    /**
     * Does nothing when the active slot's name is empty. Otherwise a worker thread requests the
     * current weather at most once per 60 seconds, timed by lastCityUpdate. It writes the results
     * into ClockApp's shared fields and the slot's entries in the coordinate and suffix arrays. It
     * always ends by sending update_city_data, even when throttled or failed, so the receiver set
     * up in onResume can refresh the summaries.
     */
    private void fetchWeather() {
        if (!cityNames[cityIndex].isEmpty()) {
            // The application context outlives this fragment, so the broadcast in the finally
            // block still works if the fragment is gone before the thread ends.
            final Context appContext = requireContext().getApplicationContext();
            // The slot is taken now, so a city toggled during the fetch gets none of this one's data.
            final int idx = cityIndex;

            new Thread(new Runnable() {
                // Stays -99 unless a reply is parsed and carries a cod field.
                int statusCode = -99;
                @Override
                public void run() {
                    // A name that starts with a digit is sent as a numeric city id with id=. Any
                    // other first character sends it as a place name with q=.
                    final boolean letters = !Character.isDigit(cityNames[idx].charAt(0));

                    try {
                        // Skips the request when the last success was less than 60000 ms ago.
                        // Setting lastCityUpdate to 0, as the catch block and the standby toggle
                        // do, lifts this at once. The broadcast still fires when the request is
                        // skipped.
                        if (System.currentTimeMillis() - lastCityUpdate > 60000) {
                            URL url = new URL(ClockApp.weatherHost + "/data/2.5/weather?" + (letters ? "q=" : "id=") + URLEncoder.encode(cityNames[idx], "UTF-8") + "&APP" + appId);

                            // Open HttpURLConnection
                            HttpURLConnection httpURLConnection = (HttpURLConnection) url.openConnection();
                            // HttpURLConnection throws an IOException here for an error status.
                            // That lands in the outer catch, which marks the slot's coordinates as
                            // missing.
                            InputStream inputStream = new BufferedInputStream(httpURLConnection.getInputStream());

                            // Read the input stream
                            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
                            StringBuilder stringBuilder = new StringBuilder();
                            String line;
                            // The finally block closes the stream and the connection even if
                            // reading stops partway.
                            try {
                                while ((line = bufferedReader.readLine()) != null) {
                                    stringBuilder.append(line);
                                }
                            } finally {
                                inputStream.close();
                                httpURLConnection.disconnect();
                            }

                            // Stays null when the body is not valid JSON. The else branch below
                            // then only clears weatherUpdated and leaves coordinates and
                            // lastCityUpdate as they were.
                            JSONObject weatherData = null;
                            try {
                                // Parse the JSON string
                                weatherData = new JSONObject(stringBuilder.toString());
                            } catch (JSONException exceptionJSONData) {
                                exceptionJSONData.printStackTrace();
                            }

                            // A missing or non-integer cod, or a missing field inside the success
                            // branch, throws a JSONException. The outer catch handles it by
                            // resetting the throttle and clearing the slot's coordinates and
                            // suffix.
                            if (weatherData != null) {
                                // Extract StatusCode data from the JSON object as an integer
                                statusCode = weatherData.getInt("cod");

                                // Any other code leaves all stored values and weatherUpdated
                                // untouched.
                                if (statusCode == 200) { // 200 means success
                                    // Extract temperature data from the JSON object
                                    JSONObject main = weatherData.getJSONObject("main");
                                    // Worked value: a temp of 293.15 gives 293.15 - 273.15 = 20,
                                    // stored as 20. The float cast happens before the subtraction,
                                    // and the result is rounded to a whole degree.
                                    temperatureCelsius = Math.round((float) main.getDouble("temp") - 273.15f); // Kelvin to Celsius
                                    humidity = main.getInt("humidity");

                                    // dt is in seconds since the epoch. Multiplying by 1000L does
                                    // the product in long, so it cannot overflow int.
                                    weatherDataMillis = weatherData.getInt("dt") * 1000L;

                                    JSONObject coord = weatherData.getJSONObject("coord");
                                    // Real latitudes lie within plus or minus 90, so a stored
                                    // value never equals the 99 that marks missing coordinates.
                                    cityLats[idx] = (float) coord.getDouble("lat");
                                    cityLons[idx] = (float) coord.getDouble("lon");

                                    // Record the last update time
                                    lastCityUpdate = System.currentTimeMillis();

                                    // Only reached after every field above has parsed. A failure
                                    // partway leaves this branch, and the catch sets the flag to
                                    // false instead.
                                    weatherUpdated = true;

                                    // A numeric city id carries no readable name, so keep the one returned by the service
                                    cityNameSuffixes[idx] = (!letters ? " " + weatherData.getString("name") : "");
                                }
                            } else {
                                // Unparseable response: the fetch failed
                                weatherUpdated = false;
                            }
                        }
                    } catch (IOException | JSONException exceptionGeneral) {
                        // Any network or JSON failure resets the throttle and marks the slot's
                        // coordinates as missing. A later map request then starts a new fetch
                        // instead of opening stale coordinates.
                        exceptionGeneral.printStackTrace();
                        weatherUpdated = false;
                        lastCityUpdate = 0; // Allow an immediate retry
                        cityLats[idx] = 99f; // 99 marks missing coordinates
                        cityNameSuffixes[idx] = ""; // Reset Metadata when fetch fails
                    } finally {
                        // Broadcast result back so Summary can refresh on the UI thread.
                        appContext.sendBroadcast(new Intent("update_city_data"));
                    }
                }
            }).start();
        }
    }

    /**
     * The root screen is created with no root key or with the key root. Any other key means a
     * nested screen.
     */
    private boolean isRootScreen() { return rootKey == null || "root".equals(rootKey); }

    /**
     * Depth-first: a nested group's children are handled before the group itself is flagged, and
     * every entry at every depth loses its icon padding.
     */
    private void disableIconSpaceRecursively(PreferenceGroup group) {
        for (int i = 0; i < group.getPreferenceCount(); i++) {
            Preference p = group.getPreference(i);
            if (p instanceof PreferenceGroup) disableIconSpaceRecursively((PreferenceGroup) p);
            p.setIconSpaceReserved(false);
        }
    }

    /**
     * Builds one data item at a fixed path whose map holds only the fields for the chosen dataPos,
     * then hands it to the Wearable data client. An unknown dataPos still puts an item, with an
     * empty map. The values are read from ClockApp's shared fields, so callers update those first,
     * as onSharedPreferenceChanged does.
     */
    public static void sendWearData(int dataPos, Context context) {
        PutDataMapRequest putDataMapReq = PutDataMapRequest.create("/cronosurfwavedata");

        switch (dataPos) {
            case 0: // All color presets
                putDataMapReq.getDataMap().putInt("colorP0", presets[0]);
                putDataMapReq.getDataMap().putInt("colorP1", presets[1]);
                putDataMapReq.getDataMap().putInt("colorP2", presets[2]);
                putDataMapReq.getDataMap().putInt("colorP3", presets[3]);
                putDataMapReq.getDataMap().putInt("colorP4", presets[4]);
                break;
            case 1: // Current preset and its color
                // If presetIndex is outside 0 to 4, only the index is sent and no colour goes with
                // it.
                putDataMapReq.getDataMap().putInt("currPresetColorIdx", presetIndex);
                {
                    switch (presetIndex) {
                        case 0:
                            putDataMapReq.getDataMap().putInt("colorP0", presets[0]);
                            break;
                        case 1:
                            putDataMapReq.getDataMap().putInt("colorP1", presets[1]);
                            break;
                        case 2:
                            putDataMapReq.getDataMap().putInt("colorP2", presets[2]);
                            break;
                        case 3:
                            putDataMapReq.getDataMap().putInt("colorP3", presets[3]);
                            break;
                        case 4:
                            putDataMapReq.getDataMap().putInt("colorP4", presets[4]);
                            break;
                    }
                }
                break;
            case 2: // Week Numbering Standard
                putDataMapReq.getDataMap().putInt("weeknumberdef", weekNoDef); // Send this over
                break;
            case 3: // Moon phase
                putDataMapReq.getDataMap().putBoolean("moonPh", moonPhases); // Send this over
                break;
            case 4: // Quick-start stopwatch
                putDataMapReq.getDataMap().putBoolean("quicksw", quickStartStopwatch); // Send this over
                break;
            case 5: // Geometric set buttons
                putDataMapReq.getDataMap().putBoolean("geomSetBtns",geomSetButtons);
                break;
            case 6: // Black background
                putDataMapReq.getDataMap().putBoolean("blackBgnd", blackBackground); // Send this over
                break;
            // Both slot names go out with the active index, so the receiving side gets the whole
            // pair in one item.
            case 7: // Cities + index toggling
                putDataMapReq.getDataMap().putString("wxCity_0", cityNames[0]); // Send this over
                putDataMapReq.getDataMap().putString("wxCity_1", cityNames[1]); // Send this over
                putDataMapReq.getDataMap().putInt("ctyIdx", cityIndex); // Send this over
                putDataMapReq.getDataMap().putInt("sendDummy", (int) (Math.random() * 500)); // Dummy data so it always triggers an update
                break;
            case 8: // Temp. Unit change
                putDataMapReq.getDataMap().putBoolean("wxfahrenheit", fahrenheit); // Send this over
                break;
            default:
                break;
        }
        // The data layer does not report an item whose content is identical to the stored one.
        // Resending unchanged settings is therefore silent on the other side.
        Wearable.getDataClient(context).putDataItem(putDataMapReq.asPutDataRequest());
    }

    /**
     * Writes the weather entry's summary: first the city name with its suffix and coordinates,
     * then the observation time, an age label and the temperature. The summary is blank when the
     * active slot has no name or weatherDataMode is 0.
     */
    private void updateWeatherSummary() {
        Calendar lastUpdate = Calendar.getInstance();
        lastUpdate.setTimeInMillis(weatherDataMillis);

        // n is the number of whole days since the observation. 0 or less gives no label, and 1
        // gives the yesterday text. For example, 3 gives " (-3" followed by the days string.
        int n = AstroUtil.daysSince(lastUpdate.getTimeInMillis());
        String ph = "", label;
        if (n <= 0) label = "";
        else if (n == 1) label = getString(R.string.str_wxYesterday);
        else label = " (-" + n + getString(R.string.str_wxDays);

        if (cityNames[cityIndex].isEmpty() || weatherDataMode == 0) findPreference("wx_info").setSummary("");
        else {
            String weatherLine = "-:--  --";
            Preference pref = findPreference("wx_info");

            // A latitude of 99 marks missing coordinates, and placeholders are shown instead.
            // Otherwise the line reads name, then "(lat, lon)" on the next line.
            String cityLine = cityNames[cityIndex] + cityNameSuffixes[cityIndex] + (cityLats[cityIndex] != 99f ? ("\n(" + cityLats[cityIndex] + ", " + cityLons[cityIndex] + ")") : "\n(---, ---)") + "\n";

            // Until a fetch succeeds, lastCityUpdate is 0 and the placeholder line stays. In
            // 12-hour mode, (HOUR + 11) % 12 + 1 turns 0 into 12 and leaves 5 as 5. A stored 20
            // shows as 20C, or as 20 * 1.8 + 32 = 68F when fahrenheit is set.
            if (lastCityUpdate != 0) weatherLine = String.format(Locale.US, "%d:%02d%s", (timeMode ? lastUpdate.get(Calendar.HOUR_OF_DAY) : (lastUpdate.get(Calendar.HOUR) + 11) % 12 + 1), lastUpdate.get(Calendar.MINUTE), (!timeMode ? (lastUpdate.get(Calendar.AM_PM) == 0 ? " AM" : " PM") : ph)) + label + " " + (fahrenheit ? (Math.round(temperatureCelsius * 1.8f + 32) + "F") : (Math.round(temperatureCelsius) + "C"));

            pref.setSummary(cityLine + weatherLine);
        }
    }

    /**
     * Starts a view intent for a map query with the active slot's coordinates. Callers check for
     * the 99 marker before calling.
     */
    private void openMap() {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://maps.google.com/maps?q=" + cityLats[cityIndex] + "," + cityLons[cityIndex]));
        startActivity(intent);
    }

    /**
     * Maps the stored slider value onto the alarm stream's range as (value + 1) / 15 of maxVolume.
     * With maxVolume 7, a stored 7 gives 8/15 * 7 + 0.6 = 4.33, shown as 4, and a stored 0 gives
     * 0.47 + 0.6 = 1.07, shown as 1. The default is half of maxVolume, so onViewCreated must have
     * run first.
     */
    void updateVolumeSummary() {
        float percentage = (PreferenceManager.getDefaultSharedPreferences(requireContext()).getInt("alarmsvolume", maxVolume / 2) + 1) / 15.0f;
        int level = (int) (percentage * maxVolume + 0.6f); // Add a little extra to account for float-to-int conversion

        // Keeps the shown level at least 1, for example when maxVolume is still 0.
        if (level == 0) level = 1;

        String title = getString(R.string.vol_alcd) + "      [ " + level + " ]";
        findPreference("alarmsvolume").setTitle(title);
    }

    /**
     * The active entry shows a hint when its slot is empty. The standby entry always shows the
     * other slot: with cityIndex 0 it shows cityNames[1].
     */
    public void updateCitySummaries() {
        findPreference("wx_city").setSummary(cityNames[cityIndex].isEmpty() ? getString(R.string.str_cityhint) : cityNames[cityIndex]);
        findPreference("wx_city_stby").setSummary(cityNames[(cityIndex == 0 ? 1 : 0)]);
    }

    /**
     * Mode 0 turns weather data off, so the category holding the city entries is greyed out.
     */
    void updateCityVisibility() { findPreference("catWXcomponents").setEnabled(weatherDataMode != 0); }

    /**
     * Sends the silent request to AlarmManagerBroadcastReceiver at once through a PendingIntent.
     * Any vibration value other than 0 also shows a reminder toast first, replacing any toast
     * still showing.
     */
    void sendVolumeFeedback()
    {
        Intent volumeIntent = new Intent(requireContext(), AlarmManagerBroadcastReceiver.class);
        volumeIntent.putExtra("requestId", AlarmManagerBroadcastReceiver.silentRequestId);
        // FLAG_UPDATE_CURRENT lets a PendingIntent with the same request code and intent keep its
        // slot but take these extras. Apps targeting Android 12 and later must declare mutability,
        // hence FLAG_IMMUTABLE.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(requireContext(), AlarmManagerBroadcastReceiver.silentRequestId, volumeIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        if(!PreferenceManager.getDefaultSharedPreferences(requireContext()).getString("vibration", "0").equals("0"))
        {
            if(toast != null) toast.cancel();

            toast = Toast.makeText(requireContext(), R.string.str_vibration, Toast.LENGTH_LONG);
            toast.show();
        }

        try
        { pendingIntent.send(); }
        catch (PendingIntent.CanceledException e)
        { e.printStackTrace(); }
    }

    /**
     * Opens a nested screen as a new instance of this fragment, with the screen's key as its root.
     * PreferenceFragmentCompat passes that argument to onCreatePreferences as rootPref. The back
     * stack entry makes back return here, and backStackListener restores the title once the stack
     * is empty.
     */
    @Override
    public void onNavigateToScreen(PreferenceScreen pref) {
        Fragment fragment = new SettingsFragment();
        Bundle args = new Bundle();
        args.putString(PreferenceFragmentCompat.ARG_PREFERENCE_ROOT, pref.getKey());
        fragment.setArguments(args);
        getParentFragmentManager().beginTransaction().replace(R.id.settings_container, fragment).addToBackStack(null).commit();

        requireActivity().setTitle(pref.getTitle());
    }

    @Override
    public boolean onPreferenceTreeClick(Preference pref)
    {
        // The back entries are handled here, but the call still falls through to super, so they
        // also take the normal click path.
        if(pref.getKey().startsWith("backFromNested"))
            getParentFragmentManager().popBackStack(); // Simulates back button pressing
        else if(pref.getKey().equals("backFromPrefs"))
            requireActivity().finish(); // Exit preference screen

        // Takes the snapshot of city, unit and mode at the moment the weather screen is entered.
        if(accelEnabled && pref.getKey().equals("wx_info")) { lastCity = cityNames[cityIndex]; lastFahrenheit = fahrenheit; lastShowData = weatherDataMode; }

        // Sets the action bar title when a nested screen opens. The guards skip this when there is
        // no title, no activity or no action bar.
        if(pref instanceof PreferenceScreen)
            if (pref.getTitle() != null && getActivity() != null && ((AppCompatActivity) getActivity()).getSupportActionBar() != null)
                Objects.requireNonNull(((AppCompatActivity) getActivity()).getSupportActionBar()).setTitle(pref.getTitle());

        return super.onPreferenceTreeClick(pref);
    }

    /**
     * Shows a notice when data arrives from the watch.
     */
    @Override
    public void onDataChanged(DataEventBuffer dataEvents) {
        // Every event in the buffer is checked. Several matching items in one batch each replace
        // the toast, so only the last one stays visible.
        Iterator<DataEvent> iterator = dataEvents.iterator();
        while (iterator.hasNext()) {
            DataEvent dataEvent = iterator.next();
            Uri uri = dataEvent.getDataItem().getUri();
            String uriPath = uri.toString();
            // Matches any item whose URI contains this path, whichever node sent it.
            if (uriPath.contains("/cronosurfFromWear")) {
                if(toast != null) toast.cancel();

                toast = Toast.makeText(requireContext(), R.string.str_datasent, Toast.LENGTH_SHORT);
                toast.show();
            }
        }
    }

    /**
     * Detects prefs changes while already open and responds accordingly
     */
    @Override
    public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
        // Copies each change into the matching ClockApp field, using that key's default. Some keys
        // then notify the clock through dispatchCommand, push to the watch through sendWearData,
        // or refresh a summary. configDirty is set for every key, including keys with no case
        // below.
        Context ctx = requireContext();
        configDirty = true;   // flag the preferences as changed

        switch (key) {
            case "shownotif":
                notificationOn = prefs.getBoolean(key, true);
                ClockApp.dispatchCommand(4);
                break;
            case "modernDateRings":
                modernDateRings = prefs.getBoolean(key, true);
                ClockApp.dispatchCommand(6);

                findPreference("modernDateRings")
                        .setSummary(modernDateRings ? R.string.str_modern : R.string.str_classic);
                break;
            case "algradualvol":
                gradualVolume = prefs.getBoolean(key, true);
                break;
            case "Noon_ontop":
                noonOnTop = prefs.getBoolean(key, true);
                ClockApp.dispatchCommand(8);
                break;
            case "andrWatchMode":
                andrWatchMode = prefs.getBoolean(key, false);
                break;
            case "volboost":
                // This key only replays the feedback. Its value is not copied into any field here.
                sendVolumeFeedback();
                break;
            case "hidestatusbar":
                hideStatusBar = prefs.getBoolean(key, false);
                ClockApp.dispatchCommand(3);
                break;
            // Previews the new level: the title is recomputed, and the receiver is told with
            // b_volumeFeedback set. Request code 2 keeps this PendingIntent apart from the one in
            // sendVolumeFeedback, which uses silentRequestId as its request code.
            case "alarmsvolume":
                updateVolumeSummary();
                Intent volumeIntent = new Intent(ctx, AlarmManagerBroadcastReceiver.class);
                volumeIntent.putExtra("requestId", AlarmManagerBroadcastReceiver.silentRequestId);
                volumeIntent.putExtra("b_volumeFeedback", true);

                PendingIntent pendingIntent = PendingIntent.getBroadcast(ctx, 2, volumeIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

                try { // Deliver now
                    pendingIntent.send();
                } catch (PendingIntent.CanceledException e) {
                    e.printStackTrace();
                }
                break;
            // Presses are counted only on enables while accelEnabled is set. From the sixth
            // counted enable on, each enable flips experimentalFeatures, provided it is already on
            // or the active slot holds one particular name. Turning it on therefore needs that
            // name; turning it off does not.
            case "sweep":
                sweepSeconds = prefs.getBoolean(key, true);
                // Easter egg
                if(prefs.getBoolean(key, true) && accelEnabled && ++sweepPressCount >= 6 && (experimentalFeatures || cityNames[cityIndex].equals("Valencia, ES")))
                {
                    experimentalFeatures = !experimentalFeatures;

                    if(toast != null) toast.cancel();

                    toast = Toast.makeText(ctx, "Experimental features " + (experimentalFeatures ? "ENABLED" : "DISABLED"), Toast.LENGTH_LONG);
                    toast.show();
                }
                break;
            case "logo2":
                useLogo2 = prefs.getBoolean(key, true);
                ClockApp.dispatchCommand(5);
                break;
            case "solidHands":
                solidHands = prefs.getBoolean(key, false);
                ClockApp.dispatchCommand(7);
                break;
            case "geomSetBtns":
                geomSetButtons = prefs.getBoolean(key, false);
                sendWearData(5, ctx);
                break;
            case "showBatAnalog":
                analogBattery = prefs.getBoolean(key, false);
                ClockApp.dispatchCommand(1);
                break;
            case "quicksw":
                quickStartStopwatch = prefs.getBoolean(key, false);
                sendWearData(4, ctx);
                break;
            case "swThousandths":
                showMillis = prefs.getBoolean(key, false);
                break;
            case "sw_dig_TME":
                stopwatchOnClock = prefs.getBoolean(key, false);
                break;
            case "swDynamicBezel":
                dynamicBezel = prefs.getBoolean(key, false);
                break;
            case "showBatDigital":
                digitalBattery = prefs.getBoolean(key, true);
                break;
            case "repeatal":
                repeatAlarm = prefs.getBoolean(key, true);
                break;
            case "instantHands":
                instantHands = prefs.getBoolean(key, false);
                break;
            // The list stores the mode as text, so it is parsed here. Mode 0 greys out the city
            // entries through updateCityVisibility.
            case "wx_showData":
                weatherDataMode = Integer.parseInt(prefs.getString(key, "0"));

                updateCityVisibility();
                break;
            case "wx_Fahrenheit":
                fahrenheit = prefs.getBoolean(key, false);
                sendWearData(8, ctx);
                break;
            case "blackBgnd":
                blackBackground = prefs.getBoolean(key, false);
                ClockApp.dispatchCommand(2);
                sendWearData(6, ctx);
                break;
            case "moonPh":
                moonPhases = prefs.getBoolean(key, true);
                sendWearData(3, ctx);
                break;
            // 0 or any unlisted value falls into the AUTO case and marks the device-locale count.
            // 1 marks the UK-locale count and 2 the US count. All three are listed, so the user
            // can see how they differ for today.
            case "weeknumberdef":
                weekNoDef = Integer.parseInt(prefs.getString(key, "0"));

                // compute each flavor
                int autoWeek = Calendar.getInstance().get(Calendar.WEEK_OF_YEAR); // uses device default
                // UK-locale weeks start on Monday and need at least four days in week one, as in
                // ISO-8601. US-locale weeks start on Sunday with week one holding January 1, so
                // near a year boundary the two counts can differ.
                int isoWeek = Calendar.getInstance(Locale.UK).get(Calendar.WEEK_OF_YEAR); // ISO frame
                int usWeek = Calendar.getInstance(Locale.US).get(Calendar.WEEK_OF_YEAR); // US frame

                StringBuilder message = new StringBuilder();

                // List all three and mark the selected one
                switch (weekNoDef) {
                    default: // AUTO
                        message.append("AUTO: ").append(autoWeek).append("  ◀").append("\n").append("ISO-8601: ").append(isoWeek).append("\n").append("US: ").append(usWeek);
                        break;
                    case 1: // ISO-8601
                        message.append("AUTO: ").append(autoWeek).append("\n").append("ISO-8601: ").append(isoWeek).append("  ◀").append("\n").append("US: ").append(usWeek);
                        break;
                    case 2: // US
                        message.append("AUTO: ").append(autoWeek).append("\n").append("ISO-8601: ").append(isoWeek).append("\n").append("US: ").append(usWeek).append("  ◀");
                        break;
                }

                // This multi-line list has its own toast slot, so a later general toast cannot
                // cancel it.
                if (weekToast != null) weekToast.cancel();
                weekToast = Toast.makeText(ctx, message.toString(), Toast.LENGTH_LONG);
                weekToast.show();

                sendWearData(2, ctx);
                break;
            // Value 1 disables both volume controls, matching the same test made in
            // onCreatePreferences, and then plays the feedback.
            case "vibration":
                findPreference("alarmsvolume").setEnabled(!prefs.getString(key, "0").equals("1"));
                findPreference("volboost").setEnabled(!prefs.getString(key, "0").equals("1"));

                sendVolumeFeedback();
                break;
            case "case3d":
                case3d = prefs.getBoolean(key, true);
                break;
            default:
                break;
        }
    }

    /**
     * Runs before onResume, so maxVolume and resources are ready when updateVolumeSummary runs
     * there. Without accelEnabled, the colour highlights category is removed from the screen if
     * this screen contains it.
     */
    @Override
    public void onViewCreated(View v, Bundle s) {
        super.onViewCreated(v, s);

        resources = getResources();

        AudioManager audioManager =  (AudioManager) requireContext().getSystemService(Context.AUDIO_SERVICE);
        maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_ALARM);

        if(!accelEnabled) {
            PreferenceCategory catColorHighlights = findPreference("catColorHighlights");
            if (catColorHighlights != null) {
                getPreferenceScreen().removePreference(catColorHighlights);
            }
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();

        // Each registration here has a matching removal in onPause, so no listener outlives the
        // visible screen.
        SharedPreferences prefs = getPreferenceManager().getSharedPreferences();
        if (prefs != null)
            prefs.registerOnSharedPreferenceChangeListener(this);

        getParentFragmentManager().addOnBackStackChangedListener(backStackListener);

        // The receiver is only created and registered while accelEnabled is set. onPause
        // unregisters it under the same test, so the flag has to keep its value between the two
        // calls.
        if(accelEnabled) {
            IntentFilter filter = new IntentFilter("update_city_data");

            // Registered without a handler, so onReceive runs on the main thread and may touch
            // preferences and show toasts. The root screen refreshes the weather summary; other
            // screens refresh the city entries.
            cityReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    // Weather: keep it in the Summary line on the root screen
                    if (isRootScreen()) updateWeatherSummary();
                    else updateCitySummaries();

                    // One-shot: the flag is cleared before acting, so only the first result after
                    // a map request opens the map or shows the no-coordinates toast.
                    if (pendingMapOpen) {
                        pendingMapOpen = false;

                        if (cityLats[cityIndex] != 99f) // Coordinate fetch success
                            SettingsFragment.this.openMap();
                        else {
                            if (toast != null) toast.cancel();
                            toast = Toast.makeText(requireContext(), SettingsFragment.this.getString(R.string.str_no_coords_found), Toast.LENGTH_LONG);
                            toast.show();
                        }
                    }
                }
            };

            // From Android 13, a receiver registered at runtime must say whether other apps may
            // send to it. Older versions take no flag.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
                requireContext().registerReceiver(cityReceiver, filter, Context.RECEIVER_EXPORTED);
            else
                requireContext().registerReceiver(cityReceiver, filter);

            receiverRegistered = true;
        }

        // Always refresh the root summaries
        if (isRootScreen()) {
            // On the root screen this recomputes the volume title, starts a weather fetch while
            // accelEnabled is set, and sets the list to the current weatherDataMode.
            updateVolumeSummary();
            if (accelEnabled)
                fetchWeather();

            // Keep List selection in sync
            ListPreference showDataList = findPreference("wx_showData");
            showDataList.setValue(Integer.toString(weatherDataMode));
        } else if (this.rootKey.equals("wx_info")) {
            // On the weather screen, the standby entry is usable only when at least one slot has a
            // name. The summaries are set at once from the current arrays and again when the fetch
            // broadcast arrives.
            findPreference("wx_city_stby").setEnabled(!(cityNames[1].isEmpty() && cityNames[0].isEmpty()));

            fetchWeather();
            updateCitySummaries();

            Preference p = findPreference("wx_verifyOnMap");

            if (p != null) {
                // A map click opens the map at once when the active slot has coordinates.
                // Otherwise it sets pendingMapOpen and starts a fetch, and the receiver finishes
                // the job.
                p.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                    @Override
                    public boolean onPreferenceClick(Preference pO) {
                        if(cityLats[cityIndex] == 99f) { // No coordinates yet
                            pendingMapOpen = true; // schedule opening once fetch completes
                            fetchWeather(); // fetch the coordinates
                        }
                        else SettingsFragment.this.openMap();

                        return true;
                    }
                });
            }
        }

        // Removed again in onPause, together with the other registrations.
        Wearable.getDataClient(requireContext()).addListener(this);
    }

    @Override
    public void onPause()
    {
        super.onPause();

        // Undoes each registration made in onResume, under the same conditions.
        SharedPreferences prefs = getPreferenceManager().getSharedPreferences();
        if (prefs != null)
            prefs.unregisterOnSharedPreferenceChangeListener(this);

        getParentFragmentManager().removeOnBackStackChangedListener(backStackListener);

        // Guarded by the same test as the registration, since unregistering a receiver that was
        // never registered throws an IllegalArgumentException.
        if(accelEnabled)
            requireContext().unregisterReceiver(cityReceiver);

        Wearable.getDataClient(requireContext()).removeListener(this);
    }

    /**
     * Inflates either the whole settings tree or only the subtree under rootPref, then adjusts
     * entries per screen. The root screen gets its title, its availability rules and its click
     * handlers. Nested screens get a capitalized title and their own tweaks.
     */
    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootPref)
    {
        // Stored first, because isRootScreen, used below and in onResume, reads it.
        this.rootKey = rootPref;
        setPreferencesFromResource(R.xml.settings, rootPref);

        disableIconSpaceRecursively(getPreferenceScreen());

        if(isRootScreen()) // Root settings screen
        {
            requireActivity().setTitle(R.string.preftitle);

            // Without accelEnabled, the weather entry gets a suffix on its title and can neither
            // be clicked nor selected.
            if(!accelEnabled) {
                Preference wx = findPreference("wx_info");
                wx.setTitle(getString(R.string.str_wxTitle) + " " + getString(R.string.str_onlypro));
                wx.setEnabled(false); wx.setSelectable(false); // Make the whole category non-clickable + a little darker
            }

            findPreference("alarmsvolume").setEnabled(!PreferenceManager.getDefaultSharedPreferences(requireContext()).getString("vibration", "0").equals("1")); // Disable volume slider when it's not needed
            findPreference("volboost").setEnabled(!PreferenceManager.getDefaultSharedPreferences(requireContext()).getString("vibration", "0").equals("1"));

            Vibrator v = (Vibrator) requireContext().getSystemService(Context.VIBRATOR_SERVICE);

            // A missing vibrator service, or a device without a vibrator, hides the vibration
            // choice.
            if(v == null || !v.hasVibrator()) // Hide vibration mode
            {
                PreferenceCategory catgeneral = findPreference("catgeneral");
                catgeneral.removePreference(findPreference("vibration"));
            }

            // The privacy entry stays only when accelEnabled is false and inEeaRegion is true. Its
            // click handler below is attached under the region test.
            if(accelEnabled || !AndroidLauncher.inEeaRegion) // Privacy entry only in the free version and only when the launcher offers it
            {
                PreferenceCategory catMisc = findPreference("catMisc");
                catMisc.removePreference(findPreference("privacy"));
            }

            // backFromPrefs stays only while musicMuted is set. The nested screens apply the same
            // rule to their own back entries further down.
            if(!musicMuted)
            {
                PreferenceCategory catMisc = findPreference("catMisc");
                catMisc.removePreference(findPreference("backFromPrefs"));
            }

            // The live wallpaper settings entry is usable only while this package's wallpaper is
            // active. Otherwise it shows a hint and gets no click handler.
            boolean wallpaperActive = AndroidLauncher.isWallpaperActive(requireContext().getPackageName(), getContext());

            Preference lwpsettings = findPreference("LWPsettings");
            lwpsettings.setEnabled(wallpaperActive);

            if(wallpaperActive) {
                lwpsettings.setSummary("");
                lwpsettings.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                    @Override
                    public boolean onPreferenceClick(Preference pPref) {
                        Intent settingsIntent = new Intent(requireContext(), LiveWallpaperSettings.class);
                        startActivity(settingsIntent);
                        return true;
                    }
                });
            }
            else
                lwpsettings.setSummary(R.string.str_lwp_hint);

            // From Android 12 the chooser entry is removed. Earlier versions open the system live
            // wallpaper chooser and close settings.
            Preference chooser = findPreference("LWPchooser");

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) // Android 12+
            {
                PreferenceCategory catMisc = findPreference("catMisc");
                catMisc.removePreference(chooser);
            }
            else
            {
                if (chooser != null) {
                    chooser.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                        @Override
                        public boolean onPreferenceClick(Preference p) {
                            startActivity(new Intent(WallpaperManager.ACTION_LIVE_WALLPAPER_CHOOSER));
                            requireActivity().finish();
                            return true;
                        }
                    });
                }
            }

            // Asks the system to set this app's wallpaper service directly, then closes settings.
            Preference setter = findPreference("LWPsetter");

            if(setter != null)
            {
                setter.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                    @Override
                    public boolean onPreferenceClick(Preference pPref)
                    {
                        Intent intent = new Intent(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER);
                        intent.putExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT, new ComponentName(requireContext(), LiveWallpaperAndroid.class));
                        startActivity(intent);
                        requireActivity().finish();
                        return true;
                    }
                });
            }

            Preference man = findPreference("usermanual");

            if(man != null)
            {
                man.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                    @Override
                    public boolean onPreferenceClick(Preference p) {
                        startActivity(new Intent(requireContext(),  UserManualActivity.class));
                        return true;
                    }
                });
            }

            Preference vid = findPreference("videotutorial");

            if(vid != null)
            {
                vid.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                    @Override
                    public boolean onPreferenceClick(Preference p) {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.youtube.com/watch?v=d5YO4XT8-V4"));

                        // Any failure to start the viewer is rethrown unchecked.
                        try {
                            requireContext().startActivity(intent);
                        } catch (Exception ex) {
                            throw new RuntimeException(ex);
                        }

                        return true;
                    }
                });
            }

            // Sets the shared firstLaunch flag and then closes settings.
            Preference msg = findPreference("TeamMSG");

            if(msg != null)
            {
                msg.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                    @Override
                    public boolean onPreferenceClick(Preference p) {
                        firstLaunch = true;
                        requireActivity().finish(); // Exit preference screen
                        return true;
                    }
                });
            }

            Preference about = findPreference("about");

            if(about != null)
            {
                about.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                    @Override
                    public boolean onPreferenceClick(Preference p) {
                        startActivity(new Intent(requireContext(), CSDialog.class));
                        return true;
                    }
                });
            }

            // The click handler sets consentFormPending and then closes settings.
            if(AndroidLauncher.inEeaRegion) {
                Preference privacy = findPreference("privacy");

                if (privacy != null) {
                    privacy.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                        @Override
                        public boolean onPreferenceClick(Preference p) {
                            AndroidLauncher.consentFormPending = true;
                            requireActivity().finish(); // Exit preference screen
                            return true;
                        }
                    });
                }
            }
        }
        else // If we're in a nested screen
        {
            // Uses the nested screen's own title, capitalized, so WEATHER becomes Weather.
            PreferenceScreen screen = findPreference(rootPref);

            if(screen != null)
            {
                if (screen.getTitle() != null)
                    requireActivity().setTitle(capitalize(screen.getTitle()));
            }

            // Without accelEnabled, three stopwatch options stay listed but are disabled and carry
            // a notice.
            if(rootPref.equals("stopwatch"))
            {
                if(!accelEnabled) {
                    Preference quickStartPref = findPreference("quicksw");
                    quickStartPref.setSummary(R.string.str_onlypro);
                    quickStartPref.setEnabled(false);

                    Preference thousandthsPref = findPreference("swThousandths"); // Rename & disable but don't hide in free version
                    thousandthsPref.setTitle(R.string.str_thousandthsLite);
                    thousandthsPref.setSummary(R.string.str_onlypro);
                    thousandthsPref.setEnabled(false); thousandthsPref.setSelectable(false);

                    Preference stopwatchOnClockPref = findPreference("sw_dig_TME");
                    stopwatchOnClockPref.setSummary(R.string.str_onlypro);
                    stopwatchOnClockPref.setEnabled(false); stopwatchOnClockPref.setSelectable(false);
                }
            }
            else if(rootPref.equals("wx_info"))
            {
                // Opens the city chooser. The new name reaches the summaries through onResume when
                // this screen comes back.
                Preference cityPref = findPreference("wx_city");

                if(cityPref != null) {
                    cityPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                        @Override
                        public boolean onPreferenceClick(Preference pPref)
                        {
                            Intent cc = new Intent(requireActivity(), CityChooserActivity.class);
                            startActivity(cc);

                            return true;
                        }});
                }

                Preference wx_city_stby = findPreference("wx_city_stby");

                if(wx_city_stby != null) {
                    wx_city_stby.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                        @Override
                        public boolean onPreferenceClick(Preference pPref) {
                            // Swaps the active and standby slots, so 0 becomes 1 and 1 becomes 0.
                            // Only the summaries change here; no fetch is started.
                            cityIndex++;

                            if (cityIndex > 1)
                                cityIndex = 0;

                            if (cityPref != null)
                                cityPref.setSummary(cityNames[cityIndex].isEmpty() ? getString(R.string.str_cityhint) : cityNames[cityIndex]);

                            wx_city_stby.setSummary(cityNames[(cityIndex == 0 ? 1 : 0)]);

                            lastCityUpdate = 0; // schedule update upon summary refresh

                            return true;
                        }
                    });
                }

                Preference wx_sync2wear = findPreference("wx_sync2wear");

                if(wx_sync2wear != null)
                {
                    wx_sync2wear.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                        @Override
                        public boolean onPreferenceClick(Preference p)
                        {
                            // Pushes both slot names and the active index to the watch on demand.
                            sendWearData(7, requireContext()); // city names
                            return true;
                        }
                    });
                }
            }
            else if(rootPref.equals("advanced"))
            {
                // Without accelEnabled, the noon option shows the notice in both states and cannot
                // be changed.
                if(!accelEnabled)
                {
                    CheckBoxPreference noonOnTopPref = findPreference("Noon_ontop");
                    noonOnTopPref.setSummaryOn(R.string.str_onlypro);
                    noonOnTopPref.setSummaryOff(R.string.str_onlypro);
                    noonOnTopPref.setEnabled(false); noonOnTopPref.setSelectable(false);
                }
            }

            // A second pass over the nested key, for per-screen summaries and titles. It is kept
            // separate from the feature gating above.
            if(rootPref.equals("appearance"))
            {
                findPreference("modernDateRings").setSummary(modernDateRings ? R.string.str_modern : R.string.str_classic);
            }
            else if(rootPref.equals("stopwatch"))
            {
                if(accelEnabled)
                {
                    findPreference("swDynamicBezel").setTitle(R.string.str_dynbezel_title_pro);
                    findPreference("swDynamicBezel").setSummary(R.string.str_dynbezel_summary_pro);
                }
                else
                {
                    findPreference("swDynamicBezel").setTitle(R.string.str_dynbezel_title_lite);
                    findPreference("swDynamicBezel").setSummary(R.string.str_dynbezel_summary_lite);
                }
            }
            else if(rootPref.equals("wx_info"))
            {
                updateCityVisibility();
            }

            // With musicMuted false, each nested screen removes its own back entry, numbered 1 to
            // 4 by screen.
            if(!musicMuted)
            {
                if(rootPref.equals("appearance"))
                {
                    getPreferenceScreen().removePreference(findPreference("backFromNested_1"));
                }
                else if(rootPref.equals("stopwatch"))
                {
                    getPreferenceScreen().removePreference(findPreference("backFromNested_2"));
                }
                else if (rootPref.equals("wx_info"))
                {
                    getPreferenceScreen().removePreference(findPreference("backFromNested_3"));
                }
                else if(rootPref.equals("advanced"))
                {
                    getPreferenceScreen().removePreference(findPreference("backFromNested_4"));
                }
            }
        }
    }
}
