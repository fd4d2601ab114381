/*
 * Two static helpers: a side-by-side merge of two bitmaps and a pass-through to NativeUtil for the
 * bridge push URL.
 */
package com.netease.cc.newlive.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;

public class CCLiveUtils {

    /**
     * Draws first into the left half and second into the right half of a new width x height
     * bitmap. Returns null when either is missing or the size is empty.
     */
    public static Bitmap mergeBitmap(Bitmap first, Bitmap second, int width, int height) {
        if (first == null || second == null || width <= 0 || height <= 0) {
            return null;
        }
        Bitmap merged = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(merged);
        // Each source is stretched to fill its half, ignoring its aspect ratio; with an odd width
        // of 1281 the left half is 640 px and the right half 641 px.
        canvas.drawBitmap(first, null, new Rect(0, 0, width / 2, height), null);
        canvas.drawBitmap(second, null, new Rect(width / 2, 0, width, height), null);
        return merged;
    }

    public static String getRtmpBridgePushurl(Context context) {
        return NativeUtil.getRtmpBridgePushUrl();
    }
}
