// Stand-in for the live engine's screen capture (MediaProjection -> VirtualDisplay -> OES texture
// -> GL; not part of this project). It keeps the capture switches (401 privacy mode, 402 privacy
// bitmap, 403 capture on/off), the render rects (210-212), and draws frames on request: the
// privacy bitmap while private or paused, else a plain grey screen, with the overlays on top.
package com.netease.cc.newlive.capture;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Message;

import com.netease.cc.newlive.RenderRect;
import com.netease.cc.newlive.ccliveengine.InnerCCEngineListener;
import com.netease.cc.newlive.ccliveengine.LiveItem;
import com.netease.cc.newlive.cover.CoverPublisher;
import com.netease.cc.newlive.render.RenderRectMgr;
import com.netease.cc.newlive.utils.LogUtil;

public class ScreenCapture implements ICapture, CoverPublisher.FrameSource {
    private final LiveItem liveItem;
    private final CaptureCallback callback;
    private final RenderRectMgr renderRectMgr;
    private final InnerCCEngineListener listener;
    private boolean running = false;
    private boolean privacy = false;
    private boolean captureEnabled = true;
    private Bitmap privacyBitmap = null;
    private Rect captureRect = null;

    public ScreenCapture(LiveItem liveItem, CaptureCallback callback, RenderRectMgr renderRectMgr, InnerCCEngineListener listener) {
        this.liveItem = liveItem;
        this.callback = callback;
        this.renderRectMgr = renderRectMgr;
        this.listener = listener;
    }

    @Override
    public void init() {
        running = true;
        if (listener.getPictureProcessor() != null) {
            listener.getPictureProcessor().setFrameSource(this);
        }
    }

    @Override
    public void resume() {
        running = true;
        listener.onStreamStateChanged(captureEnabled ? 1 : 0);
    }

    @Override
    public void pause() {
        running = false;
        listener.onStreamStateChanged(0);
    }

    @Override
    public void release() {
        running = false;
    }

    @Override
    public void setCaptureRect(Rect rect) {
        captureRect = rect;
    }

    @Override
    public void updateOrientation() {
        LogUtil.LOGI("ScreenCapture", "orientation " + liveItem.liveConfig.getOrientation());
    }

    @Override
    public int[] getPreviewSize() {
        return new int[]{liveItem.frameWidth, liveItem.frameHeight};
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 401:
                privacy = (Boolean) msg.obj;
                break;
            case 402:
                privacyBitmap = (Bitmap) msg.obj;
                break;
            case 403:
                captureEnabled = (Boolean) msg.obj;
                listener.onStreamStateChanged(captureEnabled ? 1 : 0);
                break;
            case 210:
                renderRectMgr.addRenderRect((RenderRect) msg.obj);
                break;
            case 211:
                renderRectMgr.removeRenderRect((RenderRect) msg.obj);
                break;
            case 212:
                renderRectMgr.updateRenderRect((RenderRect) msg.obj, msg.arg1);
                break;
            default:
                break;
        }
    }

    public boolean isShowingPrivacy() {
        return privacy || !captureEnabled;
    }

    @Override
    public Bitmap grabFrame() {
        int w = liveItem.videoWidth > 0 ? liveItem.videoWidth : 360;
        int h = liveItem.videoHeight > 0 ? liveItem.videoHeight : 640;
        Bitmap frame = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(frame);
        if (isShowingPrivacy() && privacyBitmap != null && !privacyBitmap.isRecycled()) {
            canvas.drawBitmap(privacyBitmap, null, new Rect(0, 0, w, h), null);
        } else {
            canvas.drawColor(running ? Color.DKGRAY : Color.GRAY);
        }
        RenderRect mark = renderRectMgr.getWaterMark();
        if (mark != null && mark.mBmpInfo != null && mark.mBmpInfo.bmp != null && !mark.mBmpInfo.bmp.isRecycled()) {
            canvas.drawBitmap(mark.mBmpInfo.bmp, mark.mBmpInfo.x, mark.mBmpInfo.y, null);
        }
        return frame;
    }
}
