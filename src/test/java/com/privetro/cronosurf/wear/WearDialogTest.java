/*
 * Opens ShowToastDlg and WearDialog, the two small dialog activities the face starts, from the
 * intents queued on the application. It checks what each one shows and what its button or tap
 * changes. The colour reset goes through the face's periodic work: a raised resetColorRequested
 * makes the face start WearDialog within a second of looper time.
 */
package com.privetro.cronosurf.wear;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.privetro.cronosurf.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class WearDialogTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void theToastShowsItsMessageAndClosesOnATap() {
        CronosurfGLWatchFace.showToast(app, "Preset stored", true);
        // showToast starts ShowToastDlg from the application; building the dialog from that intent
        // carries the message in.
        ShowToastDlg toast = Robolectric.buildActivity(ShowToastDlg.class, shadowOf(app).getNextStartedActivity()).setup().get();
        assertEquals("Preset stored", ((TextView) toast.findViewById(R.id.tv_show_toast)).getText().toString());
        // A tap anywhere on the toast's layout closes it.
        toast.findViewById(R.id.cl_toast).performClick();
        assertTrue(toast.isFinishing());
    }

    @Test
    public void theColourResetDialogRestoresTheDefaultColourAndCloses() {
        CronosurfGLWatchFace face = Robolectric.setupService(CronosurfGLWatchFace.class);
        face.onCreateEngine().onVisibilityChanged(true);
        shadowOf(app).clearNextStartedActivities(); // the about screen of a fresh install
        CronosurfGLWatchFace.colorIndex = 2;
        CronosurfGLWatchFace.colors[2] = 0xFF123456;
        // Slot 2 is made the active colour and set away from its default, so the reset visibly
        // changes both the table and the paint.
        CronosurfGLWatchFace.resetColorRequested = true;
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        Intent request = shadowOf(app).getNextStartedActivity();
        WearDialog dialog = Robolectric.buildActivity(WearDialog.class, request).setup().get();
        assertEquals(app.getString(R.string.str_resetColor), ((TextView) dialog.findViewById(R.id.tv_show_toast)).getText().toString());
        // OK writes slot 2's default into the colour table and, because slot 2 is active, into
        // facePaint as well.
        dialog.findViewById(R.id.bnOk).performClick();
        assertEquals(CronosurfGLWatchFace.defaultColors[2], CronosurfGLWatchFace.colors[2]);
        assertEquals(CronosurfGLWatchFace.defaultColors[2], CronosurfGLWatchFace.facePaint.getColor());
        assertTrue(dialog.isFinishing());
    }
}
