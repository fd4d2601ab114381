/*
 * Carries a login outcome as a type plus a numeric code; the only constructor overwrites both
 * field defaults.
 */
package com.netease.cc.controller.login.event;

public class LoginEvent {
    public enum Type {
        DEFAULT,
        LOGIN_FAILURE,
        LOGIN_SUCCESS,
        LOGOUT
    }

    public Type type = Type.DEFAULT;

    public int code = -200;

    public LoginEvent(Type type, int code) {
        this.type = type;
        this.code = code;
    }
}
