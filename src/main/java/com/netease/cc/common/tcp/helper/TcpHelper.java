package com.netease.cc.common.tcp.helper;

import app.common.util.ReportUtil;

import android.support.annotation.NonNull;

import com.netease.cc.common.log.CLog;
import com.netease.cc.common.log.Log;
import com.netease.cc.common.tcp.JsonData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

/**
 * Tracks pending TCP requests and broadcast listeners under a sid/cid key and passes replies to
 * their handlers. A timer times out requests that get no answer.
 */
public class TcpHelper {
    public static final String TAG = "TcpHelper";
    public static final boolean DEBUG = false;
    public static volatile TcpHelper sInstance = null;
    /**
     * Requests older than 20000 ms time out. The check runs every 2000 ms, so a timeout can fire
     * up to about 22 s after sending.
     */
    public static long TCP_TIME_OUT_DURATION = 20 * 1000;
    public static long TCP_TIME_OUT_CHECK_INTERVAL = 2 * 1000;
    public static String LOG_TAG = "TcpEvent";

    /**
     * Lazy singleton with a double check. sInstance is volatile so other threads see a fully built
     * instance.
     */
    public static TcpHelper getInstance() {
        if (sInstance == null) {
            synchronized (TcpHandler.class) {
                if (sInstance == null) {
                    sInstance = new TcpHelper();
                }
            }
        }
        return sInstance;
    }

    /**
     * One registration. Its sid/cid are the inside ids, which form the lookup key.
     */
    protected class TcpInfo {
        public short sid;
        public short cid;

        public String tag;

        public int contextNum;
        public boolean isCompatiNoContext; // 兼容模式，即没有context
        public long startTime;

        public boolean isBroadcast;
        public boolean isRunBackground;
        public TcpResponseHandler responseHandler;

        public TcpInfo() {}

        @Override
        public String toString() {
            return "TcpInfo{" +
                    "sid=" + sid +
                    ", cid=" + cid +
                    ", tag='" + tag + '\'' +
                    ", contextNum=" + contextNum +
                    ", isCompatiNoContext=" + isCompatiNoContext +
                    ", startTime=" + startTime +
                    ", isBroadcast=" + isBroadcast +
                    ", isRunBackground=" + isRunBackground +
                    ", responseHandler=" + responseHandler +
                    '}';
        }
    }

    public interface TcpHandler {
        void send(short outerSid, short outerCid, short insideSid, short insideCid,
                  JsonData data, boolean contextRequired, boolean isRunBackground);
    }

    /**
     * Without a handler, innerSend still registers the callback but sends nothing, so such a
     * request ends in a timeout.
     */
    public TcpHandler mTcpHandler = null;
    public Timer mTimeoutTimer = null;

    public final Map<String, List<TcpInfo>> mTcpInfoMap = Collections.synchronizedMap(new HashMap<String, List<TcpInfo>>());
    public TcpResponseInvoker mResponseInvoker = new TcpResponseInvoker();

