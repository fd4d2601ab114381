/*
 * Bridges a Unity game to a CCRecorder screen recorder: each public method either forwards a
 * setting to the recorder or drives recording. Cover-image settings are held in fields and reach
 * the recorder only when StartRecord packs them into a JSON config, so they must be set first.
 * Texture capture uses the EGL context saved by the static InitOpenglContext. The constructor
 * stores the instance statically, so activity results from the static onActivityResultStatic reach
 * the recorder and its start callback can notify Unity.
 */
package com.netease.CTT1;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.RectF;
import android.opengl.EGL14;
import android.opengl.EGLContext;
import android.util.Log;

import com.netease.cc.screen_record.codec.CCRecorder;
import com.netease.cc.screen_record.codec.IRecordCallback;
import com.unity3d.player.UnityPlayer;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;

import org.json.JSONException;
import org.json.JSONObject;

public class ScreenShot {
    /**
     * Each instance gets its recorder from SharedCCRecorder when it is constructed.
     */
    private CCRecorder m_Recorder = CCRecorder.SharedCCRecorder();
    /**
     * Static and null until InitOpenglContext runs; eglGetCurrentContext returns the context
     * current on the calling thread, so call it from the render thread.
     */
    private static EGLContext m_Context;
    /**
     * A null path leaves the cover out of the JSON config.
     */
    private String m_CoverPath = null;
    private float m_CoverScale = 1.0f;
    /**
     * -1 means no mode chosen, so StartRecord writes no "mode" key.
     */
    private int m_CoverImageMode = -1;
    private String TAG = "ScreenShot";

    static public void InitOpenglContext(){
        m_Context = EGL14.eglGetCurrentContext();
    }
    static {
        // Runs once when the class is first initialised, before InitNDK can call into native code.
        System.loadLibrary("ScreenShot");
    }

    public void Setup(){
        InitNDK();
    }

    public native void InitNDK();

    public void SetNewPermissionPolicyEnable(boolean enable) {
        CCRecorder.SetNewPermissionPolicyEnable(enable);
    }

    public void SetQuality(int quality,int width,int height,int fps,int bitrate) {
        // Quality 0 to 3 selects a preset; any other value, such as 4 or -1, applies the explicit
        // width, height, fps and bitrate instead.
        if(quality >= 0 && quality <= 3) {
            m_Recorder.setQuality(quality);
        }else{
            m_Recorder.setWdith(width);
            m_Recorder.setHeight(height);
            m_Recorder.setFps(fps);
            m_Recorder.setBitrate(bitrate);
        }
    }

    public void EnableRecordAudio(boolean enabled) {
        m_Recorder.enableRecordAudio(enabled);
    }

    public void SetCoverSetting(String path, float scale, int mode){
        // The path is stored even when null, which removes the cover from later recordings.
        m_CoverPath = path;
        if(scale < 0.0f || scale > 1.0f) {
            Log.e(TAG, "SetCoverSetting: out of range");
        }

        // Out-of-range values are logged and then clamped rather than rejected, so 1.5 becomes 1.0
        // and -0.2 becomes 0.0.
        scale = scale < 0.0f ? 0.0f : (scale > 1.0f ? 1.0f : scale);

        m_CoverScale = scale;

        // Any other mode keeps the previously stored mode.
        if (mode == 0 || mode == 1) {
            m_CoverImageMode = mode;
        }

    }

    public void SetWaterMark(boolean enabled, String path, boolean internal_file, int x, int y, int width, int height) throws IOException {
        if (enabled) {
            Bitmap bitmap = null;
            // A null or empty path enables the recorder's built-in watermark instead of an
            // external bitmap.
            if (path != null && !path.isEmpty()) {

                if(internal_file){
                    // With internal_file the path is an APK asset name; a missing asset throws
                    // IOException to the caller.
                    InputStream assetsInputStream = UnityPlayer.currentActivity.getResources().getAssets().open(path);
                    if (assetsInputStream != null) {
                        try {
                            bitmap = BitmapFactory.decodeStream(assetsInputStream);
                        }
                        finally {
                            assetsInputStream.close();
                        }
                    }
                }else {
                    bitmap = BitmapFactory.decodeFile(path);
                }
                m_Recorder.setExternalWaterMarkBitmap(bitmap, x, y, width, height);
            } else {
                m_Recorder.enableDrawCCWaterMark(true);
            }
        } else {
            m_Recorder.enableDrawCCWaterMark(false);
        }
    }


    public void SetRecordRect(boolean enabled, float x, float y, float width, float height) {

        if(enabled) {
            // Converts origin and size to edges, so (10, 20, 100, 50) becomes left 10, top 20,
            // right 110, bottom 70.
            RectF rect = new RectF(x, y, x + width, y + height);
            m_Recorder.SetRecordRect(rect);
        } else {
            m_Recorder.SetRecordRect(null);
        }

    }

