/*
 * Runnable task that decodes one received message and dispatches it. run unmarshals the buffer
 * into msg, passes sid, cid and data to client.dispatch, and then passes msg to the client's
 * inject hook if one is set. compareTo puts higher priority first and, within one priority,
 * earlier-created tasks first, so a priority-ordered executor keeps arrival order inside each
 * level. Any failure is logged and reported together with the ip and port of the TCPClient
 * singleton.
 */
package com.netease.cc.common.tcp;

import app.manager.AppContext;
import app.common.util.ReportUtil;

import android.support.annotation.NonNull;

import com.netease.cc.common.log.Log;

import java.nio.ByteBuffer;

public class UnMarshalTask implements Runnable,Comparable {

    public static final int HIGH_PRIORITY = 1;
    public static final int NORM_PRIORITY = 0;
    public static final int LOW_PRIORITY = -1;


    public TCPClient client;
    public MessageHeader msg;
    public ByteBuffer buffer;
    public int priority;
    // 入队序号：同优先级按收到的顺序分发
    public static final java.util.concurrent.atomic.AtomicLong SEQUENCE = new java.util.concurrent.atomic.AtomicLong();
    /**
     * Taken from the shared AtomicLong when the task is constructed. Each task therefore gets a
     * distinct value, increasing across threads, which serves as its tie-breaker in compareTo.
     */
    public final long sequence = SEQUENCE.getAndIncrement();

    public UnMarshalTask(TCPClient client, MessageHeader msg, ByteBuffer buffer,int priority) {
        this.client = client;
        this.msg = msg;
        this.buffer = buffer;
        this.priority = priority;
    }

    /**
     * A higher priority value orders first; equal priorities keep their arrival order. A
     * non-task argument returns 0.
     */
    @Override
    public int compareTo(@NonNull Object o) {
        if(o == null || !(o instanceof  UnMarshalTask)){
            return NORM_PRIORITY;
        }
        UnMarshalTask other = (UnMarshalTask) o;
        if (priority != other.priority) {
            // The priority constants double as comparison results. Example: this task at 1 and the
            // other at 0 gives -1, so this one sorts first.
            return priority > other.priority ?  LOW_PRIORITY : HIGH_PRIORITY;
        }
        // Within one priority, the lower sequence (created earlier) sorts first.
        return Long.compare(sequence, other.sequence);
    }

    @Override
    public void run() {

        try {
            // Must run before the reads below, which use the mSid, mCid and mData fields this call
            // fills in.
            msg.unMarshal(buffer);
            if(msg.mSid==8193){
                Log.i("CCPay",String.format("recv pay data sid %s, cid %s, data %s",msg.mSid,msg.mCid,msg.mData),true);
            }
            client.dispatch(msg.mSid,msg.mCid,msg.mData);
            if(client.getTcpInject()!=null){
                client.getTcpInject().receive(msg);
            }
        }catch (Throwable e){
            Log.e("TCP","tcp_unmarshal_dispatch_error",e,true);

            if(msg != null) {
                TCPClient tcpClient = TCPClient.getInstance(AppContext.getApplication());
                ReportUtil.sendTcpStackReport(AppContext.getApplication(),
                        "tcp_unmarshal_dispatch_error",msg.mSid,msg.mCid,msg.mComposite,tcpClient.getIp(),tcpClient.getPort(),android.util.Log.getStackTraceString(e));
            }
        }



    }
}
