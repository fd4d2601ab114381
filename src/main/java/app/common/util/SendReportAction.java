/*
 * RxJava Action that holds a context, a report id and an info list. sendReportAsync wraps it in a
 * Completable, so run() calls ReportUtil.sendReport on the io scheduler rather than on the
 * caller's thread.
 */
package app.common.util;

import android.content.Context;

import io.reactivex.functions.Action;

import java.util.List;

public final class SendReportAction implements Action {
    public final Context appContext;
    public final String reportId;
    public final List infoList;


    public SendReportAction(Context context, String reportId, List infoList) {
        super();
        appContext = context;
        this.reportId = reportId;
        this.infoList = infoList;
    }

    @Override
    public void run() {
        ReportUtil.sendReport(appContext, reportId, infoList);
    }
}
