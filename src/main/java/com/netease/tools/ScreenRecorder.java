/*
 * Runs a screen recording on its own thread. run prepares the encoder first, because its input
 * surface is what the virtual display draws into. It then opens the muxer, registers the
 * projection's stop callback and creates the display. recordVirtualDisplay drains the encoder
 * until quit sets mQuit. The muxer can start only once the encoder reports its output format, so
 * resetOutputFormat adds the track and starts the muxer, and encodeToVideoTrack writes samples
 * only after that. release always runs in finally.
 */
package com.netease.tools;

import android.annotation.SuppressLint;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.media.projection.MediaProjection;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Surface;

import java.io.IOException;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Records the screen of a MediaProjection to an MP4 file: a virtual display draws into the input
 * surface of an H.264 encoder, whose output goes into a MediaMuxer. quit() ends the recording.
 */
@SuppressLint("NewApi")
public class ScreenRecorder extends Thread
{
    private static final String TAG = "ScreenRecorder";
    private static final String MIME_TYPE = "video/avc";
    private static final int FRAME_RATE = 30;
    /**
     * Key-frame interval in seconds: at 30 fps, one I-frame about every 300 frames.
     */
    private static final int IFRAME_INTERVAL = 10;
    /**
     * Output wait in microseconds: 10000 us is 10 ms, so while idle the loop rechecks mQuit about
     * a hundred times a second.
     */
    private static final int TIMEOUT_US = 10000;

    private int mWidth;
    private int mHeight;
    private int mBitRate;
    private int mDpi;
    private String mDstPath;
    private MediaProjection mMediaProjection;
    private MediaCodec mEncoder;
    private Surface mSurface;
    private MediaMuxer mMuxer;
    private VirtualDisplay mVirtualDisplay;
    /**
     * Set once the track is added; it guards both the sample writes and the muxer stop in release.
     */
    private boolean mMuxerStarted = false;
    private int mVideoTrackIndex = -1;
    /**
     * Atomic because quit is called from another thread while run polls it.
     */
    private AtomicBoolean mQuit = new AtomicBoolean(false);
    private MediaCodec.BufferInfo mBufferInfo = new MediaCodec.BufferInfo();

    public ScreenRecorder(int width, int height, int bitrate, int dpi, MediaProjection mp, String dstPath)
    {
        super(TAG);
        mWidth = width;
        mHeight = height;
        mBitRate = bitrate;
        mDpi = dpi;
        mMediaProjection = mp;
        mDstPath = dstPath;
    }

    /**
     * Stops the recording; the thread then drains the encoder and closes the file.
     */
    public final void quit()
    {
        mQuit.set(true);
    }

    @Override
    public void run()
    {
        try {
            prepareEncoder();
            // Created before the display, so the format-change event always finds a muxer to add
            // its track to.
            mMuxer = new MediaMuxer(mDstPath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
            // From Android 14 a projection takes a callback before its virtual display; the user
            // ending the projection ends the recording as StopRecord does.
            mMediaProjection.registerCallback(new MediaProjection.Callback() {
                @Override
                public void onStop() {
                    ScreenRecorderMgr.StopRecord();
                }
            }, new Handler(Looper.getMainLooper()));
            mVirtualDisplay = mMediaProjection.createVirtualDisplay(TAG + "-display", mWidth, mHeight, mDpi,
                    DisplayManager.VIRTUAL_DISPLAY_FLAG_PUBLIC, mSurface, null, null);
            Log.d(TAG, "created virtual display: " + mVirtualDisplay);
            recordVirtualDisplay();
        } catch (IOException e) {
            // An IOException from encoder or muxer setup is rethrown unchecked; release still runs
            // first through finally.
            throw new RuntimeException(e);
        } finally {
            release();
        }
    }

    private void prepareEncoder() throws IOException
    {
        // COLOR_FormatSurface makes the encoder take frames from a Surface instead of filled byte
        // buffers.
        MediaFormat format = MediaFormat.createVideoFormat(MIME_TYPE, mWidth, mHeight);
        format.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
        format.setInteger(MediaFormat.KEY_BIT_RATE, mBitRate);
        format.setInteger(MediaFormat.KEY_FRAME_RATE, FRAME_RATE);
        format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, IFRAME_INTERVAL);
        Log.d(TAG, "created video format: " + format);
        mEncoder = MediaCodec.createEncoderByType(MIME_TYPE);
        mEncoder.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
        mSurface = mEncoder.createInputSurface();
        mEncoder.start();
    }

    private void recordVirtualDisplay()
    {
        while (!mQuit.get()) {
            int index = mEncoder.dequeueOutputBuffer(mBufferInfo, TIMEOUT_US);
            // INFO_TRY_AGAIN_LATER and other negative codes fall through, and the loop polls
            // again.
            if (index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                resetOutputFormat();
            } else if (index >= 0) {
                if (!mMuxerStarted) {
                    // A data buffer arriving before the format change has no track to be written
                    // to.
                    throw new IllegalStateException("MediaMuxer has not started (format changed not sent)");
                }
                encodeToVideoTrack(index);
                mEncoder.releaseOutputBuffer(index, false);
            }
        }
    }

    private void encodeToVideoTrack(int index)
    {
        java.nio.ByteBuffer encodedData = mEncoder.getOutputBuffer(index);
        if ((mBufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
            // The codec config went to the muxer with the output format.
            mBufferInfo.size = 0;
        }
        if (mBufferInfo.size == 0 || encodedData == null) {
            return;
        }
        // Limits the buffer to this sample's bytes. Example: offset 0 and size 4096 write bytes 0
        // to 4095.
        encodedData.position(mBufferInfo.offset);
        encodedData.limit(mBufferInfo.offset + mBufferInfo.size);
        mMuxer.writeSampleData(mVideoTrackIndex, encodedData, mBufferInfo);
    }

    private void resetOutputFormat()
    {
        if (mMuxerStarted) {
            // A second format change would need a second track on a muxer that has already
            // started.
            throw new IllegalStateException("output format already changed!");
        }
        MediaFormat newFormat = mEncoder.getOutputFormat();
        Log.d(TAG, "output format changed, new format: " + newFormat);
        mVideoTrackIndex = mMuxer.addTrack(newFormat);
        mMuxer.start();
        mMuxerStarted = true;
    }

    private void release()
    {
        if (mEncoder != null) {
            mEncoder.stop();
            mEncoder.release();
            mEncoder = null;
        }
        if (mVirtualDisplay != null) {
            mVirtualDisplay.release();
        }
        if (mMediaProjection != null) {
            mMediaProjection.stop();
        }
        if (mMuxer != null) {
            // Stop is called only after start, because stopping an unstarted MediaMuxer throws.
            if (mMuxerStarted) {
                mMuxer.stop();
            }
            mMuxer.release();
            mMuxer = null;
        }
    }
}
