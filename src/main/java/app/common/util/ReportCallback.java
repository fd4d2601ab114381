/*
 * HTTP callback for report requests. A failed request logs the error and calls
 * ReportUtil.pauseReport, which switches online reporting off and schedules it back on. A success
 * only casts the response and does nothing further with it.
 */
package app.common.util;

import app.record.sdk.net.http.callback.JsonResponseCallback;

import android.content.Context;

import com.netease.cc.common.log.Log;

public final class ReportCallback extends JsonResponseCallback {
    public final Context appContext;

    public ReportCallback(Context context) {
        super();
        appContext = context;
    }

    @Override
    public void onSuccess(Object data, int code) {
        String json = (String) data;
    }

    @Override
    public void onError(Exception e, int code) {
        Log.e("ReportUtil", "sendReport onError", e, false);
        ReportUtil.pauseReport(appContext);
    }
}
