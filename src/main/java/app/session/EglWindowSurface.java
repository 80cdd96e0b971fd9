/*
 * Wraps an Android Surface in an EGL14 window surface with an OpenGL ES 2 context and a recordable
 * 8-bit RGBA config. The constructor runs initialize, and if any step throws it calls release
 * before rethrowing, so a partly built display, context or surface and the Surface are freed.
 * After setup, callers stamp each frame with setPresentationTime and present it with swapBuffers.
 * release resets every field to its empty value, so a second call skips all teardown.
 */
package app.session;

import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;
import android.opengl.EGLExt;
import android.opengl.EGLSurface;
import android.view.Surface;

public final class EglWindowSurface {
    public EGLDisplay display;
    public EGLContext context;
    public EGLSurface eglSurface;
    public Surface surface;

    /**
     * Build a new EglWindowSurface around the given Android Surface.
     * @param surface The Android Surface to draw into
     */
    public EglWindowSurface(Surface surface) {
        // Start from the EGL no-object sentinels so release sees a consistent state if initialize
        // throws before assigning them.
        display = EGL14.EGL_NO_DISPLAY;
        context = EGL14.EGL_NO_CONTEXT;
        eglSurface = EGL14.EGL_NO_SURFACE;

        this.surface = surface;
        try {
            initialize();
        } catch (RuntimeException e) {
            release();
            throw e;
        }
    }

    public final void initialize() {
        EGLDisplay newDisplay = EGL14.eglGetDisplay(EGL14.EGL_DEFAULT_DISPLAY);
        display = newDisplay;
        if (newDisplay == EGL14.EGL_NO_DISPLAY) {
            throw new RuntimeException("unable to get EGL14 display");
        } else {
            int[] version = new int[2];
            // The one array receives the major version at index 0 and the minor version at index
            // 1.
            if (!EGL14.eglInitialize(newDisplay, version, 0, version, 1)) {
                throw new RuntimeException("unable to initialize EGL14");
            } else {
                // Key/value pairs ended by EGL_NONE; EGL_RECORDABLE_ANDROID asks for a config
                // whose surfaces can feed a video encoder.
                int[] configAttributes = {EGL14.EGL_RED_SIZE, 8, EGL14.EGL_GREEN_SIZE, 8, EGL14.EGL_BLUE_SIZE, 8, EGL14.EGL_ALPHA_SIZE, 8, EGL14.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT, EGLExt.EGL_RECORDABLE_ANDROID, EGL14.EGL_TRUE, EGL14.EGL_NONE};
                EGLConfig[] configs = new EGLConfig[1];
                // Requests at most one matching config, written to configs[0]; the count array is
                // discarded.
                if (!EGL14.eglChooseConfig(this.display, configAttributes, 0, configs, 0, 1, new int[1], 0)) {
                    throw new RuntimeException("unable to find a suitable EGLConfig");
                }
                // Client version 2 matches the ES2 renderable bit requested above; no context is
                // shared.
                context = EGL14.eglCreateContext(this.display, configs[0], EGL14.EGL_NO_CONTEXT, new int[]{EGL14.EGL_CONTEXT_CLIENT_VERSION, 2, EGL14.EGL_NONE}, 0);
                if (context == null || context == EGL14.EGL_NO_CONTEXT) {
                    throw new RuntimeException("null context");
                }
                EGLSurface windowSurface = EGL14.eglCreateWindowSurface(this.display, configs[0], this.surface, new int[]{EGL14.EGL_NONE}, 0);
                this.eglSurface = windowSurface;
                if (windowSurface == null || windowSurface == EGL14.EGL_NO_SURFACE) {
                    throw new RuntimeException("surface was null");
                }
            }
        }
    }

    /**
     * The timestamp is in nanoseconds and applies to the frame submitted by the next swapBuffers.
     */
    public final void setPresentationTime(long j) {
        EGLExt.eglPresentationTimeANDROID(display, eglSurface, j);
    }

    public final void release() {
        if (display != EGL14.EGL_NO_DISPLAY) {
            // Unbinds the current context and surface from this thread before destroying them.
            EGL14.eglMakeCurrent(display, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_CONTEXT);
            EGL14.eglDestroySurface(display, eglSurface);
            EGL14.eglDestroyContext(display, context);
            EGL14.eglReleaseThread();
            EGL14.eglTerminate(display);
        }
        if (null != surface) {
            surface.release();
        }
        // Back to sentinels and a null surface, so repeated calls do nothing more.
        display = EGL14.EGL_NO_DISPLAY;
        context = EGL14.EGL_NO_CONTEXT;
        eglSurface = EGL14.EGL_NO_SURFACE;
        surface = null;
    }

    public final void swapBuffers() {
        EGL14.eglSwapBuffers(display, eglSurface);
    }
}
