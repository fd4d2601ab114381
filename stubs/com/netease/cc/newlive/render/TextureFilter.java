// Stand-in for the live engine's GL texture filter (GPU drawing, not available here): it counts
// draws.
package com.netease.cc.newlive.render;

import java.nio.FloatBuffer;

public class TextureFilter {
    private int drawCount = 0;

    public void draw(int textureId, float[] matrix, ShaderProgram program, FloatBuffer texture, FloatBuffer vertex, boolean flip) {
        drawCount++;
    }

    public void draw(int textureId, float[] matrix, ShaderProgram program, FloatBuffer texture, FloatBuffer vertex) {
        draw(textureId, matrix, program, texture, vertex, false);
    }

    public void release() {
        drawCount = 0;
    }
}
