package com.privetro.cronosurf.android;

import com.badlogic.gdx.backends.android.AndroidApplication;

/**
 * The libGDX Android application activity that AndroidLauncher extends. AndroidLauncher needs nothing
 * beyond AndroidApplication: its handler, getContext(), initializeForView() and the Activity it is.
 */
public class PatchedAndroidApplication extends AndroidApplication {
}
