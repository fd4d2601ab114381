// Stand-in for the CC screen recorder (a recording engine with native encoders, not part of this
// project): it keeps the settings it is given, asks the user for screen-capture consent on start,
// starts once the consent result is handed to it, takes texture, RGBA and voice feeds while
// recording, and tells its callback. Frames and voice are counted, not encoded.
package com.netease.cc.screen_record.codec;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.media.projection.MediaProjectionManager;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.ByteBuffer;

public class CCRecorder {
    /** Request code of the capture-consent screen. */
    public static final int REQUEST_MEDIA_PROJECTION = 0x4343;

    private static CCRecorder shared;
    static boolean newPermissionPolicy;

    public int quality = -1, width, height, fps, bitrate, displayOption;
    public float iFrameInterval;
    public boolean recordAudio, audioPlaybackCapture, ccWaterMark;
    public Bitmap waterMark, lut;
    public int lutLevel;
    public int[] waterMarkRect;
    public RectF recordRect;
    public JSONObject settings = new JSONObject();
    public String moviePath;
    public Object[] textureParams;
    public boolean rgbaInput;
    public int frames;
    public long voiceBytes;
    public boolean recording, paused;
    private IRecordCallback callback;

    public static CCRecorder SharedCCRecorder() {
        if (shared == null) {
            shared = new CCRecorder();
        }
        return shared;
    }

    public static void SetNewPermissionPolicyEnable(boolean enable) {
        newPermissionPolicy = enable;
    }

    public void setQuality(int q) {
        quality = q;
    }

    public void setWdith(int w) {
        width = w;
    }

    public void setHeight(int h) {
        height = h;
    }

    public void setFps(int f) {
        fps = f;
    }

    public void setBitrate(int b) {
        bitrate = b;
    }

    public void enableRecordAudio(boolean enable) {
        recordAudio = enable;
    }

    public void setIFrameInterval(float interval) {
        iFrameInterval = interval;
    }

    public void configRecorderSettings(String json) {
        try {
            settings = new JSONObject(json);
        } catch (JSONException e) {
            settings = new JSONObject();
        }
    }

    public void setMoviePath(String path) {
        moviePath = path;
    }

    public void setDisplayOption(int option) {
        displayOption = option;
    }

    public void setExternalWaterMarkBitmap(Bitmap bitmap, int x, int y, int w, int h) {
        waterMark = bitmap;
        waterMarkRect = new int[]{x, y, w, h};
    }

    public void enableDrawCCWaterMark(boolean enable) {
        ccWaterMark = enable;
        if (enable) {
            waterMark = null;
        }
    }

    public void SetRecordRect(RectF rect) {
        recordRect = rect;
    }

    public void setLut(Bitmap bitmap, int level) {
        lut = bitmap;
        lutLevel = level;
    }

    /** 256: texture input {id, EGLContext, flipY, flipX, 0}; 257: one RGBA frame; 258: RGBA input. */
    public void setParameter(int key, Object[] params) {
        if (key == 256) {
            textureParams = params;
            rgbaInput = false;
        } else if (key == 258) {
            rgbaInput = true;
        } else if (key == 257 && recording && !paused && rgbaInput && params[0] instanceof ByteBuffer) {
            frames++;
        }
    }

    public void SetRecordCallBack(IRecordCallback cb) {
        callback = cb;
    }

    public void startRecord(Activity activity) {
        if (recording || activity == null) {
            return;
        }
        MediaProjectionManager mpm = (MediaProjectionManager) activity.getSystemService(Context.MEDIA_PROJECTION_SERVICE);
        activity.startActivityForResult(mpm.createScreenCaptureIntent(), REQUEST_MEDIA_PROJECTION);
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_MEDIA_PROJECTION) {
            return;
        }
        if (resultCode != Activity.RESULT_OK || data == null) {
            if (callback != null) callback.onError(-1, "screen capture refused");
            return;
        }
        recording = true;
        paused = false;
        frames = 0;
        voiceBytes = 0;
        if (callback != null) callback.onStart();
    }

    public int pauseRecord(boolean pause) {
        if (!recording) {
            return -1;
        }
        paused = pause;
        return 0;
    }

    public int stopRecord() {
        if (!recording) {
            return -1;
        }
        recording = false;
        if (callback != null) callback.onStop();
        return 0;
    }

    public int initGameVoice(int sampleRate, int channelConfig, int audioFormat, int bufferSize, int audioSource) {
        return sampleRate > 0 && bufferSize > 0 ? 0 : -1;
    }

    public void pushGameVoiceData(byte[] data, int size) {
        if (recording && !paused) {
            voiceBytes += Math.min(size, data.length);
        }
    }

    public void enableAudioPlaybackCapture(boolean enable) {
        audioPlaybackCapture = enable;
    }
}
