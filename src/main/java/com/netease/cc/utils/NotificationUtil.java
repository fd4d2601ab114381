/*
 * Declares the contact notification categories as an enum, plus a shared map from int keys to
 * integer lists that the static initializer creates empty when the class loads.
 */
package com.netease.cc.utils;

import android.util.SparseArray;

import com.netease.ccrecordlivesdk.R;

import java.util.List;

public class NotificationUtil {

    public enum ContactNotifyType {
        /**
         * 群聊单聊
         */
        GROUP_SINGLE_CHAT,
        /**
         * 世界频道内的单聊
         */
        TONG_SINGLE_CHAT,
        /**
         * 好友单聊
         */
        FRIEND_SINGLE_CHAT,
        /**
         * 客服单聊
         */
        KEFU_CHAT,
        /**
         * 群/好友/部落内的点对点通知
         */
        GROUP_FRIEND_TRIBE_CHAT,
        /**
         * 系统通知
         */
        CONTACT_NOTICE,
        /**
         * 聊天消息、系统通知合并
         */
        CHAT_NOTICE_MIX
    }

    /**
     * Public and reassignable; SparseArray.get returns null for any key not yet added, so callers
     * must check.
     */
    public static SparseArray<List<Integer>> notifyIdMap;

    static {
        int defaultIcon = R.drawable.ccrlsdk_default_icon;
        notifyIdMap = new SparseArray<List<Integer>>();
    }
}
