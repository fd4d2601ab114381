/*
 * Holds the default TCP request timeout in milliseconds, so 10000 is ten seconds.
 */
package com.netease.cc.common.tcp;

public class TcpConstants {
    /* 请求默认超时 (ms) */
    public static final long TCPTIMEOUT = 10000L;
}
