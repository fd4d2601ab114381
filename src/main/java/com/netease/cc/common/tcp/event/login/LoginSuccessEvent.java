/*
 * Login-success event that newInstance builds from a Bundle. Its getter overrides match the
 * BaseLoginEvent bodies, so a missing key gives false, -1 or "", and toString prints
 * "BaseLoginEvent{".
 */
package com.netease.cc.common.tcp.event.login;

import android.os.Bundle;

import org.jetbrains.annotations.NotNull;

public class LoginSuccessEvent extends BaseLoginEvent {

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
     * No copy is made: the event reads the caller's Bundle, so entries added after creation are
     * visible.
     */
    public static LoginSuccessEvent newInstance(@NotNull Bundle data) {
        LoginSuccessEvent event = new LoginSuccessEvent();
        event.data = data;
        return event;
    }
}