    /**
     * The timer thread starts here and checks timeouts every 2 s for as long as the instance
     * lives.
     */
    public TcpHelper() {
        this.mTimeoutTimer = new Timer();
        mTimeoutTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                checkAllTimeout();
            }
        }, TCP_TIME_OUT_CHECK_INTERVAL, TCP_TIME_OUT_CHECK_INTERVAL);
    }

    public void setTcpHandler(TcpHandler handler) {
        this.mTcpHandler = handler;
    }

    /**
     * 通过sid & cid 发送TCP请求，并且注册回调，用tag来标识
     *
     * @param tag           TAG
     * @param sid           INSIDE SID
     * @param cid           INSIDE CID
     * @param data          数据data
     * @param isRunBack     是否在后台线程执行
     * @param responseHandler 返回回调
     */
    public void send(String tag, short sid, short cid, JsonData data, boolean isRunBack, boolean noContext, TcpResponseHandler responseHandler) {
        // The context number is added to data itself under the inside sid/cid. noContext gives 0.
        innerSend(tag,
                sid,
                cid,
                sid,
                cid,
                noContext ? 0 : TcpContextHelper.addContextNum(sid, cid, data),
                data, isRunBack, false, noContext, responseHandler, true);
    }

    /**
     * 发送消息，默认是带context的模式，如果传进来的JsonData里面带有 "sid" 和 "data"，则把context添加到"data"中，
     * 否则，会动态在JsonData中添加"context"
     */
    public void send(String tag, short outerSid, short outerCid,
                     short insideSid, short insideCid,
                     JsonData data, boolean isRunBack, boolean noContext, TcpResponseHandler responseHandler) {
        int contextNum = 0;

        // When data wraps an inner packet ("sid" plus a "data" object), the context goes into that
        // inner object, not the outer one.
        if (data != null && (data.mJsonData != null) && data.mJsonData.has("sid") && data.mJsonData.optJSONObject("data") != null) {
            if (!noContext) {
                contextNum = TcpContextHelper.addContextNum(insideSid, insideCid, data.mJsonData.optJSONObject("data"));
            } else {
                contextNum = 0;
            }
        } else {
            if (!noContext) {
                contextNum = TcpContextHelper.addContextNum(insideSid, insideCid, data);
            } else {
                contextNum = 0;
            }
        }

        innerSend(tag, outerSid, outerCid, insideSid, insideCid, contextNum, data, isRunBack, false, noContext, responseHandler, true);
    }

    /**
     * 只接收广播的TCP请求，并且注册回调，用tag来标识
     *
     * @param tag             TAG
     * @param sid             INSIDE SID
     * @param cid             INSIDE CID
     * @param isRunBack       是否在后台线程执行
     * @param responseHandler 返回回调
     */
    public void recvBroadcast(String tag, short sid, short cid, boolean isRunBack, TcpResponseHandler responseHandler) {
        // Listen-only registration: nothing is sent, no context is added, and it never times out.
        innerSend(tag, (short) 0, (short) 0, sid, cid, 0, null, isRunBack, true, true, responseHandler, false);
    }

    private void innerSend(String tag,
                           short outerSid, short outerCid,
                           short insideSid, short insideCid,
                           int contextNum, JsonData data,
                           boolean isRunBack, boolean isBroadcast, boolean isCompatiNoContext,
                           TcpResponseHandler responseHandler, boolean needSend) {
        TcpInfo tcpInfo = new TcpInfo();
        tcpInfo.tag = tag;

        tcpInfo.sid = insideSid;
        tcpInfo.cid = insideCid;

        tcpInfo.contextNum = contextNum;
        tcpInfo.isCompatiNoContext = isCompatiNoContext;

        tcpInfo.isRunBackground = isRunBack;
        tcpInfo.responseHandler = responseHandler;

        // The timeout counts from here, just before the send.
        tcpInfo.startTime = System.currentTimeMillis();
        tcpInfo.isBroadcast = isBroadcast;
        // Without a response handler nothing is registered, so no reply or timeout callback can
        // happen. Registered before the send, so a quick reply finds its handler.
        if (responseHandler != null) {
            register(tcpInfo);
        }
        // contextRequired is true for every non-broadcast send. The handler always gets true for
        // its last argument; isRunBack only chooses the callback thread.
        if (mTcpHandler != null && needSend) {
            mTcpHandler.send(outerSid, outerCid, insideSid, insideCid, data, !isBroadcast, true);
        }
    }

    /**
     * 处理Tcp返回数据
     */
    public boolean processTcpRecv(short sid, short cid, JsonData data) {
        // Entries are walked in order. Each broadcast listener before the first pending request
        // gets the reply. Then that one request gets it and is removed, and later entries wait for
        // the next reply. Returns true if any handler was called.
        synchronized (mTcpInfoMap) {
            boolean consume = false;
            List<TcpInfo> tcpInfoList = getTcpInfoList(sid, cid);
            if (tcpInfoList != null && !tcpInfoList.isEmpty()) {
                List<TcpInfo> toRemove = new ArrayList<TcpInfo>();
                TcpInfo oldTcpInfo;

                for (Iterator<TcpInfo> it = tcpInfoList.iterator(); it.hasNext(); ) {
                    oldTcpInfo = it.next();
                    callResponseHandler(oldTcpInfo, false, data);

                    if (!oldTcpInfo.isBroadcast) {
                        toRemove.add(oldTcpInfo);
                        consume = true;
                        break;
                    } else {
                        consume = true;
                    }
                }
                tcpInfoList.removeAll(toRemove);
            }
            return consume;
        }
    }

    public void cancel(short sid, short cid) {
        synchronized (mTcpInfoMap) {
            // Drops every registration for the pair, broadcast listeners included, without calling
            // them.
            String key = getKey(sid, cid);
            if (mTcpInfoMap.containsKey(key)) {
                mTcpInfoMap.remove(key);
            }
        }
    }

    /**
     * 取消所有tcp请求
     */
    public void cancelAll() {
        synchronized (mTcpInfoMap) {
            CLog.i(TAG, "cancelAll");
            mTcpInfoMap.clear();
        }
    }

    /**
     * 根据sid, cid, tag 指定取消某个TCP请求的注册
     *
     * @param sid sid
     * @param cid cid
     * @param tag 唯一标识
     */
    public void cancelSingleTag(short sid, short cid, @NonNull String tag) {
        synchronized (mTcpInfoMap) {
            List<TcpInfo> tcpInfoList = getTcpInfoList(sid, cid);
            if (tcpInfoList == null || tcpInfoList.isEmpty()) {
                return;
            }

            // Only the first entry with the tag is removed.
            Iterator<TcpInfo> iterator = tcpInfoList.iterator();
            while (iterator.hasNext()) {
                TcpInfo eachTcp = iterator.next();
                if (tag.equals(eachTcp.tag)) {
                    iterator.remove();
                    break;
                }
            }
        }
    }

    // 取消TCP请求
    public void cancel(String tag) {
        // Removes every registration with the tag under every key, without a callback.
        synchronized (mTcpInfoMap) {
            List<TcpInfo> toRemove = new ArrayList<TcpInfo>();
            for (Iterator<List<TcpInfo>> iterList = mTcpInfoMap.values().iterator(); iterList.hasNext(); ) {
                List<TcpInfo> lst = iterList.next();

                for (Iterator<TcpInfo> it = lst.iterator(); it.hasNext(); ) {
                    TcpInfo tcpInfo = it.next();
                    if (tag.equals(tcpInfo.tag)) {
                        toRemove.add(tcpInfo);
                    }
                }
                lst.removeAll(toRemove);
                toRemove.clear();
            }
        }
    }

    public void checkErrorReport(short sid, short cid) {
        // Replies with sid 0x2001 are not reported.
        if (sid != 0x2001) {
            ReportUtil.sendTcpNoSerialReport(sid, cid);
            Log.d("TAG_TCP_WITH_CONTEXT", "checkErrorReport :" + this.toString(), false);
        }
    }

    /**
     * Returns the live list, not a copy. Callers change it while holding the map lock.
     */
    public List<TcpInfo> getTcpInfoList(short sid, short cid) {
        String key = getKey(sid, cid);

        if (mTcpInfoMap.containsKey(key)) {
            return mTcpInfoMap.get(key);
        }
        return null;
    }

    public void register(TcpInfo info) {
        synchronized (mTcpInfoMap) {
            // Lists are created on first use per key. An emptied list stays in the map until
            // cancel or cancelAll.
            List<TcpInfo> infoList = getTcpInfoList(info.sid, info.cid);
            if (infoList == null) {
                String key = getKey(info.sid, info.cid);
                infoList = Collections.synchronizedList(new ArrayList<TcpInfo>());
                mTcpInfoMap.put(key, infoList);
            }
            infoList.add(info);
        }
    }

    public void unregister(TcpInfo info) {
        synchronized (mTcpInfoMap) {
            List<TcpInfo> infoList = getTcpInfoList(info.sid, info.cid);
            if (infoList != null && infoList.contains(info)) {
                infoList.remove(info);
            }
        }
    }

    private String getKey(short sid, short cid) {
        // sid 512 and cid 3 give "tcp_512_3". Negative shorts print with a minus sign.
        return "tcp_" + sid + "_" + cid;
    }

    private void checkAllTimeout() {
        synchronized (mTcpInfoMap) {
            // Timed-out entries are collected first and unregistered afterwards, so no list is
            // changed while it is being iterated.
            List<TcpInfo> tcpList = new ArrayList<TcpInfo>();
            for (List<TcpInfo> it : mTcpInfoMap.values()) {
                for (TcpInfo tcpInfo : it) {
                    if (isTimeout(tcpInfo)) {
                        tcpList.add(tcpInfo);
                    }
                }
            }
            for (TcpInfo tcpInfo : tcpList) {
                tcpInfo.startTime = 0;
                callResponseHandler(tcpInfo, true, null);
                unregister(tcpInfo);
            }
        }
    }

    private boolean isTimeout(TcpInfo tcpInfo) {
        // Broadcast listeners never time out.
        if (tcpInfo.isBroadcast) {
            return false;
        }
        return System.currentTimeMillis() - tcpInfo.startTime >= TCP_TIME_OUT_DURATION;
    }

    private void callResponseHandler(final TcpHelper.TcpInfo info, final boolean isTimeout, final JsonData data) {
        // The callback goes through mResponseInvoker on the entry's chosen thread. Timeouts pass
        // null data.
        mResponseInvoker.post(info.isRunBackground, new Runnable() {
            @Override
            public void run() {
                if (info.responseHandler != null) {
                    info.responseHandler.onCallBack(isTimeout, info.sid, info.cid, data);
                }
            }
        });
    }
}
