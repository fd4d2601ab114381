/*
 * Encodes GL textures into H.264 with MediaCodec and passes each encoded buffer, with pts and dts
 * in milliseconds, to an EncoderCallback. start() launches a HandlerThread and posts a start
 * message, and from then on all codec, EGL and GL work runs on that thread through handleMessage.
 * encodeFrame() stamps a texture against startTime on the caller's thread and posts it. The
 * handler thread then queues a dts, drains finished output and draws the texture into the codec's
 * input surface. stop() posts the codec stop and joins the thread, and release() frees the codec,
 * surface, EGL and filters.
 */
package com.netease.cc.newlive.encoder;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.opengl.EGLContext;
import android.opengl.GLES20;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.util.Log;
import android.view.Surface;

import com.netease.cc.newlive.config.EncoderSettings;
import com.netease.cc.newlive.egl.EglCore;
import com.netease.cc.newlive.egl.EglSurface;
import com.netease.cc.newlive.gles.GlGeometry;
import com.netease.cc.newlive.render.ShaderProgram;
import com.netease.cc.newlive.render.TextureFilter;
import com.netease.cc.newlive.utils.LogUtil;
import com.netease.cc.newlive.utils.TimeSync;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

import lombok.SneakyThrows;

public class VideoEncoder implements Handler.Callback {
    private final int messageStart = 101;
    private final int messageFrame = 102;
    private final int messageStop = 103;
    private boolean forceBaseline;
    private HandlerThread handlerThread;
    private Handler handler;
    private EncoderCallback callback;
    private MediaCodec.BufferInfo bufferInfo;
    private TimeSync timeSync;
    private int videoWidth, videoHeight;

    /**
     * Set to false when the baseline profile is chosen, and dts then simply equals pts.
     */
    private boolean useDts = true;

    /**
     * Capture times in microseconds, oldest first; each encoded frame after SPS/PPS takes the head
     * as its dts.
     */
    private List<Long> dtsQueue;

    private Surface inputSurface = null;
    private MediaCodec codec = null;
    /**
     * Reused for every output and grown only when a larger buffer arrives, so the bytes handed to
     * the callback are overwritten by the next output.
     */
    private byte outBuffer[] = null;
    private boolean spsPpsSent = false;
    /**
     * Wall-clock milliseconds that map to timestamp zero; while it is 0 (before setup ends or
     * after stop) encodeFrame drops frames.
     */
    private long startTime = 0;
    private boolean started = false;

    private EglCore eglCore = null;
    private EglSurface eglSurface = null;

    private TextureFilter textureFilter = null;
    private ShaderProgram shaderProgram = null;

    /**
     * Holds the last dts handed out, not a pts; it keeps dts from moving backwards.
     */
    private long lastPts;

    public interface EncoderCallback {
        void onFrame(byte[] outBuffer, int len, long timeStamp, long dts);

        void onError(int error);
    }

    public VideoEncoder(EncoderCallback callback, boolean forceBaseline, TimeSync timeSync) {
        dtsQueue = new ArrayList<>();
        this.timeSync = timeSync;
        this.callback = callback;
        this.forceBaseline = forceBaseline;
    }

    /**
     * Width and height are stored here on the caller thread before the start message is posted,
     * because onStart reads them on the handler thread. fps and bitrate travel in arg1/arg2, and
     * the audio start time and shared EGL context travel in obj.
     */
    public void start(int width, int height, int fps, int bitrate, long audioStartTime, EGLContext eglContext) {
        handlerThread = new HandlerThread("VideoEncoder");
        handlerThread.start();
        handler = new Handler(handlerThread.getLooper(), this);

        videoWidth = width;
        videoHeight = height;

        Object[] params = new Object[2];
        params[0] = audioStartTime;
        params[1] = eglContext;
        handler.obtainMessage(messageStart, fps, bitrate, params).sendToTarget();
    }

    /**
     * Any failure in codec, EGL or filter setup is caught and reported through onError, so the
     * handler thread survives it. The input surface must exist before initRenderer wraps it, and
     * startTime is set last, so encodeFrame stays idle until setup has finished.
     */
    private void onStart(int fps, int bitrate, Object params[]) {
        try {
            configureCodec(videoWidth, videoHeight, fps, bitrate);
            initDtsQueue();
            initRenderer((EGLContext) params[1]);
            initFilters();
            setStartTime((long) params[0]);
        } catch (Exception e) {
            LogUtil.LOGF("VideoEncoder", "start encoder fail " + e.toString());
            callback.onError(-4009);
        }
    }

