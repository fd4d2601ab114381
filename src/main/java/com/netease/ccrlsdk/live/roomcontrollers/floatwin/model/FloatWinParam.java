package com.netease.ccrlsdk.live.roomcontrollers.floatwin.model;

/**
 * Parameters of the float window.
 */
public class FloatWinParam {
}
