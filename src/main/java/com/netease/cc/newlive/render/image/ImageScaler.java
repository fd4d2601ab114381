/*
 * Bitmap scaling helper; a non-positive target size also gives null, and scaling uses bilinear
 * filtering.
 */
package com.netease.cc.newlive.render.image;

import android.graphics.Bitmap;

public class ImageScaler {
    /**
     * Returns a copy scaled to width x height, or null for a null or recycled source.
     */
    public static Bitmap scale(Bitmap src, int width, int height) {
        if (src == null || src.isRecycled() || width <= 0 || height <= 0) {
            return null;
        }
        return Bitmap.createScaledBitmap(src, width, height, true);
    }
}
