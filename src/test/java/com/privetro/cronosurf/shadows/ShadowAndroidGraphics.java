package com.privetro.cronosurf.shadows;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * AndroidGraphics.checkGL20() calls EGL10, whose natives Robolectric does not load (javax.* is never
 * instrumented), so the libGDX Android backend could not start under Robolectric. The device has GL 2.0.
 */
@Implements(className = "com.badlogic.gdx.backends.android.AndroidGraphics", isInAndroidSdk = false)
public class ShadowAndroidGraphics {
    @Implementation
    protected boolean checkGL20() {
        return true;
    }
}
