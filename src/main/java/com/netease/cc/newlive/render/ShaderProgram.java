/*
 * Wraps a pass-through GL program that samples a 2D texture at the given coordinates. Each
 * instance keeps its own copy of vertex and texture coordinates, starting from the static
 * defaults. The program is compiled and linked on the first use(), from getVertexShader() and
 * getFragmentShader(). use() binds the program and points both attributes at the caller's buffers;
 * for a null buffer it uses a cached direct buffer filled from the stored coordinates instead.
 * Drawing is left to the caller, and release() deletes the program, so the next use() links it
 * again.
 */
package com.netease.cc.newlive.render;

import android.opengl.GLES20;
import android.util.Log;

import com.netease.cc.newlive.utils.LogUtil;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;

public class ShaderProgram {
    public static float[] vertexCoords = new float[]{
            -1.0f, -1.0f,
            1.0f, -1.0f,
            -1.0f, 1.0f,
            1.0f, 1.0f,
    };

    /**
     * Pairs one to one with vertexCoords, so the bottom-left vertex samples (0,0).
     */
    public static float[] textureCoords = new float[]{
            0.0f, 0.0f,
            1.0f, 0.0f,
            0.0f, 1.0f,
            1.0f, 1.0f,
    };

    /**
     * Same corners with t swapped between 0 and 1, which gives a vertically flipped image.
     */
    public static float[] flippedTextureCoords = new float[]{
            0.0f, 1.0f,
            1.0f, 1.0f,
            0.0f, 0.0f,
            1.0f, 0.0f,
    };

    /**
     * Attribute locations found by linkProgram and fed by use().
     */
    protected int positionLocation;
    protected int texCoordLocation;

    private final String vertexShader =
                    " attribute vec4 vertexPosition;\n"
                    + " attribute vec2 vertexTextureCord;\n"
                    + " varying vec2 textureCord;\n"
                    + " void main()\n"
                    + " {\n"
                    + "     gl_Position = vertexPosition;\n"
                    + "     textureCord = vertexTextureCord;\n"
                    + " }\n";
    private final String fragmentShader =
                      " precision mediump float;\n"
                    + " uniform sampler2D sampleTexture;\n"
                    + " varying vec2 textureCord;\n"
                    + " void main()\n"
                    + " {\n"
                    + "     gl_FragColor = texture2D(sampleTexture, textureCord);\n"
                    + " }\n";
    private FloatBuffer vertexBuffer = null;
    private FloatBuffer textureBuffer = null;

    protected int samplerLocation;

    private float[] vertexData;
    private float[] textureData;

    /**
     * Copies the static defaults, so changing an instance's coordinates leaves the statics and
     * other instances alone; programId 0 marks the program as not yet linked.
     */
    public ShaderProgram() {
        this.vertexData = new float[8];
        for (int i = 0; i < 8; i++) {
            this.vertexData[i] = vertexCoords[i];
        }
        this.textureData = new float[8];
        for (int i = 0; i < 8; i++) {
            this.textureData[i] = textureCoords[i];
        }
        programId = 0;
    }

    protected int programId;

    public void release() {
        if (programId != 0) {
            GLES20.glDeleteProgram(programId);
        }
        programId = 0;
    }

    /**
     * Premultiplied-alpha blending: the source is added over the destination scaled by 1 minus
     * source alpha. GL_BLEND stays enabled after this call.
     */
    public void enableBlend() {
        GLES20.glEnable(GLES20.GL_BLEND);
        GLES20.glBlendFunc(GLES20.GL_ONE, GLES20.GL_ONE_MINUS_SRC_ALPHA);
    }

    /**
     * Returns the internal array, not a copy; edits to it take effect on the next use() that
     * passes a null vertex buffer.
     */
    public float[] getVertexCoords() {
        return this.vertexData;
    }

    /**
     * Copies the values in, reallocating only when the length changes, so the caller's array is
     * not kept.
     */
    public void setVertexCoords(float coords[]) {
        if (vertexData == null || vertexData.length != coords.length) {
            vertexData = new float[coords.length];
        }

        System.arraycopy(coords, 0, vertexData, 0, coords.length);
    }

    public float[] getTextureCoords() {
        return this.textureData;
    }

    public void setTextureCoords(float coords[]) {
        if (textureData == null || textureData.length != coords.length) {
            textureData = new float[coords.length];
        }
        System.arraycopy(coords, 0, textureData, 0, coords.length);
    }

