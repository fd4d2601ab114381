/*
 * Plain holder reused between frames; reset zeroes every field, so both texture handles read as
 * none and the old size is gone.
 */
package com.netease.insightar.ar;

/**
 * Video texture handles of the camera image, filled by the engine in iarUpdateBackgroundTexture.
 */
public class InsightARCameraBuffer {
    /**
     * Two handles: the Y plane and the interleaved UV plane. 0 means no texture.
     */
    public int[] textureHandles = new int[2];
    public int width;
    public int height;
    public int pixelFormat;
    public double timestamp;

    public void reset() {
        textureHandles[0] = 0;
        textureHandles[1] = 0;
        width = 0;
        height = 0;
        pixelFormat = 0;
        timestamp = 0;
    }
}
