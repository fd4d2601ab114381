package com.netease.insightar.ar;

/**
 * Holds the same pose in two forms, opengl and u3d. Each quaternion is stored x, y, z, w.
 */
public class InsightARCameraPose {
    /// <summary>
    /// Gets the camera pose: x,y,z,w quaternion. right handed coordinate
    /// </summary>
    /// <value>The quaternion.</value>
    public float[] quaternion_opengl = new float[4];
    /// <summary>
    /// Gets the camera pose center: xyz in meter
    /// </summary>
    /// <value>The center.</value>
    public float[] center_opengl = new float[3];

    public float[] quaternion_u3d= new float[4];
    public float[] center_u3d= new float[3];

    /**
     * Resets to the identity rotation (x, y, z = 0, w = 1 at index 3) with both centers at the
     * origin.
     */
    public void reset() {
        for(int i=0;i<3;i++){
            quaternion_opengl[i] = 0;
            quaternion_u3d[i] = 0;
            center_opengl[i] = 0;
            center_u3d[i] = 0;
        }
        quaternion_opengl[3] = 1;
        quaternion_u3d[3] = 1;
    }

    /**
     * Copies element by element into dst's arrays. The loop covers the three shared indices of all
     * four arrays, and index 3 of each quaternion is copied after it. A null dst is ignored.
     */
    public void copyTo(InsightARCameraPose dst) {
        if(dst!= null) {
            for(int i=0;i<3;i++){
                dst.quaternion_opengl[i] = quaternion_opengl[i];
                dst.quaternion_u3d[i] = quaternion_u3d[i];
                dst.center_opengl[i] = center_opengl[i];
                dst.center_u3d[i] = center_u3d[i];
            }
            dst.quaternion_opengl[3] = quaternion_opengl[3];
            dst.quaternion_u3d[3] = quaternion_u3d[3];
        }
    }

}
