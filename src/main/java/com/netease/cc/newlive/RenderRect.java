/*
 * Describes one textured quad drawn into the preview output, the stream output or both. It keeps
 * the quad's placement as normalized bounds in -1..1, the source (input) size and the video area
 * size, and turns them into vertex and texture coordinate arrays. Setters such as setVideoSize,
 * setInputSize and setScaleMode call updateRenderRect, which derives the output pixel size, then
 * the vertices (fit mode shrinks the quad), then the texture coordinates (fill mode crops the
 * texture). The arrays wait until updateFB, which needs a current GL context, copies them into
 * direct FloatBuffers and uploads any pending bitmap as a texture. Instances come from Builder,
 * which takes a sequential id.
 */
package com.netease.cc.newlive;

import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.util.Log;

import com.netease.cc.newlive.gles.GlGeometry;
import com.netease.cc.newlive.gles.TextureFlipMode;
import com.netease.cc.newlive.gles.TextureLoader;
import com.netease.cc.newlive.utils.LogUtil;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.Locale;

/**
 * 渲染RECT
 * <p/>
 */
public class RenderRect {

    /**
     * rect作用,若支持多种,可以用 | 连接
     */
    public static final int RENDER_TYPE_PREVIEW = 1;
    /**
     * Bit flags, so RENDER_TYPE_ALL (value 3) tests true against either single flag.
     */
    public static final int RENDER_TYPE_STREAM = 1 << 1;
    public static final int RENDER_TYPE_ALL = RENDER_TYPE_PREVIEW | RENDER_TYPE_STREAM;

    /**
     * rect 类型定义
     */
    public static final int RECT_TYPE_MAIN = 1;
    public static final int RECT_TYPE_RTMP_BRIDGE = 2;
    public static final int RECT_TYPE_BITMAP = 3;

    /**
     * 最大weight
     */
    public static final int WEIGHT_MAX = 1000;

    /**
     *缩放模式
     */
    public static final int ASPECT_TO_FILL = 1;
    /**
     * Bit values as well; updateVertexArr and updateTextureArr compare scaleMode for equality, and
     * any value other than ASPECT_TO_FIT takes the stretch-to-rect vertex branch.
     */
    public static final int ASPECT_TO_FIT = 1 << 1;

    // id生成算法 1.2.3...
    private static int nextId = 1;

    /**
     * rect标志
     */
    private int id = 0;

    /**
     * rect类型标志
     */
    private int type = 0;

    /**
     * rect权重 值小的优先绘制 在最底层
     */
    private int weight = 0;

    /**
     * rect作用 预览效果或者rtmp推流效果
     */
    private int renderType = RENDER_TYPE_PREVIEW;

    /* 是否启用*/
    private boolean enable = true;

    /**
     * 输入图片宽度
     */
    private int inputWidth = 0;

    /**
     * 输入图片高度
     */
    private int inputHeight = 0;

    /**
     * 最终显示的宽度
     */
    private int outputWidth = 0;

    /**
     * 最中显示的高度
     */
    private int outputHeight = 0;

    /**
     * RECT顶点坐标系数
     * VertexReference Left: {@link #foutLeft} Top: {@link #foutTop} Right: {@link #foutRight}  Bottom: {@link #fOutBottom}
     *    -1      top    1
     *     *-------------*
     *     |             |
     * left|             |right
     *     |             |
     *     *-------------*
     *     |   bottom    |
     *     -1          1
     */
    private float foutLeft = -1F, foutRight = 1F, foutTop = 1F, fOutBottom = -1F;

    /**
     * 视频显示区域宽
     */
    private int videoWidth = 0;

    /**
     * 视频显示区域高
     */
    private int videoHeight = 0;

    /**
     * 纹理id
     */
    private int textureId = -1;

    /**
     * Direct native-order buffers handed to the renderer; they are created lazily in updateFB and
     * then reused, being cleared and refilled rather than reallocated.
     */
    private FloatBuffer fbVertex = null;
    private FloatBuffer fbTexture = null;

