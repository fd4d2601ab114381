// Stand-in for the game SDK framework's manager (the framework is not part of this project): only
// the property store the notification kit reads and writes.
package com.netease.ntunisdk.base;

import java.util.HashMap;
import java.util.Map;

public class SdkMgr {
    private static final SdkMgr inst = new SdkMgr();
    private final Map<String, String> props = new HashMap<String, String>();

    public static SdkMgr getInst() {
        return inst;
    }

    public synchronized String getPropStr(String key, String def) {
        String value = props.get(key);
        return value != null ? value : def;
    }

    public synchronized void setPropStr(String key, String value) {
        props.put(key, value);
    }
}
