/*
 * Exception describing a timed-out TCP request; it keeps the request's ids and parameters.
 */
package com.netease.cc.common.rx2.exception;

import java.util.Map;

/**
 * TCP 请求超时
 */
public class TCPTimeoutException extends Exception {

    public final Map params;
    public final short sid;
    public final short cid;

    public TCPTimeoutException(Map params, short sid, short cid) {
        // The mask prints the ids as unsigned values, so a short of -1 shows as 65535.
        super(String.format("tcp timeout sid=%s cid=%s params=%s", sid & 0xFFFF, cid & 0xFFFF, params));
        this.params = params;
        this.sid = sid;
        this.cid = cid;
    }
}
