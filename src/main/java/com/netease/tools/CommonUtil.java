/*
 * Holds the shared result enum and a debug logger under a fixed tag.
 */
package com.netease.tools;

import android.util.Log;

/**
 * Shared by the Unity-facing tools. ENUM_RESULT names are sent to Unity as they are, and their
 * ordinals serve as activity request codes.
 */
public class CommonUtil
{
    private final static String TAG = "CommonUtil";

    /**
     * Reordering these values changes their ordinals and so the request codes built from them.
     */
    public enum ENUM_RESULT
    {
        eResult_Success,
        eResult_Failed,
        eResult_Picture,
        eResult_Video,
        eResult_ScreenRecord
    }

    public static void Log(String msg)
    {
        Log.d(TAG, msg);
    }
}