    /**
     * The stride 2 * 4 means two four-byte floats per vertex. Both attribute arrays are still
     * enabled when this method returns.
     */
    public void use(FloatBuffer fbVertex, FloatBuffer fbTexture) {
        if (programId == 0) {
            linkProgram(getVertexShader(), getFragmentShader());
        }

        GLES20.glUseProgram(programId);

        if (fbVertex == null) {
            fbVertex = createVertexBuffer(getVertexCoords());
        }
        GLES20.glVertexAttribPointer(positionLocation, 2, GLES20.GL_FLOAT, false, 2 * 4, fbVertex);
        GLES20.glEnableVertexAttribArray(positionLocation);

        if (fbTexture == null) {
            fbTexture = createTextureBuffer(getTextureCoords());
        }
        GLES20.glVertexAttribPointer(texCoordLocation, 2, GLES20.GL_FLOAT, false, 2 * 4, fbTexture);
        GLES20.glEnableVertexAttribArray(texCoordLocation);
    }

    /**
     * Link status is only logged; the locations are then cached for use().
     */
    private void linkProgram(String vertexShader, String fragmentShader) {
        int vertexShaderHandle = compileShader(GLES20.GL_VERTEX_SHADER, vertexShader);
        int fragmentShaderHandle = compileShader(GLES20.GL_FRAGMENT_SHADER, fragmentShader);
        programId = GLES20.glCreateProgram();

        if (programId != 0) {
            GLES20.glAttachShader(programId, vertexShaderHandle);
            GLES20.glAttachShader(programId, fragmentShaderHandle);

            GLES20.glLinkProgram(programId);

            IntBuffer linkStatus = IntBuffer.allocate(1);
            GLES20.glGetProgramiv(programId, GLES20.GL_LINK_STATUS, linkStatus);

            Log.i("CCVideo", "Link" + linkStatus.array()[0]);
        }

        positionLocation = GLES20.glGetAttribLocation(programId, "vertexPosition");
        texCoordLocation = GLES20.glGetAttribLocation(programId, "vertexTextureCord");

        samplerLocation = GLES20.glGetUniformLocation(programId, "sampleTexture");
    }

    /**
     * Returns the shader handle, or 0 when glCreateShader fails.
     */
    private int compileShader(int shaderType, String shaderSource) {
        int shaderHandle = GLES20.glCreateShader(shaderType);
        if (shaderHandle != 0) {
            GLES20.glShaderSource(shaderHandle, shaderSource);

            GLES20.glCompileShader(shaderHandle);
            int[] compileStatus = new int[1];
            GLES20.glGetShaderiv(shaderHandle, GLES20.GL_COMPILE_STATUS, compileStatus, 0);
        }
        return shaderHandle;
    }

    /**
     * Reuses the cached buffer when its capacity equals the array length and otherwise allocates a
     * new direct, native-order one; the buffer is refilled and rewound to position 0 for GL.
     */
    private FloatBuffer createVertexBuffer(float vertexArrary[]) {
        if (vertexBuffer == null || vertexBuffer.capacity() != vertexArrary.length) {
            vertexBuffer = ByteBuffer.allocateDirect(vertexArrary.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
            LogUtil.LOGI("mFbVertex " + vertexBuffer.toString());
        }

        ((Buffer) vertexBuffer).clear();
        ((Buffer) vertexBuffer.put(vertexArrary)).position(0);

        return vertexBuffer;
    }

    /**
     * Same reuse rule as createVertexBuffer, applied to texture coordinates.
     */
    private FloatBuffer createTextureBuffer(float textureArray[]) {
        if (textureBuffer == null || textureBuffer.capacity() != textureArray.length) {
            textureBuffer = ByteBuffer.allocateDirect(textureArray.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
            LogUtil.LOGI("mFbTexture " + textureBuffer.toString());
        }

        ((Buffer) textureBuffer).clear();
        ((Buffer) textureBuffer.put(textureArray)).position(0);

        return textureBuffer;
    }

    /**
     * A replacement source must keep the names vertexPosition, vertexTextureCord and
     * sampleTexture, because linkProgram looks them up.
     */
    public String getVertexShader() {
        return " attribute vec4 vertexPosition;\n"
                + " attribute vec2 vertexTextureCord;\n"
                + " varying vec2 textureCord;\n"
                + " void main()\n"
                + " {\n"
                + "     gl_Position = vertexPosition;\n"
                + "     textureCord = vertexTextureCord;\n"
                + " }\n";
    }

    public String getFragmentShader() {
        return " precision mediump float;\n"
                + " uniform sampler2D sampleTexture;\n"
                + " varying vec2 textureCord;\n"
                + " void main()\n"
                + " {\n"
                + "     gl_FragColor = texture2D(sampleTexture, textureCord);\n"
                + " }\n";
    }
}
