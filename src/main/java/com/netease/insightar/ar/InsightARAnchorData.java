/*
 * Plain holder; pose, center and extent are allocated up front, so they are never null unless
 * reassigned.
 */
package com.netease.insightar.ar;

/**
 * An anchor (a detected plane or a hit point), filled by the engine.
 */
public class InsightARAnchorData {
    public String id;
    public int type;
    /**
     * The anchor pose, in the same two forms as the camera pose.
     */
    public InsightARCameraPose pose = new InsightARCameraPose();
    /**
     * Plane center and extent (x, z) in meters.
     */
    public float[] center = new float[3];
    public float[] extent = new float[2];
}
