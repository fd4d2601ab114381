/*
 * Event posted on the default EventBus with the profile that receiveUserInfo has just accepted.
 */
package app.userinfo.event;

import com.netease.cc.controller.uinfo.model.UserDetailInfo;

public class UserInfoUpdateEvent {
    public UserDetailInfo userInfo;

    public UserInfoUpdateEvent(UserDetailInfo userInfo) {
        this.userInfo = userInfo;
    }
}
