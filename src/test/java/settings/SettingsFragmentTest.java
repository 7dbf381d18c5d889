/*
 * Runs the phone app's AndroidLauncher far enough for its libGDX game to start, then opens
 * SettingsActivity the way the game does, through the ClockApp.PlatformBridge held in ClockApp's
 * static platform field. Each test walks the preference screens of SettingsFragment and checks
 * that changes reach ClockApp's static fields and the launcher's drawing. The weather tests point
 * ClockApp.weatherHost at a local StandInServer, choose a city in CityChooserActivity and poll the
 * main looper until the fetched values appear. launch() must run before open(), which needs the
 * bridge, and open() before shown().
 */
package settings;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceManager;

import com.badlogic.gdx.backends.android.AndroidGraphics;
import com.badlogic.gdx.graphics.Color;
import com.privetro.cronosurf.R;
import com.privetro.cronosurf.android.AndroidLauncher;
import com.privetro.cronosurf.android.CityChooserActivity;
import com.privetro.cronosurf.android.SettingsActivity;
import com.privetro.cronosurf.android.UserManualActivity;
import com.privetro.cronosurf.testing.GdxTestSupport;
import com.privetro.cronosurf.testing.StandInServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import app.clock.ClockApp;

import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class SettingsFragmentTest {
    /**
     * Set by launch(); open() and the tests call it directly.
     */
    ClockApp.PlatformBridge bridge;
    ActivityController<AndroidLauncher> launcherController;
    AndroidLauncher launcher;
    ActivityController<SettingsActivity> controller;
    SettingsActivity activity;

    void launch() throws Exception {
        launch(false);
    }

    /** The phone app up to its game's create(): settings open from there, through the bridge. pro: test-only, the PRO build's flag, set after the launcher's start as the pro variant has it. */
    void launch(boolean pro) throws Exception {
        // setup() takes the launcher through create, start and resume; the controller is kept so a
        // test can resume the launcher again later.
        launcherController = Robolectric.buildActivity(AndroidLauncher.class).setup();
        launcher = launcherController.get();
        if (pro) ClockApp.accelEnabled = true;
        GdxTestSupport.startSurface((AndroidGraphics) launcher.getGraphics(), 480, 800);
        // The bridge sits in a static field of ClockApp that the test reaches by reflection, and
        // it is read only after the surface has started.
        bridge = ReflectionHelpers.getStaticField(ClockApp.class, "platform");
    }

    /** The PRO settings' weather screen with the stand-in as the service: weather shown, then the city typed in the chooser it opens, and the screen back in front. */
    void chooseCity(StandInServer server, String city) throws Exception {
        // Set before the launcher starts, so every weather request in this run goes to the local
        // server.
        ClockApp.weatherHost = server.url;
        launch(true);
        // wx_info on the root screen opens the nested weather screen, which shown() then returns.
        open().findPreference("wx_info").performClick();
        SettingsFragment weather = shown();
        ((ListPreference) weather.findPreference("wx_showData")).setValue("1");
        weather.findPreference("wx_city").performClick();
        // The city entry starts CityChooserActivity from the settings activity, and the chooser is
        // built from that intent.
        CityChooserActivity chooser = Robolectric.buildActivity(CityChooserActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        ((AutoCompleteTextView) chooser.findViewById(R.id.ac_city)).setText(city);
        // Confirming with bnID stores the typed city and closes the chooser.
        chooser.findViewById(R.id.bnID).performClick();
        assertTrue(chooser.isFinishing());
        // Pausing and resuming brings the settings activity back to the front, as when the chooser
        // closes, so its resume handling runs.
        controller.pause().resume();
    }

    /** Runs the main looper (and whatever each check does) until done, for up to 5 s. */
    static void await(BooleanSupplier done) throws InterruptedException {
        // 100 rounds of 50 ms make the 5 s limit; the loop stops as soon as the check passes.
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++, Thread.sleep(50))
            ShadowLooper.idleMainLooper();
        // The check runs once more so that a timeout fails the test here.
        assertTrue(done.getAsBoolean());
    }

    /** What the game's settings button does: the bridge's openSettings(), then the activity it starts. */
    SettingsFragment open() {
        bridge.openSettings();
        // openSettings() starts SettingsActivity from the launcher; building it from that intent
        // gives it whatever the bridge put on the intent.
        controller = Robolectric.buildActivity(SettingsActivity.class, shadowOf(launcher).getNextStartedActivity()).setup();
        activity = controller.get();
        return shown();
    }

    SettingsFragment shown() {
        // Runs pending fragment transactions and queued main-looper work, so that the fragment in
        // settings_container is the one now showing after an open, a click or a back press.
        activity.getSupportFragmentManager().executePendingTransactions();
        ShadowLooper.idleMainLooper();
        return (SettingsFragment) activity.getSupportFragmentManager().findFragmentById(R.id.settings_container);
    }

    @Test
    public void opensFromTheBridgeOnTheRootScreen() throws Exception {
        launch();
        SettingsFragment root = open();
        // catgeneral exists only on the root screen, which the nested-screen test uses to tell the
        // screens apart.
        assertNotNull(root.findPreference("catgeneral"));
        assertEquals(activity.getString(R.string.preftitle), activity.getTitle().toString());
    }

    @Test
    public void nestedScreenOpensAndBackReturns() throws Exception {
        launch();
        SettingsFragment root = open();
        // Opens the nested stopwatch screen in the same activity and switches the title to it.
        root.findPreference("stopwatch").performClick();
        SettingsFragment nested = shown();
        assertNotNull(nested.findPreference("quicksw"));
        assertNull(nested.findPreference("catgeneral"));
        assertEquals("Stopwatch", activity.getTitle().toString());
        // Back pops the nested screen and restores the root title.
        activity.onBackPressed();
        assertNotNull(shown().findPreference("catgeneral"));
        assertEquals(activity.getString(R.string.preftitle), activity.getTitle().toString());
    }

    @Test
    public void changedPreferenceIsWrittenAndDrivesClockApp() throws Exception {
        launch();
        // The click stores shownotif as false.
        open().findPreference("shownotif").performClick();
        assertFalse(PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("shownotif", true));
        assertFalse(ClockApp.notificationOn);   // the fragment's listener
        // Raising the field again proves that loadSettings() reads the stored false back instead
        // of keeping the listener's value.
        ClockApp.notificationOn = true;
        bridge.loadSettings();            // the launcher reads it back
        assertFalse(ClockApp.notificationOn);
    }

    /** The lite build keeps the PRO jobs closed: the colour presets, the weather screen with its city chooser, quick start. */
    @Test
    public void liteProOnlyEntriesAreDisabled() throws Exception {
        launch();
        SettingsFragment root = open();
        String proOnly = activity.getString(R.string.str_onlypro);
        Preference weather = root.findPreference("wx_info");
        // The weather entry is disabled, and its title ends with the str_onlypro text.
        assertFalse(weather.isEnabled());
        assertTrue(weather.getTitle().toString().endsWith(proOnly));
        // The colour-highlight category is not added at all here.
        assertNull(root.findPreference("catColorHighlights"));
        root.findPreference("stopwatch").performClick();
        Preference quickStart = shown().findPreference("quicksw");
        assertFalse(quickStart.isEnabled());
        assertEquals(proOnly, quickStart.getSummary().toString());
    }

    @Test
    public void aPresetPickedColoursTheFace() throws Exception {
        launch(true);
        SettingsFragment root = open();
        // Laying out the list gives the preference rows views, so the preset buttons can be found
        // in the fragment's view.
        root.getListView().layout(0, 0, 480, 2000);
        root.getView().findViewById(R.id.bnCol2).performClick();
        // Button 2 selects preset 2. The game's normal colour then equals
        // DEFAULT_PRESET_COLORS[2], converted from its ARGB8888 int with libGDX's
        // Color.argb8888ToColor for the comparison.
        assertEquals(2, ClockApp.presetIndex);
        Color preset = new Color();
        Color.argb8888ToColor(preset, ClockApp.DEFAULT_PRESET_COLORS[2]);
        assertEquals(preset, ReflectionHelpers.getStaticField(ClockApp.class, "colorNormal"));
        // its revert dialog outlines the colour it has and the default it goes back to, each in its own
        ClockApp.presets[2] = 0xff102030;
        root.getView().findViewById(R.id.bnRevert).performClick();
        AlertDialog revert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(0xff102030, outline(revert.findViewById(R.id.bnRevertFrom)));
        assertEquals(ClockApp.DEFAULT_PRESET_COLORS[2], outline(revert.findViewById(R.id.bnRevertTo)));
        revert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    static int outline(View button) {
        // The outline colour is read from the background's constant state, which keeps the stroke
        // colours as a ColorStateList in mStrokeColors; its default colour is the one drawn.
        Object state = button.getBackground().getConstantState();
        return ((ColorStateList) ReflectionHelpers.getField(state, "mStrokeColors")).getDefaultColor();
    }

    @Test
    public void theWeatherScreenChecksTheChosenCityWithTheService() throws Exception {
        try (StandInServer server = new StandInServer()) {
            chooseCity(server, "Lisbon, PT");
            // Back returns to the root screen, whose wx_info summary shows the result of the city
            // check.
            activity.onBackPressed();
            Preference weather = shown().findPreference("wx_info");
            // The summary must start with the city and its bracketed coordinates, each followed by
            // a newline.
            await(() -> String.valueOf(weather.getSummary()).startsWith("Lisbon, PT\n(38.72, -9.13)\n"));
            // The summary ends with a space, the first value server.weather gives for the city,
            // and "C".
            assertTrue(weather.getSummary().toString().endsWith(" " + server.weather("Lisbon, PT")[0] + "C"));
        }
    }

    @Test
    public void theGameShowsTheWeatherOfTheCityChosenHere() throws Exception {
        try (StandInServer server = new StandInServer()) {
            chooseCity(server, "Lisbon, PT");
            await(() -> ClockApp.lastCityUpdate != 0);   // the weather screen's own check has answered
            launcherController.resume();                   // back on the clock
            AndroidGraphics graphics = (AndroidGraphics) launcher.getGraphics();
            // Each round draws one frame so render() can pick up the fetched weather. The loop
            // waits until celsiusText is a whole number of degrees, possibly negative, followed by
            // "C".
            await(() -> {
                GdxTestSupport.drawFrames(graphics, 1);
                return String.valueOf((Object) ReflectionHelpers.getField(launcher.getApplicationListener(), "celsiusText")).matches("-?\\d+C");
            });
            // The checks below compare index 0 with the temperature text and index 1 with the
            // humidity.
            int[] served = server.weather("Lisbon, PT");
            // the temperature text render() draws, and the humidity it draws as "NNrh" in the battery reading's place
            assertEquals(served[0] + "C", ReflectionHelpers.getField(launcher.getApplicationListener(), "celsiusText"));
            assertEquals(served[1], ClockApp.humidity);
        }
    }

    @Test
    public void manualOpens() throws Exception {
        launch();
        // The manual entry starts UserManualActivity, which is built from the started intent.
        open().findPreference("usermanual").performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        UserManualActivity manual = Robolectric.buildActivity(UserManualActivity.class, started).setup().get();
        // The manual's content is a ScrollView whose first child is the text view holding
        // usermanual_text in full.
        ScrollView scroll = (ScrollView) ((ViewGroup) manual.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(manual.getString(R.string.usermanual_text), ((TextView) scroll.getChildAt(0)).getText().toString());
    }
}
