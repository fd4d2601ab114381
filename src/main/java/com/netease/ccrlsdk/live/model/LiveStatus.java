/*
 * Plain three-value enum; declaration order fixes each value's ordinal.
 */
package com.netease.ccrlsdk.live.model;

/**
 * 直播状态：预览、直播中、已停止
 */
public enum LiveStatus {
    LIVE_PREVIEW,
    LIVING,
    LIVING_STOP
}
