/*
 * Static float tables for drawing one full-screen quad, two floats per corner in strip order, plus
 * a builder for texture coordinates with rotation and mirroring. Vertex tables span clip space
 * from -1 to 1, and texture tables span 0 to 1. createTextureCoords picks a rotation table, clones
 * it, then flips per axis; getTextureCoords only forwards to it.
 */
package com.netease.cc.newlive.gles;

/**
 * Quad coordinate tables of the renderers and the encoder (triangle strip: bottom-left,
 * bottom-right, top-left, top-right).
 */
public class GlGeometry {
    public static final float[] DEFAULT_VERTEX_COORDS = {
            -1.0f, -1.0f,
            1.0f, -1.0f,
            -1.0f, 1.0f,
            1.0f, 1.0f,
    };

    public static final float[] DEFAULT_TEXTURE_COORDS = {
            0.0f, 0.0f,
            1.0f, 0.0f,
            0.0f, 1.0f,
            1.0f, 1.0f,
    };

    /**
     * VERTEX_DATA, TEXTURE_DATA, vertexCoords and textureCoords point to the same arrays as the
     * defaults, not to copies, so a write through one name shows through all of them.
     */
    public static final float[] VERTEX_DATA = DEFAULT_VERTEX_COORDS;
    public static final float[] TEXTURE_DATA = DEFAULT_TEXTURE_COORDS;

    public static final float[] vertexCoords = DEFAULT_VERTEX_COORDS;
    public static final float[] textureCoords = DEFAULT_TEXTURE_COORDS;

    // 编码器输入面的原点在左上角，纵向翻转
    public static final float[] encoderVertexCoords = {
            -1.0f, 1.0f,
            1.0f, 1.0f,
            -1.0f, -1.0f,
            1.0f, -1.0f,
    };

    private static final float[] ROTATED_90 = {1.0f, 0.0f, 1.0f, 1.0f, 0.0f, 0.0f, 0.0f, 1.0f};
    private static final float[] ROTATED_180 = {1.0f, 1.0f, 0.0f, 1.0f, 1.0f, 0.0f, 0.0f, 0.0f};
    private static final float[] ROTATED_270 = {0.0f, 1.0f, 0.0f, 0.0f, 1.0f, 1.0f, 1.0f, 0.0f};

    /**
     * Texture coordinates for the rotation, then mirrored horizontally and/or vertically.
     */
    public static float[] createTextureCoords(TextureFlipMode mode, boolean flipHorizontal, boolean flipVertical) {
        float[] base;
        switch (mode) {
            case ROTATION_90:
                base = ROTATED_90;
                break;
            case ROTATION_180:
                base = ROTATED_180;
                break;
            case ROTATION_270:
                base = ROTATED_270;
                break;
            default:
                base = DEFAULT_TEXTURE_COORDS;
                break;
        }
        // Cloned so the flips below never write into the shared static tables.
        float[] coords = base.clone();
        // Each flip mirrors a coordinate about 0.5: with no rotation and flipHorizontal, corner
        // (0,0) becomes (1,0) and (1,0) becomes (0,0).
        for (int i = 0; i < coords.length; i += 2) {
            if (flipHorizontal) {
                coords[i] = 1.0f - coords[i];
            }
            if (flipVertical) {
                coords[i + 1] = 1.0f - coords[i + 1];
            }
        }
        return coords;
    }

    public static float[] getTextureCoords(TextureFlipMode mode, boolean flipHorizontal, boolean flipVertical) {
        return createTextureCoords(mode, flipHorizontal, flipVertical);
    }
}
