// Stand-in for the live engine's GL texture and shader loader (GPU, not available here): it hands
// out texture and program ids without a GL context.
package com.netease.cc.newlive.gles;

import android.graphics.Bitmap;

public class TextureLoader {
    private static int nextId = 1;

    public static synchronized int loadTexture(Bitmap bitmap, int oldId, boolean recycle) {
        if (bitmap == null) {
            return oldId;
        }
        int id = oldId > 0 ? oldId : nextId++;
        if (recycle) {
            bitmap.recycle();
        }
        return id;
    }

    public static int loadTexture(Bitmap bitmap, int oldId) {
        return loadTexture(bitmap, oldId, false);
    }

    public static synchronized int loadProgram(String vertexShader, String fragmentShader) {
        return nextId++;
    }
}
