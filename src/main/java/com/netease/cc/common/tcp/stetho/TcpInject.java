/*
 * Observer interface told about each sent and received message and about the server address.
 */
package com.netease.cc.common.tcp.stetho;

import com.netease.cc.common.tcp.MessageHeader;

/**
 * TCP 收发的调试观察接口
 */
public interface TcpInject {
    void send(MessageHeader header);

    void receive(MessageHeader header);

    void setServer(String ip, int port);
}
