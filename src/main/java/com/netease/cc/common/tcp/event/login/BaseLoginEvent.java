/*
 * Base for login-state events that keep their values in an Android Bundle. The one-argument
 * getters call the two-argument forms with defaults false, -1 and "". getBoolean and getString
 * return defValue when data is null.
 */
package com.netease.cc.common.tcp.event.login;

import android.os.Bundle;

public abstract class BaseLoginEvent {
    public Bundle data;

    public boolean getBoolean(String key) {
        return getBoolean(key,false);
    }

    public int getInt(String key) {
        return getInt(key,-1);
    }

    public String getString(String key) {
        return getString(key,"");
    }

    public boolean getBoolean(String key, boolean defValue) {
        return data != null?data.getBoolean(key,defValue):defValue;
    }

    public int getInt(String key, int defValue) {
        return data.getInt(key,defValue);
    }

    public String getString(String key, String defValue) {
        return data != null?data.getString(key,defValue):defValue;
    }

    @Override
    public String toString() {
        return "BaseLoginEvent{" +
                "data=" + data +
                '}';
    }
}
