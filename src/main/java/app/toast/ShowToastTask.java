/*
 * A Runnable that shows message as a long toast in context; any exception from creating or showing
 * it is logged instead of thrown.
 */
package app.toast;

import android.content.Context;
import android.widget.Toast;

import com.netease.cc.common.log.CLog;

/**
 * Toast - 显示Toast的任务
 */
public final class ShowToastTask implements Runnable {

    public final Context context;
    public final String message;

    public ShowToastTask(Context context, String message) {
        this.context = context;
        this.message = message;
    }

    @Override
    public void run() {
        try {
            Toast.makeText(context, message, Toast.LENGTH_LONG).show();
        } catch (Exception e) {
            CLog.e("JsonModel", e.toString());
        }

    }
}