    public void SetLut(String path, boolean internal_file, int level) throws IOException {

        Bitmap bitmap =  null;
        // Negative levels clamp to 0; no upper bound is applied here.
        level = level < 0 ? 0 : level;
        if(internal_file){
            InputStream assetInputStream = UnityPlayer.currentActivity.getResources().getAssets().open(path);
            if(assetInputStream != null) {
                bitmap = BitmapFactory.decodeStream(assetInputStream);
            }
           
        }else{
            bitmap = BitmapFactory.decodeFile(path);
        }
        m_Recorder.setLut(bitmap, level);
    }

    public void SetIFrameInterval(float interval) {
        // Out-of-range values are logged, then clamped to 0.1 through 10, so 0.05 becomes 0.1 and
        // 12 becomes 10.
        if(interval < 0.1 || interval > 10.0f) {
            Log.e(TAG, "SetIFrameInterval: out of range");
        }

        interval = interval < 0.1f ? 0.1f : (interval > 10.0f ? 10.0f : interval);

        m_Recorder.setIFrameInterval(interval);
    }

    public int StartRecord(String outputPath, int mode) {

        JSONObject settings = new JSONObject();

        try {
            // Mode 0 leaves out the cache_record_mode key entirely.
            if(mode != 0) {
                settings.put("cache_record_mode", mode);
            }

            if(m_CoverPath != null) {
                JSONObject coverImage = new JSONObject();
                coverImage.put("path", m_CoverPath);
                coverImage.put("scale", m_CoverScale);

                // Mode is written only for 0 or 1, so the unset value -1 is omitted.
                if(m_CoverImageMode == 0){
                    coverImage.put("mode", 0);
                } else if(m_CoverImageMode == 1) {
                    coverImage.put("mode", 1);
                }
                settings.put("cover_image", coverImage);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }


        // The config and output path are set before startRecord; the method returns 0 whatever
        // happens.
        m_Recorder.configRecorderSettings(settings.toString());
        m_Recorder.setMoviePath(outputPath);
        m_Recorder.startRecord(UnityPlayer.currentActivity);
        return 0;
    }

    public int PauseRecord(boolean pause) {
        return m_Recorder.pauseRecord(pause);
    }

    public int Stop() {
        return m_Recorder.stopRecord();
    }

    public void SetDisplayOption(int option) {
        m_Recorder.setDisplayOption(option);
    }

    public void SetTextureRecord(int textureID, boolean flip, boolean flipx, int index) {

        // Slot layout is texture ID, the EGL context from InitOpenglContext, vertical and
        // horizontal flip as 0 or 1, and a fixed 0.
        Object[] params = new Object[5];
        params[0] = textureID;
        params[1] = m_Context;
        params[2] = (flip ? 1 : 0);
        params[3] = (flipx ? 1 : 0);
        params[4] = 0;
        // 256: texture capture parameter
        this.m_Recorder.setParameter(256, params);
    }

    public void SetRGBARecord() {
        // 258: enable RGBA capture
        this.m_Recorder.setParameter(258, null);
    }

    public void PushRGBAData(byte[] data) {
        // Copies the frame into a new heap buffer; flip sets position 0 and limit to data.length,
        // so the whole frame is readable.
        ByteBuffer buf = ByteBuffer.allocate(data.length);
        buf.put(data);
        buf.flip();
        Object[] params = new Object[1];
        params[0] = buf;
        // 257: push an RGBA frame
        this.m_Recorder.setParameter(257, params);
    }

    public int InitGameVoice(int sampleRate, int channelConfig, int audioFormat, int bufferSizeInBytes, int audioSource){

        return m_Recorder.initGameVoice(sampleRate, channelConfig, audioFormat, bufferSizeInBytes, audioSource);
    }

    public void PushGameVoiceData(byte[] data, int size){
        m_Recorder.pushGameVoiceData(data, size);
    }

    static private ScreenShot screenShot;
    /**
     * Each new instance replaces the static reference, so activity results go to the most recent
     * instance.
     */
    public ScreenShot() {
        screenShot = this;
        this.m_Recorder.SetRecordCallBack(new IRecordCallback() {
            @Override
            public void onStart() {
                // Notifies the Unity object ScreenMonoObject through OnStartRecord with "0"; the
                // other callbacks do nothing.
                UnityPlayer.UnitySendMessage("ScreenMonoObject", "OnStartRecord", "0");
            }

            @Override
            public void onEvent(int event, JSONObject info) {

            }

            @Override
            public void onError(int code, String msg) {

            }

            @Override
            public void onStop() {

            }
        });
    }

    public static void onActivityResultStatic(int requestCode, int resultCode, Intent data) {
        // Results that arrive before any instance is constructed are dropped.
        if (screenShot != null) {
            screenShot.onActivityResult(requestCode, resultCode, data);
        }
    }

    private void onActivityResult(int requestCode, int resultCode, Intent data) {
        this.m_Recorder.onActivityResult(UnityPlayer.currentActivity, requestCode, resultCode, data);
    }

    public void EnableAudioPlaybackCapture(boolean enableAudioPlaybackCapture) {
        this.m_Recorder.enableAudioPlaybackCapture(enableAudioPlaybackCapture);
    }

}
