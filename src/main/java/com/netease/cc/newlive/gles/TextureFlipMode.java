/*
 * GlGeometry.createTextureCoords picks its base table from this; NORMAL takes the default table.
 */
package com.netease.cc.newlive.gles;

/**
 * Rotation applied to texture coordinates.
 */
public enum TextureFlipMode {
    NORMAL,
    ROTATION_90,
    ROTATION_180,
    ROTATION_270
}
