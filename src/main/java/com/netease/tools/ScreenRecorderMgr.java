/*
 * Holds the screen-recording state that the Unity side and the recording service share, through a
 * lazily created singleton that keeps the projection manager, the running recorder and the service
 * intent. StartRecord asks the user for capture permission, and onActivityResult stores the intent
 * of the service that records. StopRecord then quits the recorder and stops that service.
 */
package com.netease.tools;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.media.projection.MediaProjectionManager;
import android.os.Build;

import com.unity3d.player.UnityPlayer;

@SuppressLint("NewApi")
public class ScreenRecorderMgr
{
    public MediaProjectionManager mMediaProjectionManager;
    public ScreenRecorder mRecorder;
    public Intent mServiceIntent;

    private static ScreenRecorderMgr instance = null;

    /**
     * The first call reads the projection manager from the current Unity activity, so that
     * activity must exist by then.
     */
    public static ScreenRecorderMgr Instance()
    {
        if (instance == null)
        {
            instance = new ScreenRecorderMgr();
            instance.mMediaProjectionManager = (MediaProjectionManager) UnityPlayer.currentActivity.getSystemService(Context.MEDIA_PROJECTION_SERVICE);
        }
        return instance;
    }

    public void onActivityResult(Intent serviceIntent)
    {
        mServiceIntent = serviceIntent;
    }


    public static void StartRecord()
    {

        Intent captureIntent = ScreenRecorderMgr.Instance().mMediaProjectionManager.createScreenCaptureIntent();
        // The request code is the enum's ordinal, so the activity result comes back tagged with
        // that value.
        UnityPlayer.currentActivity.startActivityForResult(captureIntent, CommonUtil.ENUM_RESULT.eResult_ScreenRecord.ordinal());
    }

    public static void StopRecord()
    {
        // Each field is cleared after use, so a second call does nothing.
        if (Instance().mRecorder != null)
        {
            Instance().mRecorder.quit();
            Instance().mRecorder = null;
        }

        if (Instance().mServiceIntent != null)
        {
            UnityPlayer.currentActivity.stopService(Instance().mServiceIntent);
            Instance().mServiceIntent = null;
        }
    }

    public static boolean IsSupport()
    {
       // Screen capture through MediaProjection needs API 21 or later.
       if(Build.VERSION.SDK_INT >= 21)
           return true;
        return false;
    }

    public static boolean IsRecording()
    {
        return Instance().mRecorder != null;
    }
}
