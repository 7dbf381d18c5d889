package com.privetro.cronosurf.testing;

import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.badlogic.gdx.backends.android.AndroidGraphics;
import com.badlogic.gdx.graphics.GL20;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.nio.IntBuffer;

import javax.microedition.khronos.opengles.GL10;

/**
 * libGDX's Android backend under Robolectric. Its GL thread never gets a surface here, so a test plays
 * that thread: {@link #startSurface} does what onSurfaceCreated/onSurfaceChanged do (create() runs),
 * {@link #drawFrames} what each onDrawFrame does (queued input, then render()). GL calls go to a fake
 * that answers what SpriteBatch, ShaderProgram, Texture, FrameBuffer and BitmapFont ask; it draws nothing.
 * Touches and keys go through the game view as Android delivers them and reach the game on the next frame.
 * Never pause, stop or destroy the activity: AndroidGraphics then waits for the missing GL thread.
 * A live wallpaper has its AndroidGraphics once its engine's onSurfaceCreated(engine.getSurfaceHolder()) ran
 * (service.getLiveWallpaper().getGraphics()); its GL thread then dies on EGL, which is harmless here.
 */
public final class GdxTestSupport {

    private static final GlAnswers answers = new GlAnswers();
    public static final GL20 gl20 = (GL20) Proxy.newProxyInstance(GL20.class.getClassLoader(), new Class<?>[] {GL20.class}, answers);
    public static final GL10 gl10 = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[] {GL10.class}, answers);

    private GdxTestSupport() {
    }

    /** A surface of width x height: setupGL (onSurfaceCreated's part that needs no EGL), the fake as Gdx.gl, then onSurfaceChanged, which calls create() once and resize(). */
    public static void startSurface(AndroidGraphics graphics, int width, int height) throws Exception {
        Method setupGL = AndroidGraphics.class.getDeclaredMethod("setupGL", GL10.class);
        setupGL.setAccessible(true);
        setupGL.invoke(graphics, gl10);
        // setupGL makes its own AndroidGL20, whose GLES20 natives are no-ops here and answer 0 to every query
        graphics.setGL20(gl20);
        graphics.onSurfaceChanged(gl10, width, height);
    }

    public static void drawFrames(AndroidGraphics graphics, int frames) {
        for (int i = 0; i < frames; i++)
            graphics.onDrawFrame(gl10);
    }

    /** One touch event (MotionEvent.ACTION_DOWN, _MOVE or _UP) at view pixel (x, y), y down from the top. */
    public static void touch(AndroidGraphics graphics, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        graphics.getView().dispatchTouchEvent(event);
        event.recycle();
    }

    /** Down, a frame, up, a frame: the game has seen the whole tap when this returns. */
    public static void tap(AndroidGraphics graphics, float x, float y) {
        touch(graphics, MotionEvent.ACTION_DOWN, x, y);
        drawFrames(graphics, 1);
        touch(graphics, MotionEvent.ACTION_UP, x, y);
        drawFrames(graphics, 1);
    }

    /** A key press and release (KeyEvent.KEYCODE_...), then a frame. */
    public static void key(AndroidGraphics graphics, int keyCode) {
        View view = graphics.getView();
        view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
        drawFrames(graphics, 1);
    }

    /** The GL state queries libGDX makes, answered as a working GL ES 2.0 would; everything else does nothing. */
    private static final class GlAnswers implements InvocationHandler {
        private int lastName;

        @Override
        public synchronized Object invoke(Object proxy, Method method, Object[] args) {
            String name = method.getName();
            switch (name) {
            case "glGetString":
                return (Integer) args[0] == GL20.GL_VERSION ? "OpenGL ES 2.0 (test)" : "";
            case "glGetShaderiv":
            case "glGetProgramiv": {
                int pname = (Integer) args[1];
                ((IntBuffer) args[2]).put(0, pname == GL20.GL_COMPILE_STATUS || pname == GL20.GL_LINK_STATUS ? 1 : 0);
                return null;
            }
            case "glGetIntegerv":
                if (args[1] instanceof IntBuffer)
                    ((IntBuffer) args[1]).put(0, (Integer) args[0] == GL20.GL_MAX_TEXTURE_SIZE ? 4096 : 0);
                return null;
            case "glCheckFramebufferStatus":
                return GL20.GL_FRAMEBUFFER_COMPLETE;
            default:
            }
            // glGen*(n, IntBuffer) fill the buffer; glGen*(), glCreate*() and attribute/uniform locations get fresh names
            if (name.startsWith("glGen") && args != null && args.length == 2 && args[1] instanceof IntBuffer) {
                IntBuffer names = (IntBuffer) args[1];
                for (int i = 0; i < (Integer) args[0]; i++)
                    names.put(names.position() + i, ++lastName);
                return null;
            }
            Class<?> type = method.getReturnType();
            if (type == int.class)
                return name.startsWith("glGen") || name.startsWith("glCreate") || name.endsWith("Location") ? ++lastName : 0;
            if (type == boolean.class)
                return false;
            if (type == float.class)
                return 0f;
            if (type == String.class)
                return "";
            return null;
        }
    }
}
