/*
 * Supplies do-nothing defaults: token expiry is ignored and role info is an empty string.
 */
package com.netease.ccrlsdk;

/**
 * CCLiveSDKCallback 的空实现，接入方只覆盖需要的回调
 */
public abstract class SimpleSDKCallBack implements CCLiveSDKCallback {

    @Override
    public void onTokenExpire() {
    }

    @Override
    public String getGameRoleInfo() {
        return "";
    }
}
