// Stand-in for the game SDK framework's base of every channel plug-in (the framework is not part
// of this project). It holds the framework's properties, which the framework and all its plug-ins
// share, and hands results back to the game through Unity (SdkU3d.UNITY_OBJECT): extendFuncCall,
// shareFinished, loginDone. ntExtendFunc routes a JSON call by its "channel" to that plug-in.
package com.netease.ntunisdk.base;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;

import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public abstract class SdkBase implements GamerInterface {
    private static final String TAG = "UniSDK Base";

    /** The framework's properties: its config and what the plug-ins set. */
    static final Map<String, String> props = new ConcurrentHashMap<String, String>();

    protected Context myCtx;
    private boolean login;

    public SdkBase(Context context) {
        myCtx = context;
    }

    public void init(OnFinishInitListener listener) {
        listener.finishInit(0);
    }

    protected String getUniSDKVersion() {
        return getSDKVersion();
    }

    /** Extension calls of this channel, as JSON with "methodId". */
    public void extendFunc(String json) {
        UniSdkUtils.w(TAG, getChannel() + " has no extendFunc: " + json);
    }

    public void login() {
    }

    public void logout() {
        login = false;
    }

    public void checkOrder(OrderInfo orderInfo) {
    }

    public String getLoginUid() {
        return hasLogin() ? getPropStr("UIN") : "";
    }

    public String getLoginSession() {
        return hasLogin() ? getPropStr("SESSION") : "";
    }

    public String getSDKVersion() {
        return SdkMgr.getBaseVersion();
    }

    public void openManager() {
    }

    public String getChannel() {
        return getPropStr("CHANNEL", "");
    }

    public void upLoadUserInfo() {
    }

    /** A channel that cannot share reports failure. */
    public void share(ShareInfo shareInfo) {
        UniSdkUtils.w(TAG, getChannel() + " cannot share " + shareInfo);
        shareFinished(false);
    }

    /** The channel that takes this share, or "" when it is not this one. */
    protected String specialShareChannel(ShareInfo shareInfo) {
        return "";
    }

    public boolean hasPlatform(String platform) {
        return false;
    }

    public void setFeature(String key, boolean value) {
        props.put(key, value ? "1" : "0");
    }

    public void setPropInt(String key, int value) {
        props.put(key, String.valueOf(value));
    }

    public String getPropStr(String key) {
        return props.get(key);
    }

    public String getPropStr(String key, String defValue) {
        String value = props.get(key);
        return value == null ? defValue : value;
    }

    public void setPropStr(String key, String value) {
        if (value == null) {
            props.remove(key);
        } else {
            props.put(key, value);
        }
    }

    public int getAuthType() {
        try {
            return Integer.parseInt(getPropStr("AUTH_TYPE", "0"));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** A result of an extension call, to the game. */
    public void extendFuncCall(String json) {
        UnityPlayer.UnitySendMessage(SdkU3d.UNITY_OBJECT, "extendFuncCall", json);
    }

    /** Hands an extension call to the plug-in of its "channel". */
    public void ntExtendFunc(String json) {
        String channel = "";
        try {
            channel = new JSONObject(json).optString("channel");
        } catch (Exception e) {
            UniSdkUtils.e(TAG, "ntExtendFunc: " + e.getMessage());
        }
        SdkBase plugin = SdkMgr.getChannelInst(channel);
        if (plugin != null) {
            plugin.extendFunc(json);
        } else {
            UniSdkUtils.w(TAG, "ntExtendFunc: no channel " + channel);
        }
    }

    public void shareFinished(boolean success) {
        UnityPlayer.UnitySendMessage(SdkU3d.UNITY_OBJECT, "shareFinished", String.valueOf(success));
    }

    public void loginDone(int code) {
        login = code == 0;
        UnityPlayer.UnitySendMessage(SdkU3d.UNITY_OBJECT, "loginDone", String.valueOf(code));
    }

    public boolean hasLogin() {
        return login;
    }

    public void handleOnRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }

    public void handleOnNewIntent(Intent intent) {
    }

    public void handleOnPause() {
    }

    public void handleOnResume() {
    }

    public void handleOnStart() {
    }

    public void handleOnRestart() {
    }

    public void handleOnStop() {
    }

    public void handleOnBackPressed() {
    }

    public void handleOnConfigurationChanged(Configuration newConfig) {
    }

    public void handleOnActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
