package com.privetro.cronosurf.wear;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.preference.Preference;
import android.preference.PreferenceFragment;

import com.privetro.cronosurf.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    private static PreferenceFragment open() {
        SettingsActivity page = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        return (PreferenceFragment) page.getFragmentManager().findFragmentById(android.R.id.content);
    }

    @Test
    public void eachPageOpensAndAChangedPreferenceReachesTheFace() {
        CronosurfGLWatchFace face = Robolectric.setupService(CronosurfGLWatchFace.class);
        face.onCreateEngine().onVisibilityChanged(true);
        Class<?>[] pages = {SettingsActivity.AppearanceSettingsFragment.class, SettingsActivity.SweepSettingsFragment.class,
                SettingsActivity.WeatherSettingsFragment.class, SettingsActivity.NightModeSettingsFragment.class,
                SettingsActivity.AdvancedSettingsFragment.class};
        for (int i = 0; i < pages.length; i++) {
            SettingsActivity.nextSubPage = i + 1;
            assertEquals(pages[i], open().getClass());
        }
        // a later start from the watch face shows the main page again
        PreferenceFragment main = open();
        assertEquals(SettingsActivity.MainSettingsFragment.class, main.getClass());

        main.findPreference("W_moonPh").performClick(main.getPreferenceScreen());
        assertFalse(CronosurfGLWatchFace.moonPhase);
        assertTrue(CronosurfGLWatchFace.resetRequested);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(CronosurfGLWatchFace.resetRequested);
        assertFalse(CronosurfGLWatchFace.moonPhase);
    }

    @Test
    public void theLiteFaceKeepsTheWeatherPageAndItsFetchClosed() {
        Robolectric.setupService(CronosurfGLWatchFace.class);
        PreferenceFragment main = open();
        Preference weather = main.findPreference("nested_wx");
        assertFalse(weather.isEnabled());
        assertEquals(main.getString(R.string.str_onlypro), weather.getSummary().toString());
        weather.performClick(main.getPreferenceScreen());
        assertEquals(0, SettingsActivity.nextSubPage);
    }
}
