/*
 * Two public flags for the Zhima verification outcome; both are false by default.
 */
package com.netease.cc.auth.model;

import com.netease.cc.utils.JsonModel;

/**
 * 芝麻认证结果 (-24316, 2203)
 */
public class ZhimaAuthResult extends JsonModel {
    public boolean passed;
    public boolean failedTooMuch;
}
