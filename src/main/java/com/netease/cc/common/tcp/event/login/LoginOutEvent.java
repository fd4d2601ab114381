/*
 * Logout event that newInstance builds from a Bundle. Every getter override repeats the
 * BaseLoginEvent body, so the defaults are false, -1 and "", and toString prints
 * "BaseLoginEvent{".
 */
package com.netease.cc.common.tcp.event.login;

import android.os.Bundle;

import org.jetbrains.annotations.NotNull;

public class LoginOutEvent extends BaseLoginEvent {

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
     * Stores the caller's Bundle itself, so each getter reads whatever that Bundle holds at the
     * time of the call.
     */
    public static LoginOutEvent newInstance(@NotNull Bundle data) {
        LoginOutEvent event = new LoginOutEvent();
        event.data = data;
        return event;
    }

}
