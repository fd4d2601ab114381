/*
 * Connects the game's JSON extendFunc requests to the CC record-live SDK. extendFunc parses a
 * request, accepts it only for this channel and one of four method ids, and stores it in
 * mJsonObject, where the helper methods read their parameters. initLive runs directly, while the
 * other methods go through callFunctions, which refuses them until initLive has succeeded.
 * initLive configures the CC SDK with callbacks that notify the game through extendFuncCall, then
 * passes it the auth type and ticket. Errors return to the game as the stored request with a
 * "result" field added; login, payment and account methods are empty stubs.
 */
package com.netease.ntunisdk;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.netease.ccrlsdk.CCRecordLiveSDKMgr;
import com.netease.ccrlsdk.LiveSDKInitConfig;
import com.netease.ccrlsdk.SimpleSDKCallBack;
import com.netease.ntunisdk.base.OnFinishInitListener;
import com.netease.ntunisdk.base.OrderInfo;
import com.netease.ntunisdk.base.SdkBase;
import com.netease.ntunisdk.base.SdkMgr;
import com.netease.ntunisdk.base.UniSdkUtils;

import java.util.HashSet;

import org.json.JSONException;
import org.json.JSONObject;

public class SdkCcBroadcastLive extends SdkBase {

    private static final String TAG = "SdkCcBroadcastLive";
    private static final String CHANNEL = "cc_broadcast_live";
    private static final String USER_GAME_ROLE_INFO = "USER_GAME_ROLE_INFO";
    private static final String VERSION = "1.0.9.2";
    private static final String METHOD_START_LIVE = "startLive";
    private static final String METHOD_STOP_LIVE = "stopLive";
    private static final String METHOD_INIT_LIVE = "initLive";
    private static final String METHOD_UPDATE_TICKET = "updateTicket";

    /**
     * Set to true only at the end of a fully successful initLive and read by callFunctions to gate
     * startLive, stopLive and updateTicket.
     */
    private boolean isCcBroadcastLiveInited = false;
    /**
     * Created in init, and extendFunc reads it, so init must run before any extendFunc request.
     */
    private HashSet<String> mMethodSet;
    /**
     * The last accepted request, replaced by each one; initLive and updateTicket read their
     * parameters from it and extendFuncCallback writes its result into it.
     */
    private JSONObject mJsonObject;

    public SdkCcBroadcastLive(Context mContext) {
        super(mContext);
        setFeature("INNER_MODE_NO_PAY", true);
        setFeature("INNER_MODE_SECOND_CHANNEL", true);
    }

    @Override
    public void init(OnFinishInitListener listener) {
        mMethodSet = new HashSet<>();
        mMethodSet.add(METHOD_START_LIVE);
        mMethodSet.add(METHOD_STOP_LIVE);
        mMethodSet.add(METHOD_INIT_LIVE);
        mMethodSet.add(METHOD_UPDATE_TICKET);

        // Code 0 is reported at once, because the CC SDK itself is configured later by an initLive
        // request.
        if (listener != null) {
            listener.finishInit(0);
        }
    }

    @Override
    protected String getUniSDKVersion() {
        return getSDKVersion();
    }

    @Override
    public void extendFunc(String jsonStr) {
        UniSdkUtils.i(TAG, "extendFunc: " + jsonStr);
        // A malformed JSON string, a missing channel or a missing methodId is only logged; no
        // callback reaches the game.
        try {
            JSONObject jsonObject = new JSONObject(jsonStr);
            String channel = jsonObject.optString("channel");
            if (TextUtils.isEmpty(channel)) {
                UniSdkUtils.w(TAG, "extendFunc: channel is not exist");
                return;
            }
            String methodId = jsonObject.optString("methodId");
            if (TextUtils.isEmpty(methodId)) {
                UniSdkUtils.w(TAG, "extendFunc: methodId is not exist");
                return;
            }
            // For example, {"channel":"cc_broadcast_live","methodId":"startLive"} passes this
            // check, while the same request with any other channel is ignored.
            if (!mMethodSet.contains(methodId) || !getChannel().equals(channel)) {
                UniSdkUtils.w(TAG, "not for this");
                return;
            }
            mJsonObject = jsonObject;
            // initLive skips the init gate because it is the call that opens it.
            if (METHOD_INIT_LIVE.equals(methodId)) {
                initLive();
            } else {
                callFunctions(methodId);
            }
        } catch (JSONException e) {
            UniSdkUtils.w(TAG, "" + e.getMessage());
        }
    }