    /**
     * Unit-quad coordinates that updateVertexArr scales into the rect bounds; setBaseVertexArr
     * replaces them and recomputes.
     */
    private float[] baseVertexArr = GlGeometry.DEFAULT_VERTEX_COORDS;

    /**
     * Texture coordinates expected to be 0 or 1 per component, since updateTextureArr maps 0 to
     * the crop margin and any other value to 1 minus the margin.
     */
    private float[] baseTextureArr = GlGeometry.DEFAULT_TEXTURE_COORDS;

    /**
     * Pending arrays: non-null means new coordinates are waiting for updateFB, which uploads them
     * and sets them back to null.
     */
    private float[] vertexArr = null;

    private float[] textureArr = null;

    private int scaleMode = ASPECT_TO_FILL;

    /**
     * Zero or less disables zoom; a positive value enlarges every vertex in applyZoomScale.
     */
    private float zoomScale = 0.0f;

    /**
     * 图片
     */
    private Bitmap bitmap = null;

    /**
     * Pending overlay bitmap set through setBitmap; its update flag tells updateFB to run
     * prepareBitmap.
     */
    public BmpInfo mBmpInfo = null;

    /**
     * 深拷贝当前RECT
     * <p>
     * 拷贝weight,左右上下坐标,图片,更新顶点
     *
     * @param rect 拷贝的目标
     */
    public void copy(RenderRect rect) {
        if (rect == null) {
            return;
        }

        //类型不同 不能拷贝
        if (type != rect.type) {
            // Copying only between rects of the same type keeps main and bridge rects from taking
            // on a bitmap rect's size and id.
            return;
        }

        weight = rect.weight;

        // Main and RTMP bridge rects keep their own input size and id; only other types take the
        // source's input size and id.
        if (type != RECT_TYPE_RTMP_BRIDGE) {
            if (type != RECT_TYPE_MAIN) {
                //不是预览 copy inputWidth,inputHeight
                inputWidth = rect.inputWidth;
                inputHeight = rect.inputHeight;

                id = rect.id;
            }
        }

        enable = rect.enable;
        foutLeft = rect.foutLeft;
        foutRight = rect.foutRight;
        // For a stream-target rect the vertical bounds are mirrored: source top 0.5 and bottom
        // -0.2 become top 0.2 and bottom -0.5.
        boolean bStream = (renderType == RENDER_TYPE_STREAM);
        foutTop = bStream ? -1F * rect.fOutBottom : rect.foutTop;
        fOutBottom = bStream ? -1F * rect.foutTop : rect.fOutBottom;

        // Bitmap.copy with mutable=true gives this rect its own pixels; when the source has no
        // bitmap the current one is kept.
        if (rect.bitmap != null) {
            bitmap = rect.bitmap.copy(rect.bitmap.getConfig(), true);
        }

        // setScaleMode already calls updateRenderRect, so the vertex and texture arrays are
        // rebuilt from the copied bounds.
        setScaleMode(rect.scaleMode);

        updateRenderRect();

    }

    private RenderRect(Builder builder) {
        // Ids come from a static counter starting at 1, so each built rect gets the next integer;
        // renderType is not taken from the builder and stays RENDER_TYPE_PREVIEW.
        id = nextId++;
        type = builder.type;
        weight = builder.weight;

        inputWidth = builder.inputWidth;
        inputHeight = builder.inputHeight;

        outputWidth = builder.outputWidth;
        outputHeight = builder.outputHeight;

        foutLeft = builder.foutLeft;
        foutRight = builder.foutRight;
        foutTop = builder.foutTop;
        fOutBottom = builder.fOutBottom;

        videoWidth = builder.videoWidth;
        videoHeight = builder.videoHeight;

        bitmap = builder.bitmap;

        // Going through setScaleMode runs updateRenderRect at construction, filling vertexArr and
        // textureArr when the builder's sizes are non-zero.
        setScaleMode(builder.scaleMode);
    }

