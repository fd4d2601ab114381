/*
 * Draws an external OES texture into the current framebuffer, cropping texture coordinates so the
 * input fills the output's aspect ratio without stretching. init() must run first with a current
 * GL context: it builds direct coordinate buffers and links the shader program. Each drawFrame()
 * passes the sizes to setSize(), which recomputes the crop only when one of the four sizes
 * changes. drawTexture() then binds the buffers, sets an identity transform and draws the quad.
 * release() deletes the program and drops the buffers, after which init() can run again.
 */
package com.netease.cc.newlive.render;

import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.opengl.Matrix;
import android.util.Log;

import com.netease.cc.newlive.gles.GlGeometry;
import com.netease.cc.newlive.gles.TextureFlipMode;
import com.netease.cc.newlive.gles.TextureLoader;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * Draws an external OES texture onto a quad as a triangle strip.
 * Vertex and texture coordinates correspond pairwise.
 */

public class OesTextureRender {
    private static final float[] vertexCoords = {-1.0f, -1.0f, 1.0f, -1.0f, -1.0f, 1.0f, 1.0f, 1.0f};
    private static final float[] textureCoords = {0.0f, 1.0f, 1.0f, 1.0f, 0.0f, 0.0f, 1.0f, 0.0f};

    /**
     * Positions pass through unchanged; texture coordinates are multiplied by textureTransform,
     * which drawTexture resets to identity before each draw.
     */
    private final String vertexShader = "attribute vec4 position;\n" +
            "attribute vec4 inputTextureCoordinate;\n" +
            "uniform mat4 textureTransform;\n" +
            "varying vec2 textureCoordinate;\n" +
            "void main()\n" +
            "{\n" +
            "    gl_Position = position;\n" +
            "\t   textureCoordinate = (textureTransform * inputTextureCoordinate).xy;\n" +
            "}";

    /**
     * The extension directive is required to declare and sample a samplerExternalOES.
     */
    private final String fragmentShader = "#extension GL_OES_EGL_image_external : require\n" +
            "varying highp vec2 textureCoordinate;\n" +
            "uniform samplerExternalOES inputImageTexture;\n" +
            "void main()\n" +
            "{\n" +
            "\tgl_FragColor = texture2D(inputImageTexture, textureCoordinate);\n" +
            "}";

    protected FloatBuffer vertexBuffer = null;
    protected FloatBuffer textureBuffer = null;
    private boolean initialized = false;

    protected int positionHandle;
    protected int texCoordHandle;
    private int transformHandle;

    private int programId = 0;

    private int inputWidth;
    private int inputHeight;
    private int outputWidth;
    private int outputHeight;

    private float transformMatrix[] = new float[16];

    /**
     * Crop coordinates computed by setSize and held until textureBuffer exists to receive them.
     */
    private float[] pendingTexCoords = null;
    private float[] scratchCoords = null;

    private static final int SCALE_ASPECT_FIT = 1;
    private static final int SCALE_ASPECT_FULL = 2;

    private int scaleType = SCALE_ASPECT_FIT;

    /**
     * Set by init and read by setSize to choose the base texture coordinates.
     */
    private boolean useInvertedTexture = false;

    /**
     * Returns early when all four sizes are unchanged, so calling this every frame costs little.
     * When any size is zero, the crop is skipped and the texture buffer keeps its previous
     * coordinates.
     */
    public void setSize(int inputWidth, int inputHeight, int outputWidth, int outputHeight) {
        if (this.inputWidth == inputWidth && this.inputHeight == inputHeight && this.outputWidth == outputWidth && this.outputHeight == outputHeight) {
            return;
        }

        this.inputWidth = inputWidth;
        this.inputHeight = inputHeight;
        this.outputWidth = outputWidth;
        this.outputHeight = outputHeight;

        float[] temp = GlGeometry.getTextureCoords(TextureFlipMode.NORMAL, false, useInvertedTexture);
        // update crop
        if (inputWidth != 0 && inputHeight != 0 && outputWidth != 0 && outputHeight != 0) {
            Log.i("OESTextureRender", "mInputWidth=" + inputWidth + " mInputHeight=" + inputHeight + " mOutputWidth=" + outputWidth + " mOutputHeight=" + outputHeight);

            // compute crop
            float wRato = (float) inputWidth / (float) inputHeight;
            // The larger of the input and output aspect ratios decides which axis gets trimmed.
            float tRato = (float) outputWidth / (float) outputHeight;

            float[] textureCrop = new float[8];
            // crop the texture to the output aspect ratio, centred
            if (scaleType == SCALE_ASPECT_FIT) {
                if (wRato > tRato) {
                    // skip width
                    float n = (1.0f - tRato / wRato) / 2.0f;
                    for (int i = 0; i < temp.length; i++) {
                        if (i % 2 == 0) {
                            // Even indices are s coordinates: a 0 becomes n and any other value
                            // becomes 1 - n, while t is copied.
                            textureCrop[i] = temp[i] == 0.0f ? n : 1.0f - n;
                        } else {
                            textureCrop[i] = temp[i];
                        }
                    }
                } else {
                    // The input is narrower than or equal to the output, so t is trimmed instead.
                    // Equal ratios give n = 0 and leave the coordinates at 0 and 1; a 720x1280
                    // input in a 1280x720 output gives n ≈ 0.342.
                    float n = (1.0f - wRato / tRato) / 2.0f;
                    for (int i = 0; i < temp.length; i++) {
                        if (i % 2 == 1) {
                            textureCrop[i] = temp[i] == 0.0f ? n : 1.0f - n;
                        } else {
                            textureCrop[i] = temp[i];
                        }
                    }
                }
            } else if (scaleType == SCALE_ASPECT_FULL) {
                // Uses the base coordinates unchanged, so the whole input is stretched over the
                // output.
                for (int i = 0; i < temp.length; i++) {
                    textureCrop[i] = temp[i];
                }
            }

            String tString = "texture:\n";
            for (int i = 0; i < textureCrop.length; i += 2) {
                tString += textureCrop[i] + " " + textureCrop[i + 1] + "\n";
            }

            pendingTexCoords = textureCrop;
            Log.i("OESTextureRender", tString);
        }

        // Uploads the pending coordinates only once init has created textureBuffer; until then
        // they wait in pendingTexCoords.
        if (pendingTexCoords != null && textureBuffer != null) {
            ((Buffer) textureBuffer).clear();
            ((Buffer) textureBuffer.put(pendingTexCoords)).position(0);
            pendingTexCoords = null;
        }
    }

