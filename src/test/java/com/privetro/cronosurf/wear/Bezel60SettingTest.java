/*
 * Checks that Bezel60Setting's buttons and crown move CronosurfGLWatchFace.bezelAngle. Angle and
 * step are static and outlive the activity, so they are reset first. Traced: increment gives 6,
 * two decrements give -6, kept as 354, and the step button relabels to "0.5 M". Then a clockwise
 * crown unit adds 3 to give 357, and two opposite units subtract 3 each to give 351.
 */
package com.privetro.cronosurf.wear;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.InputDevice;
import android.view.MotionEvent;
import android.widget.Button;

import com.privetro.cronosurf.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class Bezel60SettingTest {

    /** A crown turn of the given scroll units (negative is clockwise). */
    private static MotionEvent crown(float units) {
        MotionEvent.PointerProperties properties = new MotionEvent.PointerProperties();
        MotionEvent.PointerCoords coords = new MotionEvent.PointerCoords();
        coords.setAxisValue(MotionEvent.AXIS_SCROLL, units);
        // The arguments are pointerCount 1, no meta or button state, precision 1, and source
        // SOURCE_ROTARY_ENCODER, so the activity reads the event as a crown turn.
        return MotionEvent.obtain(0, 0, MotionEvent.ACTION_SCROLL, 1, new MotionEvent.PointerProperties[]{properties},
                new MotionEvent.PointerCoords[]{coords}, 0, 0, 1f, 1f, 0, 0, InputDevice.SOURCE_ROTARY_ENCODER, 0);
    }

    @Test
    public void theButtonsAndTheCrownStepTheBezel() {
        CronosurfGLWatchFace.bezelAngle = 0;
        CronosurfGLWatchFace.bezelStepDeg = 6;
        Bezel60Setting bezel = Robolectric.buildActivity(Bezel60Setting.class).setup().get();

        bezel.findViewById(R.id.bnIncr).performClick();
        assertEquals(6, CronosurfGLWatchFace.bezelAngle);
        bezel.findViewById(R.id.bnDecr).performClick();
        bezel.findViewById(R.id.bnDecr).performClick();
        assertEquals(354, CronosurfGLWatchFace.bezelAngle);
        Button step = bezel.findViewById(R.id.bnStep);
        step.performClick();
        assertEquals("0.5 M", step.getText().toString());

        // True means the activity consumed the event.
        assertTrue(bezel.onGenericMotionEvent(crown(-1f)));
        assertEquals(357, CronosurfGLWatchFace.bezelAngle);
        bezel.onGenericMotionEvent(crown(1f));
        bezel.onGenericMotionEvent(crown(1f));
        assertEquals(351, CronosurfGLWatchFace.bezelAngle);
    }
}
