package com.netease.insightar.ar;

public class InsightARCameraParam {
    /// <summary>
    /// Gets the video width.
    /// </summary>
    /// <value>The width.</value>
    public int width;
    /// <summary>
    /// Gets the video height.
    /// </summary>
    /// <value>The height.</value>
    public int height;
    /// <summary>
    /// Gets the camera field of view (vertical or horizontal).
    /// </summary>
    /// <value>The field of view.</value>
    public float[] fov = new float[2];
    /**
     * Holds two elements, like fov.
     */
    public float[] focalLength = new float[2];
    /**
     * Holds 16 floats, a 4x4 matrix. reset() does not touch it.
     */
    public float[] projectionMatrix = new float[16];

    public int orientation;

    public void reset() {
        width = 0;
        height = 0;
        fov[0] = 0;
        fov[1] = 0;
        focalLength[0] = 0;
        focalLength[1] = 0;
        // Orientation resets to 3, not 0.
        orientation = 3;
    }

    /**
     * Writes into dst's own arrays, so dst keeps its array objects. A null dst is ignored.
     */
    public void copyTo(InsightARCameraParam dst) {
        if(dst!= null) {
            dst.width = width;
            dst.height = height;
            dst.fov[0] = fov[0];
            dst.fov[1] = fov[1];
            dst.focalLength[0] = focalLength[0];
            dst.focalLength[1] = focalLength[1];
            System.arraycopy(projectionMatrix, 0, dst.projectionMatrix, 0, 16);
            dst.orientation = orientation;
        }
    }

    /**
     * Only width and height are reported.
     */
    @Override
    public String toString() {
        String info="";
        info+="width: "+width;
        info+=", height: "+height;
        return info;
    }
}
