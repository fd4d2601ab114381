// Stand-in for the live engine's EGL display/context wrapper (GPU, not available here).
package com.netease.cc.newlive.egl;

import android.opengl.EGLContext;

public class EglCore {
    private boolean released = false;

    public EglCore(EGLContext sharedContext, int flags) {
    }

    public boolean isReleased() {
        return released;
    }

    public void release() {
        released = true;
    }
}
