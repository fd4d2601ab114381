/*
 * Runnable that carries a context and a string; run() shows the string as a toast through
 * LiveAppUtils.showToast with argument 1, and logs any exception under the JsonModel tag instead
 * of rethrowing it.
 */
package app.common.util;

import android.content.Context;

import app.live.helper.LiveAppUtils;

import com.netease.cc.common.log.CLog;

public final class LogSendTask implements Runnable {
    public final String jsonData;
    public final Context appContext;

    public LogSendTask(Context context, String data) {
        appContext = context;
        jsonData = data;
    }

    @Override
    public void run() {
        try {
            LiveAppUtils.showToast(appContext, jsonData, 1);
        } catch (Exception e) {
            CLog.e("JsonModel", e.toString());
        }
    }
}
