/*
 * Starts the Wear watch face and its settings the way the system and the watch face picker would,
 * printing what each shows. The service is created, its engine made visible, and two seconds of
 * main-looper time pass before the face's text lines are printed. If showing the face started an
 * activity, that activity is built and its toast text printed. Last, SettingsActivity is opened
 * with the CONFIG action and its preference tree printed.
 */
package com.privetro.cronosurf.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceGroup;
import android.service.wallpaper.WallpaperService;
import android.os.Looper;
import android.widget.TextView;

import com.privetro.cronosurf.R;
import com.privetro.cronosurf.wear.CronosurfGLWatchFace;
import com.privetro.cronosurf.wear.SettingsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/**
 * Starts the Wear part in its host: the system binds the watch face service and shows it, then opens
 * its settings from the watch face picker. Prints what the face and the screens show.
 * Run: mvn -B test -Dtest=WearStart
 */
@RunWith(RobolectricTestRunner.class)
public class WearStart {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        CronosurfGLWatchFace face = Robolectric.setupService(CronosurfGLWatchFace.class);
        WallpaperService.Engine engine = face.onCreateEngine();
        engine.onVisibilityChanged(true);
        // Advances the looper clock by two seconds, running every task due within that time,
        // including delayed ones.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        System.out.println("== Watch face (stand-in drawing)");
        for (String line : face.faceLines()) System.out.println("  " + line);

        // Null when nothing was started, so this section is skipped.
        Intent dialog = shadowOf(app).getNextStartedActivity();
        if (dialog != null) {
            System.out.println("== " + dialog.getComponent().getShortClassName());
            Activity shown = Robolectric.buildActivity(Class.forName(dialog.getComponent().getClassName())
                    .asSubclass(Activity.class), dialog).setup().get();
            // The cast assumes the shown activity's layout has tv_show_toast as a TextView.
            System.out.println("  " + ((TextView) shown.findViewById(R.id.tv_show_toast)).getText());
        }

        // setPackage keeps the action to this app; the intent is handed straight to buildActivity,
        // not resolved.
        Intent config = new Intent("com.privetro.cronosurf.wear.CONFIG").setPackage(app.getPackageName());
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, config).setup().get();
        // The framework fragment manager, not the support one; the page sits in the window's
        // content view.
        PreferenceFragment page = (PreferenceFragment) settings.getFragmentManager().findFragmentById(android.R.id.content);
        System.out.println("== Watch face settings");
        print(page.getPreferenceScreen(), "  ");
    }

    private static void print(PreferenceGroup group, String indent) {
        for (int i = 0; i < group.getPreferenceCount(); i++) {
            Preference p = group.getPreference(i);
            // Groups are printed as headers and never marked "(off)", whatever their enabled
            // state.
            boolean header = p instanceof PreferenceGroup;
            // Disabled leaves get "(off) "; empty summaries are dropped and line breaks in a
            // summary become spaces.
            System.out.println(indent + (p.isEnabled() || header ? "" : "(off) ") + p.getTitle()
                    + (p.getSummary() != null && p.getSummary().length() > 0 ? ": " + p.getSummary().toString().replace("\n", " ") : ""));
            if (header) print((PreferenceGroup) p, indent + "  ");
        }
    }
}