    /**
     * audioStartTime is on the System.nanoTime clock in ms; the time elapsed since then is
     * subtracted from wall-clock now, so video shares the audio's origin. Example: nanoTime/1e6 =
     * 5000 and audioStartTime = 4800 give dif = 200, and wall time 1,000,000 gives startTime
     * 999,800.
     */
    private void setStartTime(long audioStartTime) {
        long curTime = System.currentTimeMillis();
        long aTime = System.nanoTime();
        long dif = (aTime / 1000000) - audioStartTime;
        startTime = curTime - dif;
        Log.i("VideoEncoder", "handleStartRecording record video start time is : " + startTime + " audio start time is:" + audioStartTime + " dif:" + dif);
    }

    /**
     * Seeds three tiny values (0, 1, 2 µs) ahead of the real capture times, so the first three
     * encoded frames get those as dts and the n-th frame after that gets the capture time of the
     * (n-3)-th queued frame.
     */
    private void initDtsQueue() {
        dtsQueue = new ArrayList<Long>() {
            {
                add(0L);
                add(1L);
                add(2L);
            }
        };
    }

    /**
     * Lets the checked IOException from createEncoderByType escape without being declared; the
     * catch in onStart handles it.
     */
    @SneakyThrows
    private void configureCodec(int width, int height, int fps, int bitrate) {
        MediaFormat format;

        format = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, width, height);

