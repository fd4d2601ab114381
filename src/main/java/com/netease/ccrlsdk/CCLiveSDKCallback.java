/*
 * Host-implemented callbacks for token expiry and supplying game role information.
 */
package com.netease.ccrlsdk;

public interface CCLiveSDKCallback {
    /**
     * token失效回调
     */
    void onTokenExpire();

    /**
     * 获取游戏角色信息
     *
     * @return 游戏角色信息字符串
     */
    String getGameRoleInfo();
}
