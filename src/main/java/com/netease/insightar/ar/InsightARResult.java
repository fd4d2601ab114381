/*
 * Holds one AR frame's result: scene fields, a camera pose, camera parameters and a video buffer.
 * reset clears them in place, and copyTo fills an existing object.
 */
package com.netease.insightar.ar;

public class InsightARResult {
    public int sceneType; // ARScene type
    public int reason; // reason for scene state
    public int state; // scene state
    public double timestamp; // timestamp of this arframe

    public InsightARCameraPose camera = new InsightARCameraPose();
    public InsightARCameraParam param = new InsightARCameraParam();
    public InsightARCameraBuffer videoBuffer = new InsightARCameraBuffer();

    public void reset() {
        sceneType = 0;
        reason = 0;
        state = 0;
        timestamp = 0;
        camera.reset();
        // param.reset sets orientation to 3 rather than 0 and leaves the projection matrix as it
        // is.
        param.reset();
        videoBuffer.reset();
    }

    public void copyTo(InsightARResult dst) {
        if(dst != null) {
            dst.sceneType = sceneType;
            dst.reason = reason;
            dst.state = state;
            dst.timestamp = timestamp;

            camera.copyTo(dst.camera);
            param.copyTo(dst.param);
            // Pose and parameters are copied value by value into dst's own objects, but the buffer
            // is shared by reference, so both results end up holding the same buffer.
            dst.videoBuffer = videoBuffer;
        }
    }
}