    /**
     * 获取RECT内部输入宽度
     */
    public int getInputWidth() {
        return inputWidth;
    }

    /**
     * 获取RECT内部输入高度
     */
    public int getInputHeight() {
        return inputHeight;
    }

    /**
     * 获取RECT内部输出宽度
     */
    public int getOutputWidth() {
        return outputWidth;
    }

    /**
     * 获取RECT内部输出高度
     */
    public int getOutputHeight() {
        return outputHeight;
    }

    /**
     * 获取RECT内部输出显示区域左边界坐标系数
     */
    public float getFoutLeft() {
        return foutLeft;
    }

    /**
     * 获取RECT内部输出显示区域右边界坐标系数
     */
    public float getFoutRight() {
        return foutRight;
    }

    /**
     * 获取RECT内部输出显示区域上边界坐标系数
     */
    public float getFoutTop() {
        return foutTop;
    }

    /**
     * 获取RECT内部输出显示区域下边界坐标系数
     */
    public float getfOutBottom() {
        return fOutBottom;
    }

    /**
     * 获取RECT内bitmap对象
     *
     * @return bitmap
     */
    public Bitmap getBitmap() {
        return bitmap;
    }

    /**
     * 设置视频显示缩放模式
     *
     * @param mode
     */
    public void setScaleMode(int mode) {
        scaleMode = mode;
        updateRenderRect();
    }

    /**
     * 设置RECT输入宽高
     *
     * @param width RECT输入宽度
     * @param height RECT输入高度
     */
    public void setInputSize(int width, int height) {
        // Recomputing only on a real change avoids rebuilding arrays and logging on every frame
        // with the same size.
        if (inputWidth != width || inputHeight != height) {
            inputWidth = width;
            inputHeight = height;
            updateRenderRect();
        }
    }

    /**
     * 设置RECT输出坐标系数
     *
     * @param foutLeft RECT输出左边界坐标系数
     * @param foutRight RECT输出右边界坐标系数
     * @param foutTop RECT输出上边界坐标系数
     * @param foutBottom RECT输出下边界坐标系数
     */
    public void setOutputRatio(float foutLeft, float foutRight, float foutTop, float foutBottom) {
        // Bounds are stored without clamping (unlike Builder.withOutputRatio) and without
        // recomputation; they take effect at the next updateRenderRect, for example through
        // setVideoSize.
        this.foutLeft = foutLeft;
        this.foutRight = foutRight;
        this.foutTop = foutTop;
        this.fOutBottom = foutBottom;
    }

    /**
     * 设置RECT纹理id
     *
     * @param texId 纹理ID
     */
    public void setTextureId(int texId) {
        textureId = texId;
    }

    /**
     * 获取纹理id
     *
     * @return 纹理id
     */
    public int getTextureId() {
        return textureId;
    }

    /**
     * 获取rect类型
     *
     * @return rect类型
     */
    public int getType() {
        return type;
    }

    /**
     * 获取id
     *
     * @return id
     */
    public int getId() {
        return id;
    }

    /**
     * 获取层叠优先级
     *
     * @return 层叠优先级, 值越大, 优先级越高
     */
    public int getWeight() {
        return weight;
    }

    /**
     * 获取顶点位置buffer
     *
     * @return
     */
    public FloatBuffer getFBVertex() {
        return fbVertex;
    }

    /**
     * 获取纹理坐标buffer
     *
     * @return
     */
    public FloatBuffer getFBTexture() {
        return fbTexture;
    }

    /**
     * 设置当前rect是否可用
     *
     * @param enable
     */
    public void setEnable(boolean enable) {
        this.enable = enable;
    }

    /**
     * rect是否可用
     *
     * @return
     */
    public boolean isEnable() {
        return enable;
    }

