package com.privetro.cronosurf.testing;

import android.os.SystemClock;
import android.service.wallpaper.WallpaperService;
import android.view.MotionEvent;

import com.badlogic.gdx.backends.android.AndroidGraphics;
import com.badlogic.gdx.backends.android.AndroidLiveWallpaperService;

import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Field;

/**
 * Plays the system's part for a libGDX live wallpaper under Robolectric: creates the service and one
 * engine, attaches the engine (a bare system-side record, so isPreview() answers false), creates its
 * surface (the wallpaper's create()), and passes touches to the engine as the system does.
 */
public final class WallpaperHost<T extends AndroidLiveWallpaperService> {
    public final T service;
    public final WallpaperService.Engine engine;
    public final AndroidGraphics graphics;

    public WallpaperHost(Class<T> serviceClass, int width, int height) throws Exception {
        service = Robolectric.buildService(serviceClass).create().get();
        engine = service.onCreateEngine();
        Field unsafe = sun.misc.Unsafe.class.getDeclaredField("theUnsafe");
        unsafe.setAccessible(true);
        Object attached = ((sun.misc.Unsafe) unsafe.get(null)).allocateInstance(Class.forName("android.service.wallpaper.WallpaperService$IWallpaperEngineWrapper"));
        ReflectionHelpers.setField(engine, "mIWallpaperEngine", attached);
        engine.onCreate(engine.getSurfaceHolder());
        engine.onSurfaceCreated(engine.getSurfaceHolder());
        graphics = (AndroidGraphics) service.getLiveWallpaper().getGraphics();
        GdxTestSupport.startSurface(graphics, width, height);
        GdxTestSupport.drawFrames(graphics, 1);
    }

    /** A tap at view pixel (x, y): down, a frame, up, a frame. */
    public void tap(float x, float y) {
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            long now = SystemClock.uptimeMillis();
            engine.onTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
            GdxTestSupport.drawFrames(graphics, 1);
        }
    }
}
