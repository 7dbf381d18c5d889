package com.privetro.cronosurf.wear;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.AutoCompleteTextView;

import com.privetro.cronosurf.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CityChooserActivityTest {

    /** Picks the name from the list in a newly opened chooser; returns whether the chooser closed. */
    private static boolean pick(String name) {
        CityChooserActivity chooser = Robolectric.buildActivity(CityChooserActivity.class).setup().get();
        AutoCompleteTextView city = chooser.findViewById(R.id.ac_city);
        assertTrue(chooser.cities.length > 1); // R.raw.cities
        city.setText(name);
        city.getOnItemClickListener().onItemClick(null, null, 0, 0);
        return chooser.isFinishing();
    }

    @Test
    public void setsOrClearsTheCityAndRefusesTheOtherSlotsName() {
        CronosurfGLWatchFace.cityNames[0] = "";
        CronosurfGLWatchFace.cityNames[1] = "Berlin, DE";
        CronosurfGLWatchFace.cityIndex = 0;
        CronosurfGLWatchFace.locationUpdateTime = 5;
        CronosurfGLWatchFace.cityLatitudes[0] = 48;

        assertTrue(pick("Madrid, ES"));
        assertEquals("Madrid, ES", CronosurfGLWatchFace.cityNames[0]);
        assertEquals(0, CronosurfGLWatchFace.locationUpdateTime);
        assertEquals(99, CronosurfGLWatchFace.cityLatitudes[0], 0);

        pick("_clear");
        assertEquals("", CronosurfGLWatchFace.cityNames[0]);

        // the other slot's city is not stored twice: this slot stays empty and the other one becomes active
        CronosurfGLWatchFace.cityNames[0] = "Madrid, ES";
        pick("Berlin, DE");
        assertEquals("", CronosurfGLWatchFace.cityNames[0]);
        assertEquals(1, CronosurfGLWatchFace.cityIndex);
    }
}
