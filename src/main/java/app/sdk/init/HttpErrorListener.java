/*
 * Handles HTTP failures reported through the DNS layer's ErrorCallback. With no host and an
 * UnknownHostException, it asks the network helper to refresh the URL's host. When a host is
 * given, it removes the pairing of that host and the URL's host from HttpDnsManager. Failures of
 * the monitor endpoint itself are only logged; every other failure is logged with thread details
 * and sent as an HTTP-failure report. An empty url is ignored entirely.
 */
package app.sdk.init;

import app.live.helper.LiveAppUtils;
import app.record.sdk.config.ApiConstants;
import lib.live.base.core.http.dns.ErrorCallback;
import lib.live.base.core.http.dns.HttpDnsManager;
import lib.live.base.service.network.NetworkEventHelper;
import app.common.util.ReportUtil;
import app.manager.AppContext;
import app.common.base.module.util.StringUtils;

import com.netease.cc.common.log.Log;

import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

public final class HttpErrorListener implements ErrorCallback {

    public void onError(int statusCode, String url, String content, String host, Exception exception) {
        if (!StringUtils.isEmpty(url)) {
            // Without a host, only an unknown-host failure triggers a refresh. With a host, the
            // pair is removed whatever the exception type is, including a null exception.
            if (StringUtils.isEmpty(host)) {
                if (exception != null && (exception instanceof UnknownHostException)) {
                    List hostList = new ArrayList();
                    String urlHost = HttpDnsManager.getHostFromUrl(url);
                    if (StringUtils.isNotEmpty(urlHost)) {
                        hostList.add(urlHost);
                        NetworkEventHelper.getInstance().refreshHosts(hostList);
                        Log.i("HttpDNS", "httpDNS 域名解析失败 host: " + urlHost + " url: " + url, true);
                    }
                }
            } else {
                String urlHost = HttpDnsManager.getHostFromUrl(url);
                if (StringUtils.isNotEmpty(urlHost)) {
                    HttpDnsManager.getInstance().removeIp(host, urlHost);
                    Log.e("HttpDNS", "httpDNS 移除ip：" + urlHost + "host: " + host + " url: " + url, exception, true);
                }
            }
            boolean isReportUrl = false;
            // A url that starts with the monitor URL, or a host contained in that URL, marks the
            // report endpoint. Returning early keeps a failed report from producing another
            // failure report.
            if (url.startsWith(LiveAppUtils.buildMonitorUrl(ApiConstants.monitorPath)) || (StringUtils.isNotEmpty(host) && LiveAppUtils.buildMonitorUrl(ApiConstants.monitorPath).contains(host))) {
                isReportUrl = true;
            }
            if (isReportUrl) {
                Log.v("yks HttpErrorWatchDog onError is cgi_report error", String.format("url =%s host =%s status code = %s", new Object[]{url, host, Integer.valueOf(statusCode)}), true);
                return;
            }
            Log.v("yks HttpErrorWatchDog onError ", String.format("url =%s host =%s status code = %s  current thread = %s  thread id =%s", new Object[]{url, host, Integer.valueOf(statusCode), Thread.currentThread().getName(), Long.valueOf(Thread.currentThread().getId())}), true);
            ReportUtil.sendHttpFailedReport(AppContext.getApplication(), url, statusCode, content);
        }
    }
}
