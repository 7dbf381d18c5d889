/*
 * Opens SettingsActivity and checks three things: which preference fragment it shows, how
 * SettingsActivity.nextSubPage picks a sub-page for a single start, and how a changed preference
 * or chosen city reaches the face through its static fields. The weather test points
 * CronosurfGLWatchFace.weatherHost at a local StandInServer. It then polls the main looper until
 * the fetched result appears in a summary.
 */
package com.privetro.cronosurf.wear;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.widget.AutoCompleteTextView;

import com.privetro.cronosurf.R;
import com.privetro.cronosurf.testing.StandInServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    /**
     * Holds the activity of the last open() call so a test can read the intents that activity
     * started.
     */
    private static SettingsActivity page;

    private static PreferenceFragment open() {
        page = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // The settings page is added as the fragment in android.R.id.content.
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
            // Sub-pages 1 to 5 map in order onto the five classes in pages; the index is offset by
            // one because 0 leaves the main page.
            SettingsActivity.nextSubPage = i + 1;
            assertEquals(pages[i], open().getClass());
        }
        // a later start from the watch face shows the main page again
        PreferenceFragment main = open();
        assertEquals(SettingsActivity.MainSettingsFragment.class, main.getClass());

        // The click reaches the face at once: moonPhase is already false and resetRequested is
        // raised before any looper run.
        main.findPreference("W_moonPh").performClick(main.getPreferenceScreen());
        assertFalse(CronosurfGLWatchFace.moonPhase);
        assertTrue(CronosurfGLWatchFace.resetRequested);
        // A second of looper time lets the face carry out the reset, which clears the flag and
        // keeps the new setting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(CronosurfGLWatchFace.resetRequested);
        assertFalse(CronosurfGLWatchFace.moonPhase);
    }

    @Test
    public void theProFaceShowsTheWeatherOfTheCityChosenOnItsWeatherPage() throws Exception {
        try (StandInServer server = new StandInServer()) {
            // Set before the service starts so the face's weather requests go to the local server.
            CronosurfGLWatchFace.weatherHost = server.url;
            Robolectric.setupService(CronosurfGLWatchFace.class);
            CronosurfGLWatchFace.canToggleParty = true;   // test-only: the PRO face, which has the weather
            SettingsActivity.nextSubPage = 3;
            PreferenceFragment weatherPage = open();
            ((ListPreference) weatherPage.findPreference("wx_showData")).setValue("1");
            weatherPage.findPreference("wx_city").performClick(weatherPage.getPreferenceScreen());
            // The city entry starts CityChooserActivity from page, and the chooser is built from
            // that intent.
            CityChooserActivity chooser = Robolectric.buildActivity(CityChooserActivity.class, shadowOf(page).getNextStartedActivity()).setup().get();
            AutoCompleteTextView city = chooser.findViewById(R.id.ac_city);
            city.setText("Lisbon, PT");
            // Choosing the first list entry with the typed text stores that city.
            city.getOnItemClickListener().onItemClick(null, null, 0, 0);
            // the main page fetches the weather of the new city and shows it in the weather entry's summary
            Preference weather = open().findPreference("nested_wx");
            // Polls up to 100 times at 50 ms, about 5 s, idling the main looper each round, until
            // the summary begins with the city name and its coordinates, each on its own line.
            for (int i = 0; i < 100 && !String.valueOf(weather.getSummary()).startsWith("Lisbon, PT\n(38.72, -9.13)\n"); i++, Thread.sleep(50))
                shadowOf(Looper.getMainLooper()).idle();
            assertTrue(weather.getSummary().toString().startsWith("Lisbon, PT\n(38.72, -9.13)\n"));
            // The summary must end with a space, the first value server.weather gives for the
            // city, and "C".
            assertTrue(weather.getSummary().toString().endsWith(" " + server.weather("Lisbon, PT")[0] + "C"));
        }
    }

    @Test
    public void theLiteFaceKeepsTheWeatherPageAndItsFetchClosed() {
        Robolectric.setupService(CronosurfGLWatchFace.class);
        PreferenceFragment main = open();
        Preference weather = main.findPreference("nested_wx");
        assertFalse(weather.isEnabled());
        assertEquals(main.getString(R.string.str_onlypro), weather.getSummary().toString());
        // A click on the disabled entry leaves nextSubPage at 0, so no sub-page gets selected.
        weather.performClick(main.getPreferenceScreen());
        assertEquals(0, SettingsActivity.nextSubPage);
    }
}
