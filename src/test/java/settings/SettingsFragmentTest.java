package settings;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.preference.Preference;
import androidx.preference.PreferenceManager;

import com.badlogic.gdx.backends.android.AndroidGraphics;
import com.privetro.cronosurf.R;
import com.privetro.cronosurf.android.AndroidLauncher;
import com.privetro.cronosurf.android.SettingsActivity;
import com.privetro.cronosurf.android.UserManualActivity;
import com.privetro.cronosurf.testing.GdxTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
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

    /** The lite build keeps the PRO jobs closed: the colour presets, the weather screen with its city chooser, quick start. */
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
    public void manualOpens() throws Exception {
        launch();
        open().findPreference("usermanual").performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        UserManualActivity manual = Robolectric.buildActivity(UserManualActivity.class, started).setup().get();
        ScrollView scroll = (ScrollView) ((ViewGroup) manual.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(manual.getString(R.string.usermanual_text), ((TextView) scroll.getChildAt(0)).getText().toString());
    }
}
