/*
 * Wraps a native TCP connection as an app-wide singleton. Outgoing JSON messages are marshalled
 * and written on one background executor thread, while a main-thread handler re-sends a heartbeat
 * every 40 seconds once startHeartbeat is called. Incoming messages reach dispatch, which feeds
 * TcpHelper, EventBus subscribers and the status handler; connection state codes reach
 * tcpConnectStatusChange. Requests sent with writefile leave a log template in logManage, keyed by
 * request sid and cid, which writeLog completes when a reply or TCPTimeoutEvent for that pair
 * arrives. Until the native side reports a connection, only the sid 6144 cid 105 message is
 * written.
 */
package com.netease.cc.common.tcp;

import app.common.base.module.util.StringUtils;
import app.device.DeviceInfo;
import app.live.helper.LiveAppUtils;
import app.support.text.builder.LogBuilder;
import app.manager.AppContext;
import app.common.util.ReportUtil;
import app.sdk.resource.AppResHelper;
import app.thread.NamedThreadFactory;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.netease.cc.common.config.AppConfig;
import com.netease.cc.common.config.UserConfig;
import com.netease.cc.common.log.Log;
import com.netease.cc.common.tcp.event.TCPTimeoutEvent;
import com.netease.cc.common.tcp.event.TcpHeartBeatEvent;
import com.netease.cc.common.tcp.helper.TcpHelper;
import com.netease.cc.common.tcp.stetho.TcpInject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledThreadPoolExecutor;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class TCPClient {

    public static final String TAG = "TCPClient";
    /**
     * One worker thread, so sends and the native disconnect run one at a time in the order they
     * were queued.
     */
    public static final ScheduledExecutorService sExecutor = new ScheduledThreadPoolExecutor(1,
            new NamedThreadFactory(TAG));
    /**
     * Never set true in this class; isConnectedAndRegisterDevice needs both this flag and a live
     * native connection.
     */
    public static volatile boolean tcpConnectAndRegisterDevice = false;
    public static final int TCP_STATUS_CONNECT_SUCCESS = 0;
    public static final int TCP_STATUS_DISCONNECTED = 1;
    public static final int TCP_STATUS_CONNECT_FAIL = 2;
    public static final int TCP_STATUS_CONNECT_TIMEOUT = 3;
    /**
     * Static, but replaced with an empty map whenever a TCPClient is constructed, so registrations
     * made before a new instance exists are lost.
     */
    public static Map<Short, Class<?>> eventManage;
    /**
     * Outer key is the request sid, inner key the request cid; a later writefile send for the same
     * pair overwrites the earlier template.
     */
    public static Map<Short, HashMap<Short, String>> logManage;

    public final TCPNativeInterface tcpInterface;

    public static TCPClient tcpClient;

    public static Context context;

    public TcpInject tcpInject = null;
    public final Handler tcpHeartBeatHandler = new Handler(Looper.getMainLooper());
    public final Runnable sendHeartbeatTask = new Runnable() {
        @Override
        public void run() {
            sendHeartbeat();
            EventBus.getDefault().post(new TcpHeartBeatEvent());
            // Re-posting itself repeats the beat every 40 seconds until removeHeartbeatRunnable,
            // disconnect or a non-success status clears the handler.
            tcpHeartBeatHandler.postDelayed(this, 40 * 1000);
        }
    };

    /**
     * Lazy and unsynchronized; the context argument only matters on the first call, or on the
     * first call after onDestroy clears tcpClient.
     */
    public static TCPClient getInstance(Context context) {
        if (tcpClient == null) {
            tcpClient = new TCPClient(context);
        }
        return tcpClient;
    }

    public static TCPClient getInstance() {
        return TCPClient.getInstance(AppContext.getApplication());
    }

    public interface TcpHostAddressHandler {
        void fetchHostAddress(Context context, String url);
    }

    public TcpHostAddressHandler mAddressHandler = null;

    public void setHostAddressHandler(TcpHostAddressHandler handler) {
        this.mAddressHandler = handler;
    }

    public TcpConnectStatusHandler mTcpConnectHandler = null;

    public void setTcpConnectHandler(TcpConnectStatusHandler handler) {
        this.mTcpConnectHandler = handler;
    }

    public interface TcpConnectStatusHandler {
        void onTcpConnectStatusChanged(int status, int ipListIndex, int portListIndex);

        void onTcpConnectBegan();

        void onDispatchMessage(short sid, short cid, JsonData data);
    }

    static {
        try {
            // A load failure is only logged, so later native calls fail; isConnected turns that
            // failure into false.
            System.loadLibrary("csimpletcp");
        } catch (Throwable e) {
            Log.e(TAG, "System.loadLibrary(\"csimpletcp\") error", e, true);
        }
    }

    public TCPClient(Context context) {
        TCPClient.context = context;
        tcpInterface = new TCPNativeInterface();
        tcpInterface.setTCPClient(this);
        eventManage = new HashMap<>();
        logManage = new HashMap<>();
        // Registration lets onEvent receive TCPTimeoutEvent; the isRegistered check avoids
        // registering the same object twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        // 让TcpHelper获取send方法
        initTcpHelper();
    }

    private void initTcpHelper() {
        TcpHelper.getInstance().setTcpHandler(new TcpHelper.TcpHandler() {
            @Override
            public void send(short sid, short cid, short server_sid, short server_cid, JsonData databody,
                             boolean addtimeout, boolean writefile) {
                TCPClient.this.send(sid, cid, server_sid, server_cid, databody, addtimeout, writefile);
            }
        });
    }

    public void registMessageEvent(short sid, Class<?> clazz) {
        // A second call with the same sid replaces the earlier class.
        this.eventManage.put(sid, clazz);
    }

    /**
     * Returns at once; marshalling, the native write, the timeout alarm and the log template all
     * happen on sExecutor. jData is recycled in the finally block whatever the outcome, so the
     * caller must not use it after handing it over.
     */
    private void sendAsync(final short sid, final short cid, final short reqSid, final short reqCid, JsonData jData, boolean
            addTimeout, boolean writefile) {
        try {
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    try {
                        MessageHeader p = new MessageHeader(sid, cid, 0, jData);
                        String dataString = jData.toString();
                        byte[] data = null;
                        if (sid == 8193) {
                            Log.i("CCPay", String.format("send pay data sid %s, cid %s, data %s", sid, cid, dataString), true);
                        }
                        data = p.marshal();

                        // Messages sent while disconnected are dropped with a warning, not queued;
                        // 6144/105 is exempt, the pair that handleRc4KeyMessage treats as the key
                        // message.
                        if (tcpInterface.isConnected() || (sid == 6144 && cid == 105)) {
                            tcpInterface.send(data, data.length);
                        } else {
                            Log.w(TCP, String.format("send message before connected, sid %s cid %s", sid, cid), true);
                        }
                        //add tcp inject method
                        if (tcpInject != null) {
                            tcpInject.send(p);
                        }

                        if (addTimeout) {
                            // 添加超时闹钟
                            TcpConnectTimeout.start(context, reqSid, reqCid, dataString);
                        }
                        if (writefile) {
                            // The template keeps two literal placeholders: %1$s and %2$s are
                            // passed as arguments so they survive formatting, and writeLog later
                            // replaces them with the response time and either the reply body or
                            // the timeout marker. Request sid and cid keep only their low 12 bits,
                            // e.g. 0x1805 (6149) is logged as 2053.
                            String line = String.format("resp_time=[%s] urs=[%s] " +
                                            "sn=[%s] os_type=[%s] server=[%s] port=[%s]" +
                                            " sid=[%s] cid=[%s] req=[%s] resp=[%s] network=[%s] dev_type=[%s] deviceName=[%s]", "%1$s",
                                    UserConfig.getUserUID(), AppConfig.getDeviceSN(),
                                    "1", tcpInterface.ip,
                                    tcpInterface.port + "", (reqSid & 0xfff) + "",
                                    (reqCid & 0xfff) + "", dataString, "%2$s",
                                    AppResHelper.cachedNetworkType, Build.MODEL, DeviceInfo.getDeviceModel());
                            // The inner map is created on the first writefile send for a request
                            // sid.
                            if (!logManage.containsKey(reqSid)) {
                                HashMap<Short, String> logMap = new HashMap<Short, String>();
                                logMap.put(reqCid, line);
                                logManage.put(reqSid, logMap);
                            } else {
                                HashMap<Short, String> map = logManage.get(reqSid);
                                if (map != null) {
                                    map.put(reqCid, line);
                                }
                            }
                        }
                    } catch (Throwable e) {
                        Log.e(TCP, "SEND DATA ERROR sid " + sid + " cid " + cid, e, true);
                    } finally {
                        // 回收对象
                        JsonData.recycle(jData);
                    }
                }
            };
            sExecutor.execute(runnable);
        } catch (Exception ex) {
            // Reached only if execute itself throws; the message is then neither sent nor
            // recycled.
            Log.e(TAG, "mResourcePool.execute(runnable) exception!", ex, true);
        }
    }

    public void send(short sid, short cid, short reqSid, short reqCid, JsonData databody, boolean addtimeout, boolean writefile) {
        this.sendAsync(sid, cid, reqSid, reqCid, databody, addtimeout, writefile);
    }

    public void startHeartbeat() {
        // Clearing first makes repeated calls restart the cycle rather than stack parallel
        // heartbeat loops; the first beat goes out at once.
        tcpHeartBeatHandler.removeCallbacksAndMessages(null);
        tcpHeartBeatHandler.post(sendHeartbeatTask);
    }

    public void sendHeartbeat() {
        Log.i("TAG_CONNECT", "发送心跳", true);
        // The heartbeat starts a timeout alarm but stores no log template.
        send((short) 6144, (short) 5,
                (short) 6144, (short) 5,
                JsonData.obtain(),
                true, false);
    }

    public void removeHeartbeatRunnable() {
        tcpHeartBeatHandler.removeCallbacksAndMessages(null);
    }

    private static String TCP = "TCP";

    /**
     * Completes the template that sendAsync stored for this sid/cid. Timeouts always log at error
     * level; normal replies log only when the result field is missing or non-zero (optInt defaults
     * to -1), so successful replies print nothing. data is read only when isTimeOut is false,
     * which lets onEvent pass null. The template stays in the map, so a later reply for the same
     * pair logs again.
     */
    private void writeLog(short sid, short cid, JsonData data, boolean isTimeOut) {
        if (logManage.containsKey(sid)) {
            if (logManage.get(sid) != null) {
                HashMap<Short, String> map = logManage.get(sid);
                if (map.containsKey(cid)) {
                    String line = map.get(cid);
                    if (StringUtils.isNotEmpty(line)) {
                        SimpleDateFormat sdf = AppResHelper.createDateFormat
                                ("yyyy-MM-dd HH:mm:ss");
                        long now = System.currentTimeMillis();
                        String d = sdf.format(new Date(now));
                        line = line.replace("%1$s", d);
                        if (isTimeOut) {
                            line = line.replace("%2$s", "error=timeout;");
                            Log.e(TCP, line, true);
                        } else {
                            if (data.mJsonData.optInt("result", -1) != 0) {
                                line = line.replace("%2$s", data.toString());
                                Log.d(TCP, line, false);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * TcpHelper sees each message first, then an ActEvent is posted only if something subscribes
     * to that type, then the log line is completed and the status handler notified. A Throwable
     * from any step propagates and skips the later ones.
     */
    public void dispatch(short sid, short cid, JsonData data) throws Throwable {
        TcpHelper.getInstance().processTcpRecv(sid, cid, data);

        boolean haseRegist = EventBus.getDefault().hasSubscriberForEvent(ActEvent.class);
        ActEvent event = new ActEvent(sid, cid, data);
        if (haseRegist) {
            EventBus.getDefault().post(event);
        }
        writeLog(sid, cid, data, false);

        if (mTcpConnectHandler != null) {
            mTcpConnectHandler.onDispatchMessage(sid, cid, data);
        }

    }

    /**
     * Always 0; the value is passed into every UnMarshalTask.
     */
    public int getPriority(short sid, short cid) {
        return 0;
    }

    public boolean isConnected() {
        // Any Throwable from the native call, such as an unloaded library, is reported as not
        // connected.
        try {
            return tcpInterface.isConnected();
        } catch (Throwable error) {
            Log.e("TAG_CONNECT", " isConnected() error", error, true);
            return false;
        }

    }

    public boolean isConnectedAndRegisterDevice() {
        return isConnected() && tcpConnectAndRegisterDevice;
    }

    public void connectToHost(String ip, int port, int version) {
        // An existing connection is kept even if ip or port differ.
        if (isConnected()) {
            return;
        }
        try {
            Log.i("TAG_CONNECT", "开始建立TCP连接,ip:" + ip + ",port:" + port, false);
            // ip and port are stored before connect, so logs, reports and getTcpServerName show
            // the target even if the native connect throws.
            this.tcpInterface.ip = ip;
            this.tcpInterface.port = port;
            this.tcpInterface.connect(ip, port, version);
            if (tcpInject != null) {
                tcpInject.setServer(ip, port);
            }
            // Earlier alarms are cancelled, then one keyed by sid 0 cid 0 is started, which
            // tcpConnectStatusChange cancels on success; with no network no alarm is started.
            if (AppResHelper.isNetworkConnected(context)) {
                Log.i("TAG_CONNECT", "当前网络正常，启动TCP连接定时器,默认10秒", false);
                TcpConnectTimeout.cancelAll(context);
                TcpConnectTimeout.start(context, 0, 0, JsonData.obtain().toString());
            }
            if (mTcpConnectHandler != null) {
                mTcpConnectHandler.onTcpConnectBegan();
            }
        } catch (Throwable error) {
            Log.e("TAG_CONNECT", "connectTCP error", error, true);
        }
    }

    public void startConnectTcp(Context context, String url) {
        // Only delegates; nothing connects here unless mAddressHandler is set.
        if (mAddressHandler != null) {
            mAddressHandler.fetchHostAddress(context, url);
        }
    }

    /**
     * 主动断开连接
     */
    public void disconnect(final String desc) {
        //移除心跳任务
        removeHeartbeatRunnable();
        // The report and the flag reset happen on the calling thread, while the native disconnect
        // waits on sExecutor behind any sends queued earlier, so those still go out first.
        ReportUtil.sendDisconnectHost(AppContext.getApplication(), tcpInterface.ip, tcpInterface.port, desc);
        tcpConnectAndRegisterDevice = false;
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                try {
                    tcpInterface.disconnect();
                    Log.i("TAG_CONNECT", "tcpclient disconnect desc =" + desc, true);
                } catch (Throwable error) {
                    Log.e("TAG_CONNECT", LogBuilder.createBuilder(" disconnect() error desc =").append(desc).toString(), error, true);
                }

            }
        };
        sExecutor.execute(runnable);
    }

    /**
     * 每个字符减一后作为rc4 key传给native层
     */
    public void setRc4Key(String rc4Key) {
        // For example "bcd" becomes "abc"; a null key throws, and an empty key yields a
        // zero-length array.
        StringBuilder sbRC4Key = new StringBuilder();
        for (int i = 0; i < rc4Key.length(); i++) {
            char temp = (char) (rc4Key.charAt(i) - 1);
            sbRC4Key.append(temp);
        }

        // getBytes uses the platform default charset, so non-ASCII characters can take several
        // bytes and the length passed is the byte count, not the character count.
        byte[] rc4 = sbRC4Key.toString().getBytes();
        tcpInterface.setRc4Key(rc4, rc4.length);
    }

    public int getPort() {
        return tcpInterface.port;
    }

    public String getIp() {
        return tcpInterface.ip;
    }

    public String getTcpServerName() {
        return tcpInterface.ip + ":" + tcpInterface.port;
    }

    /**
     * 通知tcp状态更新
     */
    public void tcpConnectStatusChange(int status, int ipListIndex, int portListIndex) {
        // Success cancels the connect alarm started by connectToHost; every other status stops the
        // heartbeat, and the handler is notified in all cases.
        if (status == TCP_STATUS_CONNECT_SUCCESS) {
            Log.i("TAG_CONNECT", "TCP连接成功,取消TCP连接定时器", true);
            TcpConnectTimeoutHelper.cancelTcpTimeoutAlarm(0, 0, context);
        } else if (status == TCP_STATUS_DISCONNECTED) {
            Log.i("TAG_CONNECT", "TCP连接断开,当前网络环境:" + AppResHelper.isNetworkConnected(context), true);
            removeHeartbeatRunnable();
        } else if (status == TCP_STATUS_CONNECT_FAIL) {
            Log.i("TAG_CONNECT", "TCP连接失败,当前网络环境:" + AppResHelper.isNetworkConnected(context), true);
            removeHeartbeatRunnable();
        } else {
            Log.i("TAG_CONNECT", "TCP连接超时,当前网络环境:" + AppResHelper.isNetworkConnected(context), true);
            removeHeartbeatRunnable();
        }
        if (mTcpConnectHandler != null) {
            mTcpConnectHandler.onTcpConnectStatusChanged(status, ipListIndex, portListIndex);
        }
    }

    /**
     * Runs off the main thread and logs the pending line for the timed-out request at error level.
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onEvent(final TCPTimeoutEvent event) {
        writeLog((short) event.sid, (short) event.cid, null, true);
    }

    /**
     * Works on the static instance rather than this; afterwards getInstance builds a new client,
     * which also resets eventManage and logManage.
     */
    public void onDestroy() {
        if (tcpClient == null) {
            return;
        }
        LiveAppUtils.unregisterBus(TCPClient.tcpClient);
        tcpHeartBeatHandler.removeCallbacksAndMessages(null);
        TCPClient.tcpClient.disconnect("【销毁】断开tcp连接");
        tcpConnectAndRegisterDevice = false;
        TCPClient.tcpClient = null;
    }

    public TcpInject getTcpInject() {
        return this.tcpInject;
    }
}
