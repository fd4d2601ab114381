package com.netease.sdk.notificationkit;

@SuppressWarnings("unused")
public final class R {

    private R() {

    }

    public static final class string {
        private string() {

        }
        public static final int netease_notificationkit_sdk__download_describe = 2131231512;
        public static final int netease_notificationkit_sdk__download_finish = 2131231513;
        public static final int netease_notificationkit_sdk__download_prepare = 2131231514;
        public static final int netease_notificationkit_sdk__download_stop = 2131231515;
        public static final int netease_notificationkit_sdk__first_text = 2131231516;
        public static final int netease_notificationkit_sdk__goto_settings_reason = 2131231517;
        public static final int netease_notificationkit_sdk__refuse_tip = 2131231518;
    }
}