    /**
     * Does nothing when already initialized; loadProgram needs a current GL context.
     */
    public void init(boolean useInvertedTexture) {
        if (initialized) {
            return;
        }

        // glVertexAttribPointer reads client memory only from direct, native-order buffers.
        vertexBuffer = ByteBuffer.allocateDirect(GlGeometry.vertexCoords.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        ((Buffer) vertexBuffer.put(GlGeometry.vertexCoords)).position(0);

        textureBuffer = ByteBuffer.allocateDirect(GlGeometry.textureCoords.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        ((Buffer) textureBuffer.put(GlGeometry.getTextureCoords(TextureFlipMode.NORMAL, false, useInvertedTexture))).position(0);
        this.useInvertedTexture = useInvertedTexture;
        // Zeroing the stored sizes means the next setSize with real sizes does not return early,
        // so the crop is recomputed into the new textureBuffer.
        this.inputWidth = this.inputHeight = this.outputWidth = this.outputHeight = 0;

        programId = TextureLoader.loadProgram(vertexShader, fragmentShader);
        positionHandle = GLES20.glGetAttribLocation(programId, "position");
        texCoordHandle = GLES20.glGetAttribLocation(programId, "inputTextureCoordinate");
        transformHandle = GLES20.glGetUniformLocation(programId, "textureTransform");

        initialized = true;
    }

    public void drawFrame(int textureId, int inputWidth, int inputHeight, int outputWidth, int outputHeight) {
        setSize(inputWidth, inputHeight, outputWidth, outputHeight);

        drawTexture(textureId, vertexBuffer, textureBuffer);
    }

    /**
     * Draws nothing when a buffer is missing or init has not run. A textureId of -1 skips binding
     * and uses whatever OES texture is already bound.
     */
    public void drawTexture(int textureId, FloatBuffer vertexBuffer, FloatBuffer textureBuffer) {
        if (vertexBuffer == null || textureBuffer == null) {
            return;
        }

        GLES20.glUseProgram(programId);

        if (!initialized) {
            return;
        }

        ((Buffer) this.vertexBuffer).position(0);
        GLES20.glVertexAttribPointer(positionHandle, 2, GLES20.GL_FLOAT, false, 0, vertexBuffer);
        GLES20.glEnableVertexAttribArray(positionHandle);

        ((Buffer) this.textureBuffer).position(0);
        GLES20.glVertexAttribPointer(texCoordHandle, 2, GLES20.GL_FLOAT, false, 0, textureBuffer);
        GLES20.glEnableVertexAttribArray(texCoordHandle);

        Matrix.setIdentityM(transformMatrix, 0);

        GLES20.glUniformMatrix4fv(transformHandle, 1, false, transformMatrix, 0);

        // The sampler uniform is never set, so it keeps its default of unit 0, which matches
        // GL_TEXTURE0 here.
        if (textureId != -1) {
            GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
            GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, textureId);
        }
        // Four vertices drawn as a triangle strip cover the quad with two triangles.
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        GLES20.glDisableVertexAttribArray(positionHandle);
        GLES20.glDisableVertexAttribArray(texCoordHandle);
        // Leaves the OES target unbound and the default framebuffer bound for whatever draws next.
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, 0);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
    }

    /**
     * Clears initialized so that init() can rebuild the program and buffers later.
     */
    public void release() {
        if (programId != 0) {
            GLES20.glDeleteProgram(programId);
        }
        programId = 0;

        if (textureBuffer != null) {
            ((Buffer) textureBuffer).clear();
            textureBuffer = null;
        }

        if (vertexBuffer != null) {
            ((Buffer) vertexBuffer).clear();
            vertexBuffer = null;
        }

        initialized = false;
    }

    public void destroy() {
         release();
    }
}