    /**
     * 设置视频显示区域大小
     *
     * @param width 视频显示区域宽度
     * @param height 视频显示区域高度
     */
    public void setVideoSize(int width, int height) {
        // The log line prints the previous video size, before the new one is assigned.
        LogUtil.LOGI("type=" + type + " id=" + id + " videoWidth=" + videoWidth + " videoHeight=" + videoHeight);
        videoWidth = width;
        videoHeight = height;

        updateRenderRect();
    }

    /**
     * 更新RECT属性
     * <p>
     * 更新顶点坐标 纹理坐标和输出尺寸
     */
    public void updateRenderRect() {
        // The order matters: both coordinate passes read outputWidth and outputHeight, which
        // updateOutputSize sets first.
        updateOutputSize();
        updateVertexArr();
        updateTextureArr();
    }

    /**
     * 设置输入参数修改 更新输出尺寸
     */
    public void updateOutputSize() {
        // With no video size yet, the output size keeps its previous (initially builder) value.
        if (videoWidth > 0 && videoHeight > 0) {
            //输出宽高计算
            //（该值做边界坐标差 ， 纹理坐标两点中心连线距离 * 对应方向显示区域实际长度  = 显示实际长度）
            //例： (foutRight - foutLeft) * 0.5F * anyVideoWidth = outputWidth
            //
            //    -1   foutleft    foutright   1
            //     *-----*-----------*---------*
            //     |                           |
            // foutTop                      foutTop
            //     |                           |
            //     |                           |
            //     |                           |
            // foutBottom                   foutBottom
            //     |                           |
            //     *-----*-----------*---------*
            //    -1   foutLeft    foutRight   1
            outputWidth = (int) ((foutRight - foutLeft) * 0.5f * videoWidth);
            outputHeight = (int) ((foutTop - fOutBottom) * 0.5f * videoHeight);

            Log.i("updateOutputSize", "type=" + type + " id=" + id + " videoWidth=" + videoWidth + " videoHeight=" + videoHeight + " outputWidth" +
                    outputWidth + " outputHeight=" + outputHeight);
        }
    }

    /**
     * A null array is ignored and leaves the current base vertices in place.
     */
    public void setBaseVertexArr(float[] arr) {
        if (null != arr) {
            baseVertexArr = arr;
            updateRenderRect();
        }
    }

    public void setBaseTextureArr(float[] arr) {
        if (null != arr) {
            baseTextureArr = arr;
            updateRenderRect();
        }
    }

    /**
     * Only records the request: texture coordinates reset to defaults and a BmpInfo with
     * update=true is queued, while the texture upload and vertex placement happen in prepareBitmap
     * during updateFB. The bitmap is recycled there, so the caller hands it over.
     */
    public void setBitmap(Bitmap bmp, int bmpViewX, int bmpViewY, int align) {
        LogUtil.LOGF("[renderrect]", "set rect bmp " + getId());
        baseTextureArr = GlGeometry.DEFAULT_TEXTURE_COORDS;
        textureArr = GlGeometry.DEFAULT_TEXTURE_COORDS;
        mBmpInfo = new BmpInfo(bmp, bmpViewX, bmpViewY, align);
    }

