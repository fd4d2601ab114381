/*
 * Keeps the logged-in user's data and reacts to user-related TCP broadcasts. registerReceivers
 * binds three sid/cid pairs to one UserInfoResponseHandler, which calls back into receiveUserInfo,
 * receiveCcToken or receiveSetResult. An accepted profile is written to UserConfig and announced
 * on the default EventBus. uid has to hold the current user before profile broadcasts arrive,
 * because only a matching profile is kept.
 */
package app.userinfo;

import com.netease.cc.common.config.AppConfig;
import com.netease.cc.common.config.UserConfig;
import com.netease.cc.common.log.Log;
import com.netease.cc.common.tcp.JsonData;
import com.netease.cc.common.tcp.helper.TcpHelper;
import com.netease.cc.common.tcp.helper.TcpResponseHandler;
import com.netease.cc.controller.uinfo.model.UserDetailInfo;

import app.userinfo.event.UserInfoResultEvent;
import app.userinfo.event.UserInfoUpdateEvent;

import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

public class UserInfoManager {

    /**
     * Created on the first getInstance call, with no locking.
     */
    public static UserInfoManager instance = null;
    public UserDetailInfo userInfo;
    public JSONObject userJson;
    /**
     * Starts as empty and reset returns it to empty, so a profile with a different uid is not
     * accepted until the current uid is set.
     */
    public String uid = "";
    public String nickname;
    public String avatarUrl;
    public String label;
    public int followerNum;
    /**
     * One handler serves all three registrations and holds a reference back to this manager.
     */
    public TcpResponseHandler responseHandler = new UserInfoResponseHandler(this);

    public static UserInfoManager getInstance() {
        if (instance == null) {
            instance = new UserInfoManager();
        }
        return instance;
    }

    /**
     * Clears the identity and the cached profile, but followerNum is left unchanged.
     */
    public void reset() {
        uid = "";
        nickname = "";
        avatarUrl = "";
        label = "";
        userJson = null;
        userInfo = null;
    }

    public void registerReceivers() {
        // Both tags are cancelled before registering again.
        TcpHelper.getInstance().cancel("TAG_USER_INFO_BC");
        TcpHelper.getInstance().cancel("TAG_CC_TOKEN_BC");
        TcpHelper.getInstance().recvBroadcast("TAG_USER_INFO_BC", (short) 6144,
                (short) 13, true, responseHandler);
        TcpHelper.getInstance().recvBroadcast("TAG_CC_TOKEN_BC", (short) 6144,
                (short) 80, true, responseHandler);
        // The second registration under TAG_USER_INFO_BC listens for sid 19 / cid 18, which the
        // handler passes to receiveSetResult.
        TcpHelper.getInstance().recvBroadcast("TAG_USER_INFO_BC", (short) 19,
                (short) 18, true, responseHandler);
    }

    public final void receiveUserInfo(JsonData jsonData) {
        if (jsonData == null) {
            Log.e("TAG_USER_INFO", "receiveUserInfo > jsonData is null", true);
            return;
        }
        // A missing result reads as -1, so only an explicit 0 counts as success. For example,
        // result 5 is logged and the message is dropped.
        int result = jsonData.mJsonData.optInt("result", -1);
        if (result != 0) {
            String warn = String.format(Locale.getDefault(), "receiveUserInfo > result: %d", result);
            Log.e("TAG_USER_INFO", warn, true);
            return;
        }
        UserDetailInfo userInfo = UserDetailInfo.fromJson(jsonData.mJsonData.toString());
        if (userInfo == null) {
            String error = "receiveUserInfo > failed to parse UserDetailInfo";
            Log.e("TAG_USER_INFO", error, true);
            return;
        }
        // A profile for any other uid is ignored. A match replaces userInfo, writes each field to
        // UserConfig and posts UserInfoUpdateEvent.
        if (userInfo.uid != null && userInfo.uid.equals(uid)) {
            this.userInfo = userInfo;
            UserConfig.setUserPUrl(userInfo.pUrl);
            UserConfig.setUserNickName(userInfo.nickname);
            UserConfig.setUserPUrl(userInfo.pUrl);
            UserConfig.setUserPType(userInfo.pType);
            // Appending "" stores cuteId as a string.
            UserConfig.setUserCCID(userInfo.cuteId + "");
            UserConfig.setUserUID(userInfo.uid);
            UserConfig.setUserLabel(userInfo.label);
            UserConfig.setUserGender(userInfo.gender);
            EventBus.getDefault().post(new UserInfoUpdateEvent(userInfo));
        }
    }

    public final void receiveSetResult(JsonData jsonData) {
        if (jsonData != null && jsonData.mJsonData != null) {
            int result = jsonData.mJsonData.optInt("result", -1);
            // Success posts an empty UserInfoResultEvent. Any other result and null data are
            // ignored without logging.
            if (result == 0) {
                EventBus.getDefault().post(new UserInfoResultEvent());
            }
        }
    }

    public final void receiveCcToken(JsonData jsonData) {
        if (jsonData == null) {
            Log.e("TAG_USER_INFO", "receiverCcToken > jsonData is null", true);
            return;
        }
        int result = jsonData.mJsonData.optInt("result", -1);
        if (result != 0) {
            String warn = String.format(Locale.getDefault(), "receiverCcToken > result: %d", result);
            Log.e("TAG_USER_INFO", warn, true);
            return;
        }
        // Without a data object nothing is stored, and a missing cc_token stores an empty string.
        JSONObject jsonObject = jsonData.mJsonData.optJSONObject("data");
        if (jsonObject != null) {
            String ccToken = jsonObject.optString("cc_token", "");
            AppConfig.setCcToken(ccToken);
            Log.d("TAG_USER_INFO", "setCcToken", false);
        }
    }
}
