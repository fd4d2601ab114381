/*
 * Draws a texture through a TextureFilter and ShaderProgram, both created on the first render call
 * and freed by release or destroy, after which the next render creates them again.
 */
package com.netease.cc.newlive.render;

import java.nio.FloatBuffer;

public class FrameRenderer {

    private TextureFilter filter = null;
    private ShaderProgram shaderProgram = null;

    /**
     * The caller's coordinate buffers are passed straight through; the return value is always 0,
     * not a texture id.
     */
    public int render(int previousTexture, FloatBuffer fbTextureCords, FloatBuffer fbVertexCords) {
        if (filter == null) {
            filter = new TextureFilter();
        }
        if (shaderProgram == null) {
            shaderProgram = new ShaderProgram();
        }
        filter.draw(previousTexture, null, shaderProgram, fbTextureCords, fbVertexCords, false);

        return 0;
    }

    public void release() {
        if (shaderProgram != null) {
            shaderProgram.release();
            shaderProgram = null;
        }
        if (filter != null) {
            filter.release();
            filter = null;
        }
    }

    public void destroy() {
        release();
    }
}
