/*
 * Keeps the engine's render rects in one lock-guarded list whose order is the draw order, with the
 * two overlay rects living inside that same list. Callers get a snapshot of the list, so they can
 * iterate while messages add or remove rects; the rect objects themselves are shared, not copied.
 */
package com.netease.cc.newlive.render;

import android.graphics.Bitmap;

import com.netease.cc.newlive.RenderRect;
import com.netease.cc.newlive.utils.LogUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * The engine's list of render rects (messages 210-212) plus the logo and water mark overlays.
 * The capture draws them in list order.
 */
public class RenderRectMgr {
    private final List<RenderRect> rects = new ArrayList<>();
    private RenderRect logoRect = null;
    private RenderRect waterMarkRect = null;

    public synchronized void addRenderRect(RenderRect rect) {
        // Null rects and rects already in the list (by equals) are ignored, so each rect is drawn
        // once.
        if (rect != null && !rects.contains(rect)) {
            rects.add(rect);
        }
    }

    public synchronized void removeRenderRect(RenderRect rect) {
        rects.remove(rect);
    }

    /**
     * Matches on the rect's id, not on its list position; with no match nothing changes.
     */
    public synchronized void updateRenderRect(RenderRect rect, int index) {
        for (RenderRect item : rects) {
            if (item.getId() == index) {
                item.copy(rect);
                return;
            }
        }
    }

    public synchronized List<RenderRect> getRenderRects() {
        return new ArrayList<>(rects);
    }

    public synchronized void setLogo(Bitmap bitmap, int x, int y, int align) {
        logoRect = setOverlay(logoRect, bitmap, x, y, align);
    }

    public synchronized void setWaterMark(Bitmap bitmap, int x, int y, int align) {
        waterMarkRect = setOverlay(waterMarkRect, bitmap, x, y, align);
    }

    public synchronized RenderRect getWaterMark() {
        return waterMarkRect;
    }

    public synchronized RenderRect getLogo() {
        return logoRect;
    }

    private RenderRect setOverlay(RenderRect rect, Bitmap bitmap, int x, int y, int align) {
        // The first call creates the overlay with the maximum weight and appends it after the
        // rects already present; later calls only change its bitmap and position.
        if (rect == null) {
            rect = new RenderRect.Builder().withType(RenderRect.RECT_TYPE_BITMAP)
                                           .withWeight(RenderRect.WEIGHT_MAX)
                                           .build();
            rects.add(rect);
        }
        rect.setBitmap(bitmap, x, y, align);
        LogUtil.LOGI("RenderRectMgr", "overlay " + rect.getId() + " x=" + x + " y=" + y + " align=" + align);
        return rect;
    }
}
