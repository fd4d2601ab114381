/*
 * Sets AppConfig's online-log-report flag to true; SdkController runs it through AsyncTask.
 */
package app.sdk.init;

import com.netease.cc.common.config.AppConfig;

public final class OnlineLogReportTask implements Runnable {

    @Override
    public void run() {
        AppConfig.setOnlineLogReportState(true);
    }
}
