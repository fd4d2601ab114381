/*
 * Result of a verification-code request, with checks on its fields and a toast for the countdown
 * tip.
 */
package com.netease.cc.auth.model;

import app.live.helper.LiveAppUtils;
import app.manager.AppContext;

import android.widget.Toast;

import com.netease.cc.utils.JsonModel;

/**
 * 获取验证码结果 (3, 26)。rcode 为 0 表示已下发；
 * 带 smsPhone/smsWord 时需要用户主动发短信完成验证
 */
public class VerifyCodeInfo extends JsonModel {
    /**
     * Defaults to -1, so needUpdateLayout is false when the response carries no rcode.
     */
    public int rcode = -1;
    //倒计时秒数
    public int countDown;
    public String smsPhone;
    public String smsWord;
    //倒计时提示
    public String tips;

    public boolean needUpdateLayout() {
        return rcode == 0;
    }

    public boolean needShowMessage() {
        // The number and the text must both be non-null and non-empty; if either is missing the
        // result is false.
        return smsPhone != null && smsPhone.length() > 0 && smsWord != null && smsWord.length() > 0;
    }

    public void showCountDownTips() {
        // Null or empty tips show nothing.
        if (tips != null && tips.length() > 0) {
            LiveAppUtils.showToast(AppContext.getApplication(), tips, Toast.LENGTH_SHORT);
        }
    }
}
