/*
 * Builds statistics reports and sends them to a monitor URL. Each send helper assembles key=value
 * strings and passes them to sendReportAsync, which runs sendReport on an RxJava io thread.
 * sendReport checks connectivity and the online report flag, prepends common device, user and
 * network fields, joins everything with ",," into one info parameter, and posts it with a
 * ReportCallback. A failed post calls pauseReport, which clears the flag; ResumeHandler sets it
 * again on the main looper ten minutes later, and reports sent in between are dropped rather than
 * queued.
 */
package app.common.util;

import app.support.text.builder.LogBuilder;
import app.live.sdk.common.http.query.WordQueryBuilder;
import app.net.callback.HttpClient;
import app.record.sdk.config.ApiConstants;
import app.common.base.module.util.StringUtils;
import app.device.DeviceInfo;
import app.live.helper.LiveAppUtils;
import app.manager.AppContext;
import app.sdk.resource.AppResHelper;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.text.format.Formatter;

import com.netease.cc.common.config.AppConfig;
import com.netease.cc.common.config.OnlineAppConfig;
import com.netease.cc.common.config.UserConfig;
import com.netease.cc.common.log.Log;
import com.netease.cc.common.tcp.TCPClient;

import io.reactivex.Completable;
import io.reactivex.schedulers.Schedulers;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ReportUtil {

    /**
     * formatTime locks on this shared instance because SimpleDateFormat is not thread-safe, and
     * times are formatted from the crash thread, report threads and io threads.
     */
    public static SimpleDateFormat timeFormat = AppResHelper.createDateFormat("yyyy/MM/dd HH:mm:ss.SSS");
    /**
     * Created lazily on the first pause and reused afterwards, so every later pause posts to the
     * same handler.
     */
    public static Handler resumeHandler;

    public static String formatTime(Date date) {
        synchronized (timeFormat) {
            return timeFormat.format(date);
        }
    }

    /**
     * 异步发送统计
     */
    public static void sendReportAsync(Context context, String reportId, List<String> params) {
        // fromAction defers the work until subscribe; subscribeOn moves it to the io scheduler, so
        // connectivity checks and the HTTP request never run on the caller's thread.
        Completable.fromAction(new SendReportAction(context, reportId, params))
                .subscribeOn(Schedulers.io()).subscribe();
    }

    /**
     * 连接错误的地址
     */
    public static void sendWrongDevUrl(final Context context, String tcpUrl) {
        sendReportAsync(context, "wrong_dev_url", Collections.singletonList("url=" + tcpUrl));
    }


    //统计相关
    public static void sendReport(Context context, String reportId, List params) {
        // Logged before any check, so a report that is later dropped for being offline or paused
        // still leaves a local trace.
        Log.i("ReportUtil", "begin sendReport id: " + reportId + "," + StringUtils.join(params, ",,"), true);
        // When offline, or while reporting is paused, the report is dropped: nothing is buffered
        // or retried.
        if (AppResHelper.isNetworkConnected(context)) {
            if (AppConfig.getOnlineLogReportState()) {
                List<String> info = new ArrayList<>();
                info.add("id=" + reportId);
                info.add("time=" + ReportUtil.formatTime(new Date()));
                info.add("src=android");
                info.add("device_type=" + DeviceInfo.getDeviceModel());
                info.add("sys_version=" + Build.VERSION.RELEASE);
                info.add("version=" + "1.0.9.2(440597)");
                info.add("deviceid="+AppConfig.getDeviceSN());
                info.add("urs=" + UserConfig.getUserAccount());
                info.add("network=" + AppResHelper.getNetworkType(context));
                info.add("client_ip=" + AppConfig.getClientIp());
                info.add("tcp_server_name=" + TCPClient.getInstance(context).getTcpServerName());
                // Caller fields follow the common ones, and a null list adds nothing. For example,
                // sendHttpFailedReport ends the list with url=..., rc=..., plus reason=... only
                // when a reason is given.
                if (params != null) {
                    info.addAll(params);
                }
                Log.i("ReportUtil", LogBuilder.of("sendReport info: ").append(StringUtils.join(info, ",,")).toString(), true);

                Map<String, String> param = new HashMap<>();
                // Everything travels as a single info field; for example, the list [id=x,
                // src=android] becomes the string "id=x,,src=android".
                param.put("info", StringUtils.join(info, ",,"));
                param.put("app", "record_sdk");

                WordQueryBuilder queryBuilder = HttpClient.requestBuilder();
                queryBuilder.url = LiveAppUtils.buildMonitorUrl(ApiConstants.reportPath);
                // The request uses a ReportCallback bound to the same context, so a failure here
                // pauses all reporting, not just this report id.
                queryBuilder.params(param).build().execute(true, new ReportCallback(context));

            }
        }
    }

    /**
     * http访问失败
     *
     * @param url    http访问的链接
     * @param rc     httpcode
     * @param reason 错误信息
     */
    public static void sendHttpFailedReport(Context context, String url, int rc, String reason) {
        List<String> info = new ArrayList<>();
        info.add("url=" + url);
        info.add("rc=" + rc);
        // The reason entry is omitted for a null or empty string, so the report then carries only
        // url and rc.
        if (StringUtils.isNotEmpty(reason)) info.add("reason=" + reason);
        Log.d("sendHttpFailedReport", url + ">>" + rc + ">>" + reason, false);
        sendReportAsync(context, "http_failed", info);
    }

    /**
     * 发送crash time记录
     */
    public static void sendCrashTimeReport(Context context, String crashTime) {
        List<String> info = new ArrayList<>();
        info.add("crash_time=" + crashTime);
        sendReportAsync(context, "client_crash_2", info);
    }

    /**
     * 掌心连麦sdk结果统计
     *
     * @param code 错误码
     */
    public static void sendMliveResult(String type, String params, String code) {
        List<String> info = new ArrayList<>();
        info.add("type=" + type);
        info.add("result=" + params);
        info.add("code=" + code);
        sendReportAsync(AppContext.getApplication(), "mlive_sdk_res", info);
    }

    /**
     * The flag is cleared immediately, so every sendReport call drops its data until the delayed
     * resume message runs.
     */
    public static void pauseReport(Context context) {
        Log.d("pauseReport", "pauseReport", false);
        AppConfig.setOnlineLogReportState(false);
        if (resumeHandler == null) {
            resumeHandler = new ReportUtil.ResumeHandler(context);
        }

        // The delay of 600000 ms is ten minutes. Earlier pending messages are not removed, so
        // after several pauses the first queued message re-enables reporting ten minutes after the
        // first pause.
        resumeHandler.sendEmptyMessageDelayed(0, 600000L);

    }

    public static class ResumeHandler extends Handler {
        public ResumeHandler(Context context) {
            // Bound to the main looper of the context given at first creation, so the resume runs
            // on the main thread whichever thread paused.
            super(context.getMainLooper());
        }

        @Override
        public void handleMessage(Message msg) {
            // Only what == 0 restores the flag; any other message just reaches the base handler.
            if (msg.what == 0) {
                Log.d("pauseReport", "resetReport", false);
                AppConfig.setOnlineLogReportState(true);
            }
            super.handleMessage(msg);
        }
    }

    public static void sendTcpStackReport(Context context, String id, int sid, int cid, int serial, String tcpIp, int tcpPort, String stackTrace) {

        List<String> info = new ArrayList<>();
        // The & 0xFFFF mask keeps the low 16 bits, so values print unsigned: -1 becomes 65535, and
        // 70000 becomes 4464.
        info.add(LogBuilder.of("sid=").append(sid & 0xFFFF).toString());
        info.add("cid=" + (cid & 0xFFFF));
        info.add("tcp_ip=" + tcpIp);
        info.add("tcp_port=" + tcpPort);
        info.add("composite=" + serial);
        info.add("stack_trace=" + stackTrace);

        // Stays empty when the activity service is unavailable, so the report still carries
        // avail_memory= with no value.
        String availMemory = "";
        ActivityManager activityManager = (ActivityManager) context.getSystemService("activity");
        if (activityManager != null) {
            ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
            activityManager.getMemoryInfo(memoryInfo);
            // formatFileSize turns the available byte count into a human-readable size string for
            // the context's locale.
            availMemory = Formatter.formatFileSize(context, memoryInfo.availMem);
        }

        info.add("avail_memory=" + availMemory);

        sendReportAsync(context, id, info);
    }


    /**
     * 在tcp解析pkt报文时，没有serial字段
     */
    public static void sendTcpNoSerialReport(int sid, int cid) {
        List<String> info = new ArrayList<>();
        info.add(LogBuilder.of("sid=").append(sid & 0xFFFF).toString());
        info.add("cid=" + (cid & 0xFFFF));
        sendReportAsync(AppContext.getApplication(), "tcp_no_serial_number", info);
    }

    /**
     * tcp业务层无响应
     */
    public static void sendTcpTimeoutReport(Context context, int sid, int cid, String tcpIp, int tcpPort) {
        List<String> info = new ArrayList<>();
        info.add(LogBuilder.of("sid=").append(sid & 0xFFFF).toString());
        info.add("cid=" + (cid & 0xFFFF));
        info.add("tcp_ip=" + tcpIp);
        info.add("tcp_port=" + tcpPort);
        sendReportAsync(context, "tcp_timeout", info);
    }

    /**
     * @param port 端口号
     */
    public static void sendConnectHostSuccess(Context context, String ip, int port, int errCode, String method, String reason) {
        List<String> info = new ArrayList<>();
        info.add("host=" + ip);
        info.add("port=" + port);
        info.add("error_code=" + errCode);
        info.add("desc=" + method);
        info.add("reason=" + reason);
        sendReportAsync(context, "connect_host_success", info);
    }

    /**
     * Tcp connect 连接失败
     *
     * @param ip           错误ip
     * @param port         端口号
     * @param connectState 连接状态
     */
    public static void sendConnectHostFailed(Context context, String ip, int port, String errMsg, String code, boolean connectState) {
        List<String> info = new ArrayList<>();
        info.add("host=" + ip);
        info.add("port=" + port);
        info.add("reason=" + errMsg);
        info.add("desc=" + code);
        info.add("connect_state=" + connectState);
        sendReportAsync(context, "connect_host_failed", info);
    }

    /**
     * 断开host连接
     *
     * @param ip   错误ip
     * @param port 端口号
     */
    public static void sendDisconnectHost(Context context, String ip, int port, String code) {
        List<String> info = new ArrayList<>();
        info.add("host=" + ip);
        info.add("port=" + port);
        info.add("desc=" + code);
        sendReportAsync(context, "disconnect_host", info);
    }

    public static void sendTcpDisconnectQuickly(boolean system) {
        // buildParams("reason", system) yields the single entry reason=true or reason=false.
        sendReportAsync(AppContext.getApplication(), "tcp_disconnect_quickly", buildParams("reason", system));
    }

    /**
     * 结束心跳测试
     *
     * @param system reconnect/cancel
     */
    public static void sendHeartbeatTestEnd(Context context, String ip, int port, boolean system) {
        List<String> info = new ArrayList<>();
        info.add("host=" + ip);
        info.add("port=" + port);
        // system true gives reason=reconnect; false gives reason=cancel.
        info.add("reason=" + (system ? "reconnect" : "cancel"));
        sendReportAsync(context, "tcp_heartbeat_test_end", info);
    }

    /**
     * 正在连接host
     */
    public static void sendBeginConnectHost(Context context, String ip, int port, int errCode, String location) {
        List<String> info = new ArrayList<>();
        info.add("host=" + ip);
        info.add("port=" + port);
        info.add("error_code=" + errCode);
        info.add("desc=" + location);
        sendReportAsync(context, "begin_connect_host", info);
    }

    /**
     * 开始心跳测试
     *
     * @param port 端口号
     */
    public static void sendHeartbeatTestBegin(Context context, String ip, int port) {
        List<String> info = new ArrayList<>();
        info.add("host=" + ip);
        info.add("port=" + port);
        sendReportAsync(context, "tcp_heartbeat_test_begin", info);
    }

    /**
     * 构造自定义参数
     * "%s=%s","params1","params2"
     */
    public static List<String> buildParams(Object... params) {
        // Pairs arguments in order as key=value: ("a", 1, "b", null) gives [a=1, b=null]. Null or
        // no arguments give an immutable empty list, and an odd count throws
        // IllegalArgumentException before any entry is built.
        if (params == null || params.length == 0) {
            return Collections.emptyList();
        } else if (params.length % 2 != 0) {
            throw new IllegalArgumentException("Params num must be even");
        } else {
            final List<String> info = new ArrayList<>();
            int pairCount = params.length / 2;
            for (int i = 0; i < pairCount; i++) {
                Object key = params[i * 2];
                Object val = params[i * 2 + 1];
                info.add(key + "=" + val);
            }
            return info;
        }
    }

    /**
     * 权限申请异常
     */
    public static void sendPermissionApplyError(Context context, int code, String desc, String type, int version) {
        List<String> info = new ArrayList<>();
        info.add("code=" + code);
        info.add("reason=" + desc);
        info.add("deviceType=" + type);
        info.add("diviceVersion=" + version);
        sendReportAsync(context, "permsiion_apply_error", info);
    }

    public static void sendUploadDebugFailed(Context context, String reason, long size) {
        List<String> info = new ArrayList<>();
        info.add("rc=" + reason);
        // Size is added only when positive, so 0 or a negative size is left out.
        if (size > 0) {
            info.add("size=" + size);
        }
        sendReportAsync(context, "upload_debug_failed", info);
    }

    public static void sendClientCrashReportAsync(Context context, String crashTime) {
        List<String> params = new ArrayList<>();
        params.add("crash_time=" + crashTime);
        // Starts a new plain thread per call instead of using the io scheduler, and sends under id
        // client_crash_1, whereas sendCrashTimeReport uses client_crash_2 with the same crash_time
        // field.
        new ReportThread(context, params).start();
    }

    public static void sendLoginBegin(boolean isFirst, int type) {
        List<String> params = new ArrayList<>();
        // The value is the inverse of the flag: isFirst true gives relogin=0, and false gives
        // relogin=1.
        params.add("relogin=" + (isFirst ? 0 : 1));
        // Reads the address from the shared TCPClient at call time and formats it as host:port.
        params.add("ip=" + String.format("%s:%s", TCPClient.getInstance().getIp(), TCPClient.getInstance().getPort()));
        params.add("login_type=" + LiveAppUtils.getLoginTypeName(type));
        appendLoginExtra(params, type);
        sendReportAsync(AppContext.getApplication(), "login_begin", params);
    }

    public static void sendLoginFailed(String loginUrs, int rc, String reason, int loginType, String phase) {
        List<String> params = new ArrayList<>();
        params.add("login_urs=" + loginUrs);
        params.add("rc=" + rc);
        params.add("reason=" + reason);
        params.add("login_type=" + LiveAppUtils.getLoginTypeName(loginType));
        params.add("phase=" + phase);
        appendLoginExtra(params, loginType);
        sendReportAsync(AppContext.getApplication(), "login_failed", params);
    }

    public static void sendLoginOk(Context context, int relogin, String ip, int type) {
        List<String> params = new ArrayList();
        params.add("relogin=" + relogin);
        params.add("ip=" + ip);
        params.add("login_type=" + LiveAppUtils.getLoginTypeName(type));
        appendLoginExtra(params, type);
        sendReportAsync(context, "login_ok", params);
    }

    public static void appendLoginExtra(@NonNull List<String> params, int type) {
        // Only login type 0 gets the extra urssdk_email_login entry, read from the online config
        // key enable_urssdk_email_login; other types leave the list unchanged.
        if (type == 0) {
            params.add(LogBuilder.of("urssdk_email_login=").append(OnlineAppConfig.getDBValue("enable_urssdk_email_login")).toString());
        }
    }

    public static void sendBeginLive(String rid, String topcid, String cid) {
        List<String> params = new ArrayList<>();
        params.add("rid=" + rid);
        params.add("topcid=" + topcid);
        params.add("cid=" + cid);
        sendReportAsync(AppContext.getApplication(), "begin_live", params);

    }


    public static void sendBeginLiveRes(String rc, String uuid, String rid, String cid) {
        List<String> params = new ArrayList<>();
        params.add("rc=" + rc);
        params.add("uuid=" + uuid);
        params.add("rid=" + rid);
        params.add("cid="+cid);
        sendReportAsync(AppContext.getApplication(), "begin_live_res", params);
    }

}