        format.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
        // bitrate arrives in kbps: 1500 becomes 1,500,000 bps.
        format.setInteger(MediaFormat.KEY_BIT_RATE, bitrate * 1000);
        format.setInteger(MediaFormat.KEY_FRAME_RATE, fps);
        format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, EncoderSettings.iFrameInterval);

        // The baseline profile (no B-frames in H.264) is used on request and below Android N;
        // frames are then not reordered, so dts is left equal to pts.
        if (forceBaseline || Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            format.setInteger(MediaFormat.KEY_PROFILE, MediaCodecInfo.CodecProfileLevel.AVCProfileBaseline);
            format.setInteger(MediaFormat.KEY_LEVEL, MediaCodecInfo.CodecProfileLevel.AVCLevel41);
            useDts = false;
        }

        LogUtil.LOGF("VideoEncoder", "format: " + format + " force base(" + forceBaseline + ") dts(" + useDts + ")");

        codec = MediaCodec.createEncoderByType(MediaFormat.MIMETYPE_VIDEO_AVC);
        codec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);

        // Must come between configure and start; frames reach the codec only by being drawn into
        // this surface.
        inputSurface = codec.createInputSurface();

        codec.start();
        bufferInfo = new MediaCodec.BufferInfo();

        started = true;
    }

    private void initRenderer(EGLContext eglContext) {
        eglCore = new EglCore(eglContext, 3);
        eglSurface = new EglSurface(eglCore, inputSurface, true);
        eglSurface.makeCurrent();
    }

    private void initFilters() {
        textureFilter = new TextureFilter();
        shaderProgram = new ShaderProgram();
        shaderProgram.setVertexCoords(GlGeometry.encoderVertexCoords);
        shaderProgram.setTextureCoords(GlGeometry.textureCoords);
    }

    /**
     * Timestamps are in nanoseconds, as EGL presentation time expects: 40 ms after startTime gives
     * 40,000,000 ns, which is reported to timeSync as 40,000 µs.
     */
    public void encodeFrame(int textureId) {
        if (!started || startTime <= 0) {
            return;
        }

        long timestamp = (System.currentTimeMillis() - startTime) * 1000 * 1000;
        timeSync.onFrameCaptured(timestamp / 1000);
        handler.obtainMessage(messageFrame, textureId, 0, timestamp).sendToTarget();
    }

    /**
     * The dts is queued in microseconds to match presentationTimeUs. Draining runs before this
     * frame is drawn, so the outputs pulled here come from earlier submissions.
     */
    private void processFrame(int textureId, long timestamp) {
        // queue dts
        queueDts(timestamp / 1000);
        drainEncoder();
        renderFrame(textureId, timestamp);
    }

    private void queueDts(long timestamp) {
        if (useDts) {
            dtsQueue.add(timestamp);
        }
    }

    /**
     * Waits up to 10 ms for the first output, then polls without waiting until dequeueOutputBuffer
     * returns a negative code (no output, or a format or buffer change), so each call takes
     * everything that is ready.
     */
    private void drainEncoder() {
        ByteBuffer outputs[] = codec.getOutputBuffers();

        for (int index = codec.dequeueOutputBuffer(bufferInfo, 10000); index >= 0; index = codec.dequeueOutputBuffer(bufferInfo, 0)) {
            ByteBuffer outputBuffer = outputs[index];
            if (outBuffer == null || outBuffer.length < bufferInfo.size) {
                outBuffer = new byte[bufferInfo.size];
                LogUtil.LOGE("new alloc out data");
            }
            outputBuffer.get(outBuffer, 0, bufferInfo.size);

            // Before SPS/PPS have been sent, the first output is checked for a start code; on
            // success it is sent with timestamp -1 and dts 0, otherwise it is dropped and an error
            // is reported.
            if (spsPpsSent) {
                long pts = bufferInfo.presentationTimeUs;
                long dts = pts;
                // dts is the head of dtsQueue, or pts when the queue is empty, and it is forced to
                // lastPts + 1 when it would fall below the previous dts or exceed pts. Example:
                // lastPts 40,000, queued 33,000 and pts 50,000 give dts 40,001.
                if (useDts) {
                    if (!dtsQueue.isEmpty()) {
                        dts = dtsQueue.remove(0);
                    }
                    if (dts < lastPts) {
                        dts = lastPts + 1;
                    }
                    if (pts < dts) {
                        dts = lastPts + 1;
                    }
                    lastPts = dts;
                }
                timeSync.onFrameEncoded(pts);
                // Converts µs to ms for the callback, which receives the shared outBuffer plus a
                // length rather than a copy.
                callback.onFrame(outBuffer, bufferInfo.size, pts / 1000, dts / 1000);
            } else {
                ByteBuffer spsBb = ByteBuffer.wrap(outBuffer);
                if (spsBb.getInt() == 0x00000001) { // first output must start with the 00 00 00 01 start code (SPS/PPS)
                    spsPpsSent = true;
                    LogUtil.LOGI("VideoEncoder", "sending spspps length " + bufferInfo.size);
                    callback.onFrame(outBuffer, bufferInfo.size, -1, 0);
                } else {
                    callback.onError(-4009);
                    LogUtil.LOGE("VideoEncoder", "MediaCodec Drop Video");
                }
            }

            // Every dequeued index goes back to the codec, including after an error report, so its
            // output buffers keep cycling.
            codec.releaseOutputBuffer(index, false);
        }
    }

    /**
     * Runs on the handler thread, where the encoder's EGL surface is current. setPresentationTime
     * must come before swapBuffers so that the codec gets the capture time in ns.
     */
    private void renderFrame(int textureId, long timestamp) {
        GLES20.glViewport(0, 0, videoWidth, videoHeight);
        // draw frame to input surface
        textureFilter.draw(textureId, null, shaderProgram, null, null);
        // set timestamp
        eglSurface.setPresentationTime(timestamp);
        // swap buffer
        eglSurface.swapBuffers();
    }

    public long getStartTime() {
        return startTime;
    }

    /**
     * Returns at once if the codec never started. Zeroing startTime first makes encodeFrame drop
     * new frames. quitSafely lets frame and stop messages already in the queue run before the
     * looper ends, and join blocks until that is done.
     */
    public void stop() {
        LogUtil.LOGF("VideoEncoder", "stop start " + started);

        if (!started) {
            return;
        }

        startTime = 0;
        handler.obtainMessage(messageStop).sendToTarget();

        try {
            handlerThread.quitSafely();
            handlerThread.join();
        } catch (Exception e) {
            e.printStackTrace();
        }

        LogUtil.LOGF("VideoEncoder", "stop end");

        LogUtil.LOGF("VideoEncoder", "stop");
    }

    /**
     * Called only from the stop message on the handler thread; exceptions are logged, so the
     * thread still goes on to quit.
     */
    private void stopCodec() {
        LogUtil.LOGF("VideoEncoder", "do stop");
        try {
            codec.stop();
            codec.release();
        } catch (Exception e) {
            LogUtil.LOGF("VideoEncoder", "stop exception:" + e.toString());
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case messageStart:
                onStart(msg.arg1, msg.arg2, (Object[]) msg.obj);
                break;
            // Frame failures use a different error code from start failures, and the thread keeps
            // handling later frames.
            case messageFrame:
                try {
                    processFrame(msg.arg1, (long) msg.obj);
                } catch (Exception e) {
                    LogUtil.LOGF("VideoEncoder", "encoder run fail " + e.toString());
                    callback.onError(-4016);
                }
                break;
            case messageStop:
                stopCodec();
                break;
        }
        return false;
    }

    public void release() {
        releaseResources();
    }

    /**
     * Runs on the caller's thread. The codec has its own try block, so a codec failure still lets
     * the surface, EGL and GL objects be freed; each is nulled, so a second call skips it.
     */
    private void releaseResources() {
        try {
            if (codec != null) {
                codec.release();
                codec = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            if (inputSurface != null) {
                inputSurface.release();
                inputSurface = null;
            }
            if (eglCore != null) {
                eglCore.release();
                eglCore = null;
            }
            if (shaderProgram != null) {
                shaderProgram.release();
                shaderProgram = null;
            }
            if (textureFilter != null) {
                textureFilter.release();
                textureFilter = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
