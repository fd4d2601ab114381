package com.netease.cc.common.tcp.event;

/**
 * 发送心跳时发出
 */
public class TcpHeartBeatEvent {
}
