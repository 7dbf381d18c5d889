// Stand-in for the Wear OS system library's com.google.android.wearable.input.RotaryEncoderHelper,
// which no registry serves: it reads the crown's rotation from the platform's MotionEvent rotary
// source and scroll axis, and ViewConfiguration's scroll factor.
package com.google.android.wearable.input;

import android.content.Context;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import androidx.core.view.ViewConfigurationCompat;

public final class RotaryEncoderHelper {
    private RotaryEncoderHelper() { }

    public static boolean isFromRotaryEncoder(MotionEvent ev) {
        return ev.isFromSource(InputDevice.SOURCE_ROTARY_ENCODER);
    }

    /** Scroll units of this event; negative when the crown turns clockwise. */
    public static float getRotaryAxisValue(MotionEvent ev) {
        return ev.getAxisValue(MotionEvent.AXIS_SCROLL);
    }

    /** Pixels one scroll unit moves. */
    public static float getScaledScrollFactor(Context context) {
        return ViewConfigurationCompat.getScaledVerticalScrollFactor(ViewConfiguration.get(context), context);
    }
}