    private void prepareBitmap() {
        // Without a video size the method does nothing and mBmpInfo.update stays true, so the next
        // updateFB tries again.
        if (videoWidth > 0 && videoHeight > 0) {
            //加载图片前,释放上一个图片的纹理
            if (textureId > 0) {
                GLES20.glDeleteTextures(1, new int[]{textureId}, 0);
                textureId = -1;
            }

            // A null bitmap clears the overlay: the old texture is gone, textureId stays -1 and
            // the request is marked done.
            if (mBmpInfo.bmp == null) {
                mBmpInfo.update = false;
                return;
            }
            //生成图片纹理
            textureId = TextureLoader.loadTexture(mBmpInfo.bmp, -1);

            float bmpWidth = mBmpInfo.bmp.getWidth();
            float bmpHeight = mBmpInfo.bmp.getHeight();

            float remoteWidth = videoWidth;
            float remoteHeight = videoHeight;
            // 每像素对应的顶点坐标以1/360为基准, 长边方向按宽高比缩小
            float perWidth;
            float perHeight;

            // One bitmap pixel spans 1/360 of the clip-space unit on the short side, and the long
            // side's step is scaled by the aspect ratio; for 1280x720 video perHeight is 1/360 and
            // perWidth is 720/360/1280 = 0.0015625.
            if (remoteHeight < remoteWidth) {
                perWidth = remoteHeight * 0.0027777778F / remoteWidth;
                perHeight = 0.0027777778F;
            } else {
                perWidth = 0.0027777778F;
                perHeight = remoteWidth * 0.0027777778F / remoteHeight;
            }

            // Quad size in clip units; a 180x90 bitmap on 1280x720 video spans 0.28125 by 0.25.
            float bmpShowWidth = bmpWidth * perWidth;
            float bmpShowHeight = bmpHeight * perHeight;
            float left = 0F;
            float top = 0F;
            // align picks the corner the x/y pixel offsets are measured from: 1 is left and -1 y,
            // 2 is right and -1 y, 3 is right and +1 y, and any other value is left and +1 y. The
            // variable top always holds the lower y edge, as the quad extends upward from it.
            switch (mBmpInfo.align) {
                case 1:
                    left = -1F + mBmpInfo.x * perWidth;
                    top = -1F + mBmpInfo.y * perHeight;
                    break;
                case 2:
                    left = 1F - mBmpInfo.x * perWidth - bmpShowWidth;
                    top = -1F + mBmpInfo.y * perHeight;
                    break;
                case 3:
                    left = 1F - mBmpInfo.x * perWidth - bmpShowWidth;
                    top = 1F - mBmpInfo.y * perHeight - bmpShowHeight;
                    break;
                default:
                    left = -1F + mBmpInfo.x * perWidth;
                    top = 1F - mBmpInfo.y * perHeight - bmpShowHeight;
                    break;
            }

            // Vertex order is lower-left, lower-right, upper-left, upper-right, pairs of x,y.
            vertexArr = new float[8];
            vertexArr[0] = left;
            vertexArr[1] = top;
            vertexArr[2] = left + bmpShowWidth;
            vertexArr[3] = top;
            vertexArr[4] = left;
            vertexArr[5] = top + bmpShowHeight;
            vertexArr[6] = left + bmpShowWidth;
            vertexArr[7] = top + bmpShowHeight;

            // The bitmap is recycled once it is uploaded, so BmpInfo.bmp cannot be reloaded
            // afterwards.
            mBmpInfo.update = false;
            if (!mBmpInfo.bmp.isRecycled()) {
                mBmpInfo.bmp.recycle();
            }
        }
    }

    public void setRenderType(int type) {
        renderType = type;
    }

