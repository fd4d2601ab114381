/*
 * Converts a Drawable to a Bitmap, reusing a BitmapDrawable's bitmap and otherwise rendering onto
 * a new ARGB_8888 canvas.
 */
package com.netease.cc.utils.bitmap;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

public class ImageUtil {
    /**
     * The drawable drawn into a bitmap of its intrinsic size (1x1 when it has none); null for
     * null.
     */
    public static Bitmap drawableToBitmap(Drawable drawable) {
        if (drawable == null) {
            return null;
        }
        // Returns the drawable's own bitmap, not a copy, so recycling it affects the drawable too.
        if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        // A drawable reporting -1 for no intrinsic size is drawn 1 px wide or high; setBounds also
        // changes the drawable's bounds for other users.
        int w = Math.max(drawable.getIntrinsicWidth(), 1);
        int h = Math.max(drawable.getIntrinsicHeight(), 1);
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, w, h);
        drawable.draw(canvas);
        return bitmap;
    }
}
