/*
 * One static key frame interval, shared by every engine in the process.
 */
package com.netease.cc.newlive.config;

public class EncoderSettings {
    // 关键帧间隔(秒)
    public static int iFrameInterval = 2;
}
