/*
 * Drives the app's TCP connection and keeps it alive. getInstance creates the shared manager once,
 * registering it on the event bus and for the timeout broadcast. connect installs it as the
 * TCPClient's host and status handler and starts connecting. A success starts heartbeat,
 * auto-login and the kickout and user info listeners. A failure status or a whitelisted timeout
 * schedules connect again after RECONNECT_DELAY through reconnectTask; a network event of type 1
 * reconnects at once. Callbacks reaching a manager that is no longer the static instance are
 * ignored.
 */
package lib.live.core.tcp;

import app.common.util.ReportUtil;
import app.live.helper.LiveAppUtils;
import app.login.session.LoginManager;
import app.manager.AppContext;
import app.network.NetworkStateEvent;
import app.thread.MainThreadHandler;
import app.userinfo.UserInfoManager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.netease.cc.common.config.AppConfig;
import com.netease.cc.common.log.Log;
import com.netease.cc.common.tcp.JsonData;
import com.netease.cc.common.tcp.TCPClient;
import com.netease.cc.common.tcp.TcpConnectTimeout;
import com.netease.cc.common.tcp.TcpConnectTimeoutHelper;
import com.netease.cc.common.tcp.helper.TcpHelper;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

/**
 * TCP 连接/重连管理 (CCRecordLiveSDKMgr 持有，destroy 时注销)
 */
public class TcpTaskReconMgr implements TCPClient.TcpHostAddressHandler, TCPClient.TcpConnectStatusHandler {

    /**
     * The status and timeout callbacks compare themselves to this field and do nothing once it
     * points elsewhere or is null.
     */
    public static TcpTaskReconMgr instance;

    /* 断开、失败或超时后重连的间隔 (ms) */
    public static long RECONNECT_DELAY = 3000L;

    /**
     * Posted to the main thread handler for delayed reconnects; every poster removes it first, so
     * at most one is pending.
     */
    public final Runnable reconnectTask = new Runnable() {
        @Override
        public void run() {
            connect();
        }
    };

    // TcpConnectTimeout 的超时闹钟
    public final BroadcastReceiver timeoutReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing sid or cid extra reads as 0 and missing data as null; onTimeoutAlarm copes
            // with a null body.
            onTimeoutAlarm(intent.getIntExtra("param_sid", 0), intent.getIntExtra("param_cid", 0), intent.getStringExtra("param_data"));
        }
    };

    public static TcpTaskReconMgr getInstance() {
        // The bus and receiver registrations happen only when the instance is created, so repeated
        // calls never register twice.
        if (instance == null) {
            instance = new TcpTaskReconMgr();
            LiveAppUtils.registerBus(instance);
            AppContext.getApplication().registerReceiver(instance.timeoutReceiver, new IntentFilter("com.netease.cc.tcp.re-connect"));
        }
        return instance;
    }

    public void connect() {
        // Drops any pending delayed reconnect so a direct call is not followed by a second
        // attempt.
        MainThreadHandler.remove(reconnectTask);
        TCPClient client = TCPClient.getInstance(AppContext.getApplication());
        // Handlers are set before startConnectTcp so the host lookup and status callbacks of this
        // attempt reach this manager.
        client.setHostAddressHandler(this);
        client.setTcpConnectHandler(this);
        client.startConnectTcp(AppContext.getApplication(), null);
    }

    @Override
    public void fetchHostAddress(Context context, String url) {
        // 调试地址 (AppConfig debugTcpConnectIp/Port)
        if (AppConfig.isOpenDebugTcpConnect(context)) {
            // Only the debug IP and port from AppConfig are used; with debug connect off this
            // method only logs a warning and never calls connectToHost.
            TCPClient.getInstance(context).connectToHost(AppConfig.getDebugTcpConnectIp(context), AppConfig.getDebugTcpConnectPort(context), 0);
        } else {
            Log.w("TAG_CONNECT", "没有可用的TCP地址", true);
        }
    }

    @Override
    public void onTcpConnectBegan() {
        TCPClient client = TCPClient.getInstance();
        ReportUtil.sendBeginConnectHost(AppContext.getApplication(), client.getIp(), client.getPort(), 0, "TcpTaskReconMgr");
    }

    @Override
    public void onTcpConnectStatusChanged(int status, int ipListIndex, int portListIndex) {
        // 已销毁的管理者不再重连
        if (instance != this) {
            return;
        }
        TCPClient client = TCPClient.getInstance();
        if (status == TCPClient.TCP_STATUS_CONNECT_SUCCESS) {
            // rc4 key 已设置，设备注册完成
            TCPClient.tcpConnectAndRegisterDevice = true;
            ReportUtil.sendConnectHostSuccess(AppContext.getApplication(), client.getIp(), client.getPort(), 0, "connect", "");
            // On success the heartbeat starts first, then auto-login, then the kickout and user
            // info listeners.
            client.startHeartbeat();
            LoginManager.getInstance().session.startUpAutoLogin();
            TcpHelper.getInstance().cancelSingleTag((short) 6144, (short) 20, "TAG_USER_INFO");
            LoginManager.getInstance().session.listenForKickout();
            UserInfoManager.getInstance().registerReceivers();
        } else {
            TCPClient.tcpConnectAndRegisterDevice = false;
            // Plain disconnects are not reported as failures, but they still schedule a reconnect
            // like any other non-success status.
            if (status != TCPClient.TCP_STATUS_DISCONNECTED) {
                ReportUtil.sendConnectHostFailed(AppContext.getApplication(), client.getIp(), client.getPort(), "status " + status, status + "", false);
            }
            // Remove then post leaves one reconnect pending; with the default 3000 ms, a burst of
            // failures yields a single attempt 3 s after the last one.
            MainThreadHandler.remove(reconnectTask);
            MainThreadHandler.postDelayed(reconnectTask, RECONNECT_DELAY);
        }
    }

    @Override
    public void onDispatchMessage(short sid, short cid, JsonData data) {
    }

    /**
     * 连接、取 key、心跳超时则断开重连；其他请求超时则抛出 TCPTimeoutEvent
     */
    public void onTimeoutAlarm(int sid, int cid, String data) {
        if (instance != this) {
            return;
        }
        TCPClient client = TCPClient.getInstance();
        // A whitelisted sid and cid key tears the connection down; any other key is passed on as a
        // request timeout with its data.
        if (TcpConnectTimeout.whiteList.contains(TcpConnectTimeout.getKey(sid, cid))) {
            Log.i("TAG_CONNECT", "TCP超时 sid:" + sid + " cid:" + cid + "，重连", true);
            // All pending timeout alarms are cancelled before disconnecting, so none fires against
            // the connection being replaced.
            TcpConnectTimeout.cancelAll(AppContext.getApplication());
            client.disconnect("【超时】断开tcp连接");
            MainThreadHandler.remove(reconnectTask);
            MainThreadHandler.postDelayed(reconnectTask, RECONNECT_DELAY);
        } else {
            JsonData jsonData = JsonData.obtain();
            // A null or malformed data string throws here and is ignored, leaving jsonData without
            // a parsed body.
            try {
                jsonData.mJsonData = new JSONObject(data);
            } catch (Exception e) {
                // 空的请求数据
            }
            TcpConnectTimeoutHelper.reportAndSendTcpRequestTimeout(AppContext.getApplication(), sid, cid, client.getIp(), client.getPort(), jsonData);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(NetworkStateEvent event) {
        // 网络恢复后立即重连
        if (event.type == 1 && !TCPClient.getInstance().isConnected()) {
            connect();
        }
    }
}
