/*
 * Supplies a GLSurfaceView with an OpenGL ES 2 EGL configuration and context. chooseConfig asks
 * EGL for ES 2-renderable configs with at least 4 bits per colour channel. It then returns the
 * first one whose red, green, blue and alpha sizes exactly equal the fields, which the constructor
 * sets to 5, 6, 5 and 0, or null when none match. createContext builds a client-version-2 context
 * for the chosen config, and destroyContext releases it.
 */
package com.wellenix.weather.ui.citypicker;

import android.opengl.EGL14;
import android.opengl.GLSurfaceView;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;

final class EglChooser implements
        GLSurfaceView.EGLConfigChooser,
        GLSurfaceView.EGLContextFactory {
    /**
     * Exact channel sizes a config must report to be chosen; the attribute list only sets a lower
     * bound of 4.
     */
    private int redSize;
    private int greenSize;
    private int blueSize;
    private int alphaSize;

    public EglChooser() {
        this.redSize = 5;
        this.greenSize = 6;
        this.blueSize = 5;
        this.alphaSize = 0;
    }

    @Override
    public final EGLConfig chooseConfig(EGL10 egl, EGLDisplay display) {
        int[] configAttribs = {
            EGL10.EGL_RED_SIZE, 4,
            EGL10.EGL_GREEN_SIZE, 4,
            EGL10.EGL_BLUE_SIZE, 4,
            EGL10.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT,
            EGL10.EGL_NONE
        };

        final int[] numConfigs = new int[1];
        // First pass with a null array and size 0 only writes the number of matching configs into
        // numConfigs.
        egl.eglChooseConfig(display, configAttribs, null, 0, numConfigs);

        if (numConfigs[0] > 0) {
            EGLConfig[] configs = new EGLConfig[numConfigs[0]];

            // Second pass fills the array, sized from the count of the first pass.
            egl.eglChooseConfig(display, configAttribs, configs, numConfigs[0], numConfigs);

            // The count array is reused as the scratch buffer for attribute queries; the count is
            // not read again, so overwriting it does not change the loop over configs.
            final int[] value = numConfigs;

            for (EGLConfig config : configs) {
                // Each query must succeed and its value must match; the && chain stops at the
                // first failure or mismatch and moves on to the next config.
                if (egl.eglGetConfigAttrib(display, config, EGL10.EGL_RED_SIZE, value) && redSize == value[0]
                        && egl.eglGetConfigAttrib(display, config, EGL10.EGL_GREEN_SIZE, value) && greenSize == value[0]
                        && egl.eglGetConfigAttrib(display, config, EGL10.EGL_BLUE_SIZE, value) && blueSize == value[0]
                        && egl.eglGetConfigAttrib(display, config, EGL10.EGL_ALPHA_SIZE, value) && alphaSize == value[0]) {
                    return config;
                }
            }
        }
        // Reached when no config exists or none has exactly 5/6/5/0 bits.
        return null;
    }

    @Override
    public final EGLContext createContext(EGL10 egl, EGLDisplay display, EGLConfig config) {
        int[] contextAttribs = {
            EGL14.EGL_CONTEXT_CLIENT_VERSION, 2,
            EGL10.EGL_NONE
        };
        // No shared context is passed, so this context shares no objects with any other.
        return egl.eglCreateContext(display, config, EGL10.EGL_NO_CONTEXT, contextAttribs);
    }

    @Override
    public final void destroyContext(EGL10 egl, EGLDisplay display, EGLContext context) {
        egl.eglDestroyContext(display, context);
    }
}
