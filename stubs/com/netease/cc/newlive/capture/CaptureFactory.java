// Stand-in for the live engine's capture factory (screen/camera capture through MediaProjection,
// VirtualDisplay and GL; not part of this project): it builds the stand-in ScreenCapture.
package com.netease.cc.newlive.capture;

import android.view.SurfaceView;

import com.netease.cc.newlive.ccliveengine.InnerCCEngineListener;
import com.netease.cc.newlive.ccliveengine.LiveItem;
import com.netease.cc.newlive.render.RenderRectMgr;

public class CaptureFactory {
    public static ICapture create(SurfaceView view, LiveItem liveItem, ICapture.CaptureCallback callback,
                                  RenderRectMgr renderRectMgr, InnerCCEngineListener listener) {
        return new ScreenCapture(liveItem, callback, renderRectMgr, listener);
    }
}
