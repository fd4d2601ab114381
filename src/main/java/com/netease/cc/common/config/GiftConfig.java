/*
 * Stores one gift configuration string under a single key in its own namespace. clear() wipes the
 * whole namespace, while clearGiftConfig removes only that key.
 */
package com.netease.cc.common.config;

import android.annotation.SuppressLint;

import com.netease.cc.kv.KVBaseConfig;

@SuppressLint("ApplySharedPref")
public class GiftConfig extends KVBaseConfig {

    public static final String ID = "com.netease.ccrecordlivesdk.giftconfig";

    /**
     * Not final; changing it moves later reads and writes to a different key.
     */
    public static String GIFT_CONFIG = "gift_config";

    public static void clear() {
        KVBaseConfig.clear(ID);
    }

    public static String getGiftConfig() {
        // Returns "" when no configuration has been saved.
        return KVBaseConfig.getString(ID, GIFT_CONFIG, "");
    }

    public static void saveGiftConfig(String giftConfig) {
        KVBaseConfig.setString(ID, GIFT_CONFIG, giftConfig);
    }

    public static void clearGiftConfig() {
        KVBaseConfig.remove(ID, GIFT_CONFIG);
    }
}
