/*
 * Plain holder of two fields with no behaviour; both start at zero.
 */
package com.netease.insightar.ar;

/**
 * Light estimate of the last camera image, filled by the engine.
 */
public class InsightARLightEstimate {
    /**
     * Mean brightness, 0 (dark) to 1 (bright).
     */
    public float ambientIntensity;
    public double timestamp;
}
