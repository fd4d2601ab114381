// Stand-in for the MPay SDK's server types: the sign (contract payment) channels.
package com.netease.mpay.server;

public class ServerTypes {
    public enum SignChannel {
        ALIPAY("alipay"),
        WECHAT("wechat");

        private final String value;

        SignChannel(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }

        public static SignChannel fromValue(String value) {
            for (SignChannel channel : values()) {
                if (channel.value.equals(value)) {
                    return channel;
                }
            }
            return null;
        }
    }
}