    /**
     * 更新顶点坐标
     */
    private void updateVertexArr() {
        Log.i("Rect-updateVertexArr", "type=" + type + " id=" + id + " mInputWidth=" + inputWidth
                + " mInputHeight=" + inputHeight + " mOutputWidth=" + outputWidth + " mOutputHeight=" + outputHeight + " isPreview:" + renderType);

        // Without all four sizes no ratio can be formed, so the previous vertexArr (possibly null)
        // is kept.
        if (inputWidth == 0 || inputHeight == 0 || outputWidth == 0 || outputHeight == 0) {
            return;
        }

        float ratioView = (float) inputWidth / (float) inputHeight;
        float ratioOutput = (float) outputWidth / (float) outputHeight;

        // Half-extent and centre of the rect bounds map a base coordinate in -1..1 onto the rect:
        // x' = x * fWidthHalf + fCenterX.
        float fWidthHalf = (foutRight - foutLeft) / 2;
        float fHeightHalf = (foutTop - fOutBottom) / 2;
        float fCenterX = (foutRight + foutLeft) / 2;
        float fCenterY = (foutTop + fOutBottom) / 2;

        LogUtil.LOGI("Rect-updateVertexArr", "foutRight:" + foutRight + " foutLeft:" + foutLeft + " foutTop:" + foutTop + " fOutBottom:" + fOutBottom
                + "\nfWidthHalf:" + fWidthHalf + " fHeightHalf:" + fHeightHalf + " fCenterX:" + fCenterX + " fCenterY:" + fCenterY);

        float[] vertext = new float[8];

        switch (scaleMode) {
            // Fill and any other non-fit mode stretch the base quad over the whole rect; fill
            // keeps the aspect ratio by cropping texture coordinates in updateTextureArr instead.
            default:
                for (int i = 0; i < baseVertexArr.length; i++) {
                    if (i % 2 == 0) {
                        vertext[i] = baseVertexArr[i] * fWidthHalf + fCenterX;
                    } else {
                        vertext[i] = baseVertexArr[i] * fHeightHalf + fCenterY;
                    }
                }
                break;
            case ASPECT_TO_FIT:

                // Fit shrinks the axis where the source is relatively shorter. Input 1280x720
                // (ratio 1.778) in a 360x640 output (0.5625) takes this branch with factor 0.316,
                // so the quad's height becomes 31.6% of the rect, centred.
                if (ratioView > ratioOutput) {
                    float factor = ratioOutput / ratioView;
                    for (int i = 0; i < baseVertexArr.length; i++) {
                        if (i % 2 == 0) {
                            vertext[i] = baseVertexArr[i] * fWidthHalf + fCenterX;
                        } else {
                            vertext[i] = baseVertexArr[i] * factor * fHeightHalf + fCenterY;
                        }
                    }
                } else {
                    float factor = ratioView / ratioOutput;
                    for (int i = 0; i < baseVertexArr.length; i++) {
                        if (i % 2 == 0) {
                            vertext[i] = baseVertexArr[i] * factor * fWidthHalf + fCenterX;
                        } else {
                            vertext[i] = baseVertexArr[i] * fHeightHalf + fCenterY;
                        }
                    }
                }
                break;
        }

        // Zoom is applied after placement, so it scales the already-positioned coordinates.
        applyZoomScale(vertext);

        StringBuilder sb = new StringBuilder();
        sb.append("vertex:\n");
        for (int i = 0; i < vertext.length; i = i + 2) {
            sb.append(vertext[i]).append(" ").append(vertext[i + 1]).append("\n");
        }

        // Stored for updateFB, which copies the array into fbVertex and then sets vertexArr to
        // null.
        vertexArr = vertext;
        LogUtil.LOGI("updateVertexArr", sb.toString());
    }

