/*
 * Routes user-related TCP responses to UserInfoManager by sid and then by cid, and ignores any
 * pair it does not list. Besides the three registered pairs, it also handles sid -24574 / cid 3
 * follower-count updates.
 */
package app.userinfo;

import android.text.TextUtils;

import com.netease.cc.common.log.CLog;
import com.netease.cc.common.tcp.JsonData;
import com.netease.cc.common.tcp.helper.TcpResponseHandler;
import com.netease.ccrlsdk.live.LiveInfoManager;

/**
 * Dispatches the user related TCP broadcasts to the {@link UserInfoManager}.
 */
public class UserInfoResponseHandler extends TcpResponseHandler {
  public final UserInfoManager controller;

  public UserInfoResponseHandler(UserInfoManager uInfoController) {
    this.controller = uInfoController;
  }

  @Override
  public void onResponse(String tag, short sid, short cid, JsonData jsonData) {
    switch (sid) {
      case 6144:
        switch (cid) {
          case 13:
            controller.receiveUserInfo(jsonData);
            break;
          case 80:
            controller.receiveCcToken(jsonData);
            break;
        }
        break;
      // The follower count applies only when the message uid equals the manager's uid, and a
      // missing follower_num reads as 0. The count is stored on the manager and copied to
      // LiveInfoManager.
      case -24574:
        switch (cid) {
          case 3:
            if (jsonData != null && jsonData.mJsonData != null) {
              if (!TextUtils.equals(jsonData.mJsonData.optString("uid"), controller.uid)) {
                return;
              }
              controller.followerNum = jsonData.mJsonData.optInt("follower_num");
              LiveInfoManager.getInstance().currentFansNum = controller.followerNum;
            }
            break;
        }
        break;
      case 19:
        switch (cid) {
          case 18:
            controller.receiveSetResult(jsonData);
            break;
        }
        break;
    }
  }

  @Override
  public void onTimeout(String tag, short sid, short cid) {
    // A timeout is only logged, and nothing is retried here.
    CLog.w("UInfoController", " onTimeout");
  }
}
