/*
 * Thread that sends one report with the fixed id client_crash_1 and the given list;
 * ReportUtil.sendClientCrashReportAsync creates and starts it.
 */
package app.common.util;

import android.content.Context;

import java.util.List;

public final class ReportThread extends Thread {
    public final Context appContext;
    public final List infoList;

    public ReportThread(Context context, List infoList) {
        super();
        appContext = context;
        this.infoList = infoList;
    }

    @Override
    public void run() {
        ReportUtil.sendReport(appContext, "client_crash_1", infoList);
    }
}