    private void callFunctions(String methodId) {
        // Every method other than initLive, stopLive included, is rejected with an error callback
        // until initLive has succeeded.
        if (!isCcBroadcastLiveInited) {
            UniSdkUtils.w(TAG, "callFunctions: cc_live is not init yet.");
            extendFuncCallback("cc_live is not init yet.");
            return;
        }
        if (METHOD_START_LIVE.equals(methodId)) {
            startLive();
        } else if (METHOD_STOP_LIVE.equals(methodId)) {
            stopLive();
        } else if (METHOD_UPDATE_TICKET.equals(methodId)) {
            updateTicket();
        }
    }

    private void initLive() {
        UniSdkUtils.i(TAG, "initLive");
        // The game name is resolved in this order: the GAME_NAME property, then the APP_NAME
        // property, then the application label.
        String gameName = SdkMgr.getInst().getPropStr("GAME_NAME");
        if (TextUtils.isEmpty(gameName)) {
            gameName = "" + SdkMgr.getInst().getPropStr("APP_NAME");
        }
        if (TextUtils.isEmpty(gameName)) {
            gameName = getApplicationName(myCtx);
        }
        // A "gameName" key in the request overrides the name resolved above; the resolved name is
        // only the fallback.
        gameName = mJsonObject.optString("gameName", gameName);
        if (TextUtils.isEmpty(gameName)) {
            UniSdkUtils.w(TAG, "initLive: gameName is not exist");
            extendFuncCallback("initLive: gameName is not exist");
            return;
        }
        String gameType = mJsonObject.optString("gameType");
        if (TextUtils.isEmpty(gameType)) {
            UniSdkUtils.w(TAG, "initLive: gameType is not exist");
            extendFuncCallback("initLive: gameType is not exist");
            return;
        }
        boolean debugMode = mJsonObject.optBoolean("debugMode", false);

        // scheme前缀：去掉点的包名，最多取末尾10个字符
        String pkgName = myCtx.getPackageName().replace(".", "");
        // For example, "com.example.game" becomes "comexamplegame" (14 characters), and its last
        // 10 characters give "xamplegame"; a shorter name is used whole.
        int len = pkgName.length();
        if (len >= 10) {
            pkgName = pkgName.substring(len - 10, len);
        }
        // The CC SDK is initialized before the ticket is checked, so a request without a ticket
        // leaves it initialized while isCcBroadcastLiveInited stays false.
        CCRecordLiveSDKMgr.init(new LiveSDKInitConfig.Builder()
                .gameName(gameName)
                .gameType(gameType)
                .intentSchemePrefix(pkgName)
                .debugMode(debugMode)
                .sdkCallback(new SimpleSDKCallBack() {
                    @Override
                    public void onTokenExpire() {
                        // The game learns of the expiry through methodId "ticketExpired" and can
                        // answer with an updateTicket request, which hands the CC SDK a new token.
                        UniSdkUtils.i(TAG, "onTokenExpire: ticket is expire");
                        try {
                            JSONObject resultObject = new JSONObject();
                            resultObject.putOpt("result", "ticket is expire");
                            resultObject.putOpt("methodId", "ticketExpired");
                            resultObject.putOpt("channel", CHANNEL);
                            extendFuncCall(resultObject.toString());
                        } catch (JSONException e) {
                            UniSdkUtils.w(TAG, "" + e.getMessage());
                        }
                    }

                    @Override
                    public String getGameRoleInfo() {
                        // The returned value is read synchronously from the USER_GAME_ROLE_INFO
                        // property; the getUserGameRoleInfo notification sent to the game does not
                        // change what is returned.
                        UniSdkUtils.i(TAG, "getGameRoleInfo");
                        String roleInfo = SdkMgr.getInst().getPropStr(USER_GAME_ROLE_INFO);
                        UniSdkUtils.i(TAG, "roleInfo = " + roleInfo);
                        try {
                            JSONObject resultObject = new JSONObject();
                            resultObject.putOpt("methodId", "getUserGameRoleInfo");
                            resultObject.putOpt("channel", CHANNEL);
                            extendFuncCall(resultObject.toString());
                        } catch (JSONException e) {
                            UniSdkUtils.w(TAG, "" + e.getMessage());
                        }
                        return roleInfo;
                    }
                }).build());
        int useType = SdkMgr.getInst().getAuthType();
        UniSdkUtils.i(TAG, "initLive: useType is " + useType);
        // 授权类型 6 按 7 传给CC SDK
        if (useType == 6){
            useType =7;
        }
        // 令牌信息
        String ticket = mJsonObject.optString("ticket");
        UniSdkUtils.i(TAG, "initLive: ticket is " + (TextUtils.isEmpty(ticket) ? "empty" : "present"));
        if (TextUtils.isEmpty(ticket)) {
            UniSdkUtils.w(TAG, "initLive: ticket is not exist");
            extendFuncCallback("initLive: ticket is not exist");
            return;
        }
        CCRecordLiveSDKMgr.setUniSdkToken(useType, ticket);
        // The flag is set only after the token has been passed, so callFunctions stays closed if
        // any earlier check failed.
        isCcBroadcastLiveInited = true;
        // On success the request is echoed back unchanged, without a "result" field, on the UI
        // thread; the cast requires myCtx to be an Activity.
        if (myCtx != null) {
            ((Activity) myCtx).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    extendFuncCall(mJsonObject.toString());
                }
            });
        }
    }

    private void startLive() {
        UniSdkUtils.i(TAG, "startLive");
        CCRecordLiveSDKMgr.startLive(myCtx);
    }

    private void stopLive() {
        UniSdkUtils.i(TAG, "stopLive");
        CCRecordLiveSDKMgr.destroy();
    }

    private void updateTicket() {
        // This repeats initLive's auth-type mapping and ticket check so the token can be replaced
        // without initializing the CC SDK again.
        int useType = SdkMgr.getInst().getAuthType();
        UniSdkUtils.i(TAG, "initLive: useType is " + useType);
        if (useType == 6){
            useType =7;
        }
        // 令牌信息
        String ticket = mJsonObject.optString("ticket");
        UniSdkUtils.i(TAG, "updateTicket: ticket is " + (TextUtils.isEmpty(ticket) ? "empty" : "present"));
        // With no ticket, setUniSdkToken is not called and the game receives an error callback.
        if (TextUtils.isEmpty(ticket)) {
            UniSdkUtils.w(TAG, "updateTicket: ticket is not exist");
            extendFuncCallback("updateTicket: ticket is not exist");
            return;
        }
        CCRecordLiveSDKMgr.setUniSdkToken(useType, ticket);
    }

    private static String getApplicationName(Context context) {
        // labelRes is 0 when the label is not a string resource, which yields null; initLive then
        // fails unless the request supplies a gameName.
        int stringId = context.getApplicationInfo().labelRes;
        return stringId == 0 ? null : context.getString(stringId);
    }

    private void extendFuncCallback(String result) {
        try {
            // putOpt writes into the stored request, so the game gets back its own fields plus
            // "result".
            mJsonObject.putOpt("result", result);
            extendFuncCall(mJsonObject.toString());
        } catch (JSONException e) {
            UniSdkUtils.w(TAG, "extendFuncCallback: " + e.getMessage());
        }
    }

    /**
     * The account and payment entry points are empty, and the uid and session getters return null.
     */
    @Override
    public void login() {
    }

    @Override
    public void checkOrder(OrderInfo mOrderInfo) {
    }

    @Override
    public String getLoginUid() {
        return null;
    }

    @Override
    public String getLoginSession() {
        return null;
    }

    @Override
    public String getSDKVersion() {
        return VERSION;
    }

    @Override
    public void openManager() {
    }

    @Override
    public void logout() {
    }

    /**
     * extendFunc compares each request's "channel" with this value.
     */
    @Override
    public String getChannel() {
        return CHANNEL;
    }

    @Override
    public void upLoadUserInfo() {

    }
}
