/*
 * Java side of the native TCP layer: native methods connect, send, disconnect and set the cipher
 * key, and handleMessage, handleRc4KeyMessage and onStatusChange take incoming bytes and status
 * codes and pass them to the TCPClient. handleMessage parses each header on the calling thread and
 * cancels the matching timeout alarm. It then hands the body to a one-thread executor that runs
 * UnMarshalTask. setTCPClient must be called before any of these, since each one goes through
 * client.
 */
package com.netease.cc.common.tcp;

import app.common.util.ReportUtil;
import app.manager.AppContext;
import app.thread.NamedThreadFactory;

import com.netease.cc.common.log.Log;

import java.nio.ByteBuffer;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * TCP的native层接口.
 */

public class TCPNativeInterface {

    /**
     * Written by TCPClient.connectToHost, not by the native connect; read for logs, reports and
     * the server name.
     */
    public String ip;
    public int port;

    public native void connect(String ip, int port, int version);

    public native boolean isConnected();

    public native void send(byte[] data, int length);

    public native void disconnect();

    public native void setRc4Key(byte[] jsonKey, int length);

    public TCPClient client;


    public ThreadPoolExecutor singleThreadExecutor;

    public void handleMessage(byte[] data, int length) {
        // Created lazily and rebuilt after a shutdown; one thread keeps decoding serial, and
        // waiting tasks leave the PriorityBlockingQueue in priority order, not arrival order.
        if (singleThreadExecutor == null || singleThreadExecutor.isShutdown()) {
            singleThreadExecutor = new ThreadPoolExecutor(1, 1, 0L, TimeUnit.MILLISECONDS, new PriorityBlockingQueue<Runnable>(),
                    new NamedThreadFactory(TCPNativeInterface.class.getSimpleName()), new ThreadPoolExecutor.AbortPolicy());
        }

        MessageHeader header = new MessageHeader();
        try {
            ByteBuffer buf = header.unMarshalHeader(data);

            // Cancels the alarm keyed by the reply's sid/cid, matching the reqSid/reqCid that
            // sendAsync registered.
            TcpConnectTimeoutHelper.cancelTcpTimeoutAlarm(header.mSid, header.mCid, AppContext.getApplication());
            int priority = client.getPriority(header.mSid, header.mCid);

            UnMarshalTask task = new UnMarshalTask(this.client, header, buf, priority);
            singleThreadExecutor.execute(task);

        } catch (Throwable error) {
            Log.e("TCP", "tcp_handle_msg_error", error, true);

            //上报服务器debug
            String host = TCPClient.getInstance(AppContext.getApplication()).getIp();
            int port = TCPClient.getInstance(AppContext.getApplication()).getPort();
            ReportUtil.sendTcpStackReport(AppContext.getApplication(), "tcp_handle_msg_error", header.mSid, header.mCid, header.mComposite, host, port, android.util.Log.getStackTraceString(error));
        }
    }

    /**
     * 连接tcp collect 成功后的回调
     * 主要是处理tcp服务器连接时发过来的临时rc4 key
     *
     * @return 是否为rc4 key消息并处理成功
     */
    public boolean handleRc4KeyMessage(byte[] data, int length) {
        Log.i("TAG_CONNECT", "handleRc4KeyMessage", true);
        MessageHeader header = new MessageHeader();
        try {
            ByteBuffer buf = header.unMarshalHeader(data);

            // Only 6144/105 is treated as the key message; other messages return false without a
            // body being parsed, and parse errors also return false.
            if (header.mSid == 6144 && header.mCid == 105) {
                //assign JsonData instance to new MessageHeader instance
                header.unMarshal(buf);
                String raw = header.mData.mJsonData.optString("key");
                //set rc4 key
                client.setRc4Key(raw);
                Log.i("TAG_CONNECT", "handleRc4KeyMessage suc", true);

                return true;
            } else {
                return false;
            }

        } catch (
                Throwable error
                )

        {
            Log.e("TAG_CONNECT", "handleRc4KeyMessage error ", error, true);
        }
        return false;
    }

    //设置tcp的客户端
    public void setTCPClient(TCPClient tcpClient) {
        this.client = tcpClient;
    }


    /**
     * Forwards directly on the calling thread; handler callbacks therefore run there too.
     */
    public void onStatusChange(int status, int ipListIndex, int portListIndex) {
        this.client.tcpConnectStatusChange(status, ipListIndex, portListIndex);
    }

}