    /**
     * 更新纹理坐标
     */
    private void updateTextureArr() {
        LogUtil.LOGI("Rect-updateTextureArr", "type=" + type + " id=" + id + " mInputWidth=" + inputWidth
                + " mInputHeight=" + inputHeight + " mOutputWidth=" + outputWidth + " mOutputHeight=" + outputHeight + " isPreview:" + renderType);

        if (inputWidth == 0 || inputHeight == 0 || outputWidth == 0 || outputHeight == 0) {
            return;
        }

        float ratioView = (float) inputWidth / (float) inputHeight;
        float ratioOutput = (float) outputWidth / (float) outputHeight;

        float[] texture = new float[8];
        // Fill keeps the full quad and crops the texture equally on both sides of the longer axis.
        if (scaleMode == ASPECT_TO_FILL) {
            if (ratioView > ratioOutput) {
                // For input ratio 1.778 and output 0.5625, cutWidth is (1 - 0.316) / 2 = 0.342, so
                // horizontal coordinates 0 and 1 become 0.342 and 0.658.
                float cutWidth = (1.0f - (ratioOutput / ratioView)) / 2f;
                for (int i = 0; i < baseTextureArr.length; i++) {
                    if (i % 2 == 0) {
                        texture[i] = (baseTextureArr[i] == 0 ? cutWidth : 1.0f - cutWidth);
                    } else {
                        texture[i] = baseTextureArr[i];
                    }
                }
            } else {
                // Same crop on the vertical axis when the output is relatively wider than the
                // input, for example a 720x1280 input in a 640x360 output.
                float cutHeight = (1.0f - (ratioView / ratioOutput)) / 2f;
                for (int i = 0; i < baseTextureArr.length; i++) {
                    if (i % 2 == 1) {
                        texture[i] = (baseTextureArr[i] == 0 ? cutHeight : 1.0f - cutHeight);
                    } else {
                        texture[i] = baseTextureArr[i];
                    }
                }
            }
        } else if (scaleMode == ASPECT_TO_FIT) {
            for (int i = 0; i < baseTextureArr.length; i++) {
                texture[i] = baseTextureArr[i];
            }
        }

        StringBuilder sb = new StringBuilder();
        sb.append("texture:\n");
        for (int i = 0; i < texture.length; i = i + 2) {
            sb.append(texture[i]).append(" ").append(texture[i + 1]).append("\n");
        }

        textureArr = texture;
        LogUtil.LOGI("updateTextureArr", sb.toString());
    }

    private void applyZoomScale(float[] vertex) {
        // Multiplies every coordinate by 1 + 4 * zoomScale about the origin (0,0), not the rect
        // centre; zoomScale 0.25 doubles each coordinate.
        if (zoomScale > 0) {
            for (int i = 0; i < vertex.length; ++i) {
                vertex[i] *= (1 + (zoomScale * 4F));
            }
        }

    }

    /**
     * Runs the GL-side work: buffer creation, texture uploads and copying pending coordinate
     * arrays; it must run where a GL context is current.
     */
    public void updateFB() {

        // Initial buffer contents come from GlGeometry defaults, so a rect whose sizes are still
        // zero draws with those defaults.
        if (fbVertex == null) {
            fbVertex = ByteBuffer.allocateDirect(GlGeometry.VERTEX_DATA.length * 4)
                    .order(ByteOrder.nativeOrder())
                    .asFloatBuffer();
            fbVertex.put(GlGeometry.VERTEX_DATA).position(0);
        }

        if (fbTexture == null) {
            fbTexture = ByteBuffer.allocateDirect(GlGeometry.TEXTURE_DATA.length * 4)
                    .order(ByteOrder.nativeOrder())
                    .asFloatBuffer();

            fbTexture.put(GlGeometry.createTextureCoords(TextureFlipMode.NORMAL, false, false)).position(0);
        }

        // A builder bitmap is uploaded only for RECT_TYPE_BITMAP rects, and the field is cleared
        // so the upload happens once.
        if (bitmap != null) {
            if (type == RECT_TYPE_BITMAP) {
                textureId = TextureLoader.loadTexture(bitmap, textureId, true);
                bitmap = null;//图片只是生成一次纹理
            }
        }

        // prepareBitmap writes vertexArr, so it runs before the vertex copy below to get its quad
        // into fbVertex in this same call.
        if (mBmpInfo != null && mBmpInfo.update) {
            prepareBitmap();
        }

        // Setting vertexArr to null after the copy means later calls only touch the buffer when a
        // recompute has produced new coordinates.
        if (vertexArr != null && fbVertex != null) {
            fbVertex.clear();
            fbVertex.put(vertexArr).position(0);
            vertexArr = null;
        }

        if (textureArr != null && fbTexture != null) {
            fbTexture.clear();
            fbTexture.put(textureArr).position(0);
            textureArr = null;
        }
    }

    /**
     * Only the vertices are recomputed; zoom does not affect output size or texture coordinates.
     */
    public void updateZoomScale(float scale) {
        this.zoomScale = scale;
        updateVertexArr();
    }

