// Stand-in for the live engine's EGL window surface (GPU, not available here): it keeps the last
// presentation time and counts swaps.
package com.netease.cc.newlive.egl;

import android.view.Surface;

public class EglSurface {
    private final EglCore core;
    private final Surface surface;
    private final boolean releaseSurface;
    private long presentationTime = 0;
    private int swapCount = 0;

    public EglSurface(EglCore core, Surface surface, boolean releaseSurface) {
        this.core = core;
        this.surface = surface;
        this.releaseSurface = releaseSurface;
    }

    public void makeCurrent() {
    }

    public void setPresentationTime(long nsecs) {
        presentationTime = nsecs;
    }

    public boolean swapBuffers() {
        swapCount++;
        return !core.isReleased();
    }
}
