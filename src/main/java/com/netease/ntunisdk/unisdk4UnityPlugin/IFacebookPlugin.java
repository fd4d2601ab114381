package com.netease.ntunisdk.unisdk4UnityPlugin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Contract for a Facebook plugin: the host forwards activity lifecycle calls, and shareToFacebook
 * takes the link to share.
 */
public interface IFacebookPlugin  {
    /**
     * @param aRequestCode 请求码
     * @param aResultCode 结果码
     * @param in 其他信息
     */
    void onActivityResult(int aRequestCode, int aResultCode, Intent in);

    void onCreate(Activity a, Bundle savedInstanceState);

    /**
     * @param url 分享的连接
     */
    void shareToFacebook(String url);
}
