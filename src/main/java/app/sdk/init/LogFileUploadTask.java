/*
 * Runs a log-upload pass when no upload is in progress and either the crash-log flag is set or the
 * service is active. It asks the API for an upload URL with fixed product, service and expire
 * parameters, and gives the response to UploadUrlCallback. After a crash it also reports the
 * stored crash time and clears it. SdkInitTask schedules this task on the main thread three
 * seconds after init.
 */
package app.sdk.init;

import app.live.helper.LiveAppUtils;
import app.record.sdk.config.ApiConstants;
import app.net.callback.HttpClient;
import app.record.sdk.net.http.request.RequestBuilder;
import lib.live.base.core.http.request.WordQueryTask;
import app.common.util.ReportUtil;
import app.manager.AppContext;
import app.manager.ServiceHolder;
import app.common.base.module.util.StringUtils;
import app.logupload.LogUploader;
import app.logupload.UploadUrlCallback;

import com.netease.cc.common.config.AppConfig;
import com.netease.cc.common.log.Log;

public class LogFileUploadTask implements Runnable {

    /**
     * The init task argument is accepted but not kept.
     */
    public LogFileUploadTask(SdkInitTask sdkInitTask) {
    }

    @Override
    public void run() {
        if (!LogUploader.uploadInProgress) {
            boolean hasCrashLogFlag = AppConfig.getHasCrashLogFlag();
            boolean serviceActive = ServiceHolder.isActive();
            if (hasCrashLogFlag || serviceActive) {
                Log.d("LogFileUpload", "start doUploadLogFiles");
                UploadUrlCallback uploadUrlCallback = new UploadUrlCallback();
                RequestBuilder newRequestBuilder = HttpClient.newRequest();
                newRequestBuilder.url = LiveAppUtils.buildApiUrl(ApiConstants.apiPath);
                WordQueryTask build = newRequestBuilder.addParam("product", "record_sdk").addParam("service", "client_log").addParamValue("expire", Integer.valueOf(21600)).build();
                build.connectTimeout = 60000;
                build.readTimeout = 60000;
                build.writeTimeout = 60000;
                // The response is handled by uploadUrlCallback; the rest of this method does not
                // use the request's result.
                build.execute(false, uploadUrlCallback);
                if (hasCrashLogFlag) {
                    String crashTime;
                    Log.d("LogFileUpload", "LocalLogFileUploadUtil has crash log and upload", false);
                    crashTime = AppConfig.getCrashTime();
                    if (StringUtils.isNotEmpty(crashTime)) {
                        ReportUtil.sendCrashTimeReport(AppContext.getApplication(), crashTime);
                        // Clearing the stored time after sending it means each crash time is
                        // reported only once.
                        AppConfig.setCrashTime("");
                    }
                }
                if (serviceActive) {
                    Log.d("LogFileUpload", "LocalLogFileUploadUtil has init sdk log and upload", false);
                }
            }
        }
    }
}
