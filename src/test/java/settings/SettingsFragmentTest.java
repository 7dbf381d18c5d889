package settings;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.preference.Preference;
import androidx.preference.PreferenceManager;

import com.badlogic.gdx.backends.android.AndroidGraphics;
import com.privetro.cronosurf.R;
import com.privetro.cronosurf.android.AndroidLauncher;
import com.privetro.cronosurf.android.CityChooserActivity;
import com.privetro.cronosurf.android.SettingsActivity;
import com.privetro.cronosurf.android.UserManualActivity;
import com.privetro.cronosurf.testing.GdxTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import app.clock.ClockApp;

@RunWith(RobolectricTestRunner.class)
public class SettingsFragmentTest {
    ClockApp.PlatformBridge bridge;
    AndroidLauncher launcher;
    ActivityController<SettingsActivity> controller;
    SettingsActivity activity;

    /** The phone app up to its game's create(): settings open from there, through the bridge. */
    void launch() throws Exception {
        launcher = Robolectric.buildActivity(AndroidLauncher.class).setup().get();
        GdxTestSupport.startSurface((AndroidGraphics) launcher.getGraphics(), 480, 800);
        bridge = ReflectionHelpers.getStaticField(ClockApp.class, "platform");
    }

    /** What the game's settings button does: the bridge's closeApp(), then the activity it starts. */
    SettingsFragment open() {
        bridge.closeApp();
        controller = Robolectric.buildActivity(SettingsActivity.class, shadowOf(launcher).getNextStartedActivity()).setup();
        activity = controller.get();
        return shown();
    }

    /** Test-only: the PRO build, as its start leaves the game with no weather city saved. */
    void pro() {
        ClockApp.accelEnabled = true;
        ClockApp.cityNames[0] = ClockApp.cityNames[1] = "";
    }

    SettingsFragment shown() {
        activity.getSupportFragmentManager().executePendingTransactions();
        ShadowLooper.idleMainLooper();
        return (SettingsFragment) activity.getSupportFragmentManager().findFragmentById(R.id.settings_container);
    }

    @Test
    public void opensFromTheBridgeOnTheRootScreen() throws Exception {
        launch();
        SettingsFragment root = open();
        assertNotNull(root.findPreference("catgeneral"));
        assertEquals(activity.getString(R.string.preftitle), activity.getTitle().toString());
    }

    @Test
    public void nestedScreenOpensAndBackReturns() throws Exception {
        launch();
        SettingsFragment root = open();
        root.findPreference("stopwatch").performClick();
        SettingsFragment nested = shown();
        assertNotNull(nested.findPreference("quicksw"));
        assertNull(nested.findPreference("catgeneral"));
        assertEquals("Stopwatch", activity.getTitle().toString());
        activity.onBackPressed();
        assertNotNull(shown().findPreference("catgeneral"));
        assertEquals(activity.getString(R.string.preftitle), activity.getTitle().toString());
    }

    @Test
    public void changedPreferenceIsWrittenAndDrivesClockApp() throws Exception {
        launch();
        open().findPreference("shownotif").performClick();
        assertFalse(PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("shownotif", true));
        assertFalse(ClockApp.isAltBadge);   // the fragment's listener
        ClockApp.isAltBadge = true;
        bridge.disableAutoOff();            // the launcher reads it back
        assertFalse(ClockApp.isAltBadge);
    }

    @Test
    public void liteProOnlyEntriesAreDisabled() throws Exception {
        launch();
        SettingsFragment root = open();
        String proOnly = activity.getString(R.string.str_onlypro);
        Preference weather = root.findPreference("wx_info");
        assertFalse(weather.isEnabled());
        assertTrue(weather.getTitle().toString().endsWith(proOnly));
        assertNull(root.findPreference("catColorHighlights"));
        root.findPreference("stopwatch").performClick();
        Preference quickStart = shown().findPreference("quicksw");
        assertFalse(quickStart.isEnabled());
        assertEquals(proOnly, quickStart.getSummary().toString());
    }

    @Test
    public void colourPresetIsPickedAndReverted() throws Exception {
        launch();
        pro();   // the colour presets are PRO only
        SettingsFragment root = open();
        root.getListView().layout(0, 0, 480, 2000);
        root.getView().findViewById(R.id.bnCol2).performClick();
        assertEquals(2, ClockApp.presetIndex);
        ClockApp.presets[2] = 0xFF123456;
        root.getView().findViewById(R.id.bnRevert).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(ClockApp.ALARM_COLORS[2], ClockApp.presets[2]);
    }

    /** Picks a city for slot 0 in the chooser that the weather screen opens; returns that entry's summary afterwards. */
    String chooseCity(String before, String city) throws Exception {
        launch();
        pro();   // the weather screen is PRO only
        ClockApp.cityIndex = 0;
        ClockApp.cityNames[0] = before;
        ClockApp.lastCityUpdate = System.currentTimeMillis();   // keeps the weather fetch off the network
        open().findPreference("wx_info").performClick();
        SettingsFragment weather = shown();
        weather.findPreference("wx_city").performClick();
        CityChooserActivity chooser = Robolectric.buildActivity(CityChooserActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        AutoCompleteTextView input = chooser.findViewById(R.id.ac_city);
        input.setText(city);
        input.getOnItemClickListener().onItemClick(null, null, 0, 0);
        assertTrue(chooser.isFinishing());
        ClockApp.lastCityUpdate = System.currentTimeMillis();
        controller.pause().resume();
        return weather.findPreference("wx_city").getSummary().toString();
    }

    @Test
    public void cityChooserSetsTheCityTheSummaryShows() throws Exception {
        assertEquals("Lisbon, PT", chooseCity("", "Lisbon, PT"));
        assertEquals("Lisbon, PT", ClockApp.cityNames[0]);
    }

    @Test
    public void clearEntryEmptiesTheCity() throws Exception {
        String summary = chooseCity("Lisbon, PT", "_clear");
        assertEquals(activity.getString(R.string.str_cityhint), summary);
        assertEquals("", ClockApp.cityNames[0]);
    }

    @Test
    public void manualOpens() throws Exception {
        launch();
        open().findPreference("usermanual").performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        UserManualActivity manual = Robolectric.buildActivity(UserManualActivity.class, started).setup().get();
        ScrollView scroll = (ScrollView) ((ViewGroup) manual.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(manual.getString(R.string.usermanual_text), ((TextView) scroll.getChildAt(0)).getText().toString());
    }
}
