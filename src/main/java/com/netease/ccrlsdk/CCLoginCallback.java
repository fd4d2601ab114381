package com.netease.ccrlsdk;

import android.app.Activity;
import android.support.annotation.Nullable;

/**
 * Failure codes are negative and CODE_SUCCESS is 0, so callers can test "type < 0" for a failure.
 */
public interface CCLoginCallback {
    /**
     * 登录失败错误码
     */
    int CODE_URS_INVALID = -1;
    /**
     * Token and ticket failures get their own codes, apart from CODE_URS_INVALID.
     */
    int CODE_TOKEN_INVALID = -2;
    int CODE_TICKET_INVALID = -3;
    /**
     * 登录失败错误码
     */
    int CODE_NOT_NETWORK = -4;
    int CODE_TIMEOUT = -5;
    /**
     * 未知的失败
     */
    int CODE_UNKNOWN = -99;
    /**
     * 成功码
     */
    int CODE_SUCCESS = 0;


    /**
     * 登录回调.
     *
     * @param result  是否登录成功
     * @param type    错误码
     * @param message 返回消息
     */
    void onLoginCallBack(@Nullable Activity activity, boolean result, int type, String message);

    /**
     * 注销登录通知
     */
    void onUnLoginNotify(@Nullable Activity activity);

    /**
     * 账号被顶通知
     */
    void onBeLogoutNotify(@Nullable Activity activity);
}