    @Override
    public String toString() {
        return String.format(Locale.US, "type=%d enable=%d left=%f " +
                "right=%f top=%f bottom=%f videoW=%d videoH=%d scale_mode=%d", type, enable ? 1 : 0, foutLeft, foutRight, foutTop,
                fOutBottom, videoWidth, videoHeight, scaleMode);
    }

    /**
     * RenderRect builder类
     */
    public static final class Builder {

        /**
         * rect类型定义
         */
        private int type = 0;

        /**
         * rect权重 值小的优先绘制 在最底层
         */
        private int weight = 0;

        /**
         * 输入宽度
         */
        private int inputWidth = 0;

        /**
         * 输入高度
         */
        private int inputHeight = 0;

        /**
         * 输出宽度
         */
        private int outputWidth = 0;

        /**
         * 输出高度
         */
        private int outputHeight = 0;

        /**
         * RECT顶点坐标系数
         * VertexReference Left: {@link #foutLeft} Top: {@link #foutTop} Right: {@link #foutRight}  Bottom: {@link #fOutBottom}
         *    -1      top    1
         *     *-------------*
         *     |             |
         * left|             |right
         *     |             |
         *     *-------------*
         *     |   bottom    |
         *     -1          1
         */
        private float foutLeft = -1F, foutRight = 1F, foutTop = 1F, fOutBottom = -1F;

        /**
         * 视频显示区域宽
         */
        private int videoWidth = 0;

        /**
         * 视频显示区域高
         */
        private int videoHeight = 0;

        private int scaleMode = ASPECT_TO_FILL;

        /**
         * 图片
         */
        private Bitmap bitmap = null;

        public Builder withInputSize(int width, int height) {
            inputWidth = width;
            inputHeight = height;
            return this;
        }

        public Builder withType(int type) {
            this.type = type;
            return this;
        }

        public Builder withWeight(int weight) {
            this.weight = weight;
            return this;
        }

        /**
         * 设置RECT输出坐标系数
         *
         * @param left  -1F~1F
         * @param right -1F~1F
         * @param top   -1F~1F
         * @param bot   -1F~1F
         *              RECT顶点坐标系数
         *              -1      top    1
         *              *-------------*
         *              |             |
         *              left|             |right
         *              |             |
         *              *-------------*
         *              |   bottom    |
         *              -1          1
         * @return Builder
         */
        public Builder withOutputRatio(float left, float right, float top, float bot) {
            // Each bound is clamped to -1..1, so 1.5 becomes 1 and -3 becomes -1.
            foutLeft = (left < -1f ? -1f : (left > 1f ? 1f : left));
            foutRight = (right < -1f ? -1f : (right > 1f ? 1f : right));
            foutTop = (top < -1f ? -1f : (top > 1f ? 1f : top));
            fOutBottom = (bot < -1f ? -1f : (bot > 1f ? 1f : bot));
            return this;
        }

        public Builder withScaleMode(int mode) {
            scaleMode = mode;
            return this;
        }

        public Builder withBitmap(Bitmap bmp) {
            bitmap = bmp;

            // A non-null bitmap also fixes the input size so aspect calculations use its pixel
            // size; a later withInputSize call overrides it.
            if (bmp != null) {
                inputWidth = bmp.getWidth();
                inputHeight = bmp.getHeight();
            }

            return this;
        }

        public RenderRect build() {
            return new RenderRect(this);
        }
    }

    /**
     * Inner (non-static) class, so it can only be created through a RenderRect instance, as
     * setBitmap does; update starts true to mark the bitmap as waiting for upload.
     */
    public class BmpInfo {
        public Bitmap bmp;
        public int x;
        public int y;
        public int align;
        public boolean update;

        public BmpInfo(Bitmap b, int vx, int vy, int a) {
            bmp = b;
            x = vx;
            y = vy;
            align = a;
            update = true;
        }
    }
}
