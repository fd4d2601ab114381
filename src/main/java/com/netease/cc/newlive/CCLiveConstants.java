/*
 * Groups the capture-mode and push-URL-list enums with two int codes; EngineConfig defaults to
 * URL_TYPE.CC and CAPTURE_MODE.SCREEN_LIVE.
 */
package com.netease.cc.newlive;

/**
 * Engine-wide enums and the codes the engine sends with the user info.
 */
public class CCLiveConstants {

    // 采集模式
    public enum CAPTURE_MODE {
        CAMERA_LIVE,
        CAMERA_LIVE_2nd,
        SCREEN_LIVE,
        AUDIO_LIVE
    }

    // 推流地址列表类型
    public enum URL_TYPE {
        CC,
        TEST
    }

    // 采集类型: 录屏SDK
    public static final int CAPTURE_TYPE_SCREEN_RECORDER_SDK = 3;

    // 客户端类型: Android SDK
    public static final int CLIENT_TYPE_ANDROID_SDK = 1;
}
