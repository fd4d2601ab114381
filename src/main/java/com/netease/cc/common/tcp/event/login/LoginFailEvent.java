/*
 * Login-failure event that newInstance builds around a Bundle. Its getter overrides repeat the
 * BaseLoginEvent bodies, so lookups and defaults are the same as in the base class, and toString
 * still prints "BaseLoginEvent{".
 */
package com.netease.cc.common.tcp.event.login;

import android.os.Bundle;

import org.jetbrains.annotations.NotNull;

public class LoginFailEvent extends BaseLoginEvent {

    public static final String TAG = "LoginFailEvent";

    @Override
    public boolean getBoolean(String key) {
        return getBoolean(key,false);
    }

    @Override
    public int getInt(String key) {
        return getInt(key,-1);
    }

    @Override
    public String getString(String key) {
        return getString(key,"");
    }

    @Override
    public boolean getBoolean(String key, boolean defValue) {
        return data != null?data.getBoolean(key,defValue):defValue;
    }

    @Override
    public int getInt(String key, int defValue) {
        return data.getInt(key,defValue);
    }

    @Override
    public String getString(String key, String defValue) {
        return data != null?data.getString(key,defValue):defValue;
    }

    /**
     * The Bundle reference itself is stored, so changes the caller makes to it later show through
     * the event's getters.
     */
    public static LoginFailEvent newInstance(@NotNull Bundle data) {
        LoginFailEvent event = new LoginFailEvent();
        event.data = data;
        return event;
    }

}
