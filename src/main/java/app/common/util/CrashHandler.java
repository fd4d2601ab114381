/*
 * Records an uncaught exception before passing it on. When the application context exists, it
 * stores the crash time and a crash-log flag in AppConfig. It writes exit status to an MMKV store
 * and starts a background crash report. It then logs the throwable and flushes the current log
 * configurer. Last, it hands the exception to whichever default handler was installed when this
 * object was constructed.
 */
package app.common.util;

import sdk.record.app.live.core.log.LogConfigurer;
import sdk.record.app.live.core.log.LogConfiger;
import sdk.record.app.live.core.ScreenRecorder;
import app.manager.AppContext;

import com.netease.cc.common.config.AppConfig;
import com.netease.cc.common.log.Log;
import com.tencent.mmkv.MMKV;

import java.util.Date;

/**
 * 程序的Crash会来到这里
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
    public static CrashHandler instance;
    /**
     * Captured at construction, so a handler installed before this object was built still runs
     * last; it is null when none was set.
     */
    public final Thread.UncaughtExceptionHandler defaultHandler = Thread.getDefaultUncaughtExceptionHandler();

    public CrashHandler() {
        instance = this;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable error) {
        if (AppContext.getApplication() != null) {
            Date crashTime = new Date();
            final String crashTimeStr = ReportUtil.formatTime(crashTime);
            AppConfig.setCrashTime(crashTimeStr);
            AppConfig.setCrashLogFlag(true);
            AppContext.getApplication();
            boolean capturing = ScreenRecorder.instance.capturing;
            // LAST_EXIT false, the crash time in milliseconds, and LAST_STATUS (whether the
            // recorder was capturing) are written together in one edit.
            MMKV.mmkvWithID("APP_STATUS").edit().putBoolean("LAST_EXIT", false).putLong("LAST_EXIT_TIME", System.currentTimeMillis()).putBoolean("LAST_STATUS", capturing).commit();
            ReportUtil.sendClientCrashReportAsync(AppContext.getApplication(), crashTimeStr);

        }

        Log.e("AppException", "***sdk java层崩溃本地捕捉***", error, true);
        Log.e("ERROR", error, true);

        LogConfiger configer = LogConfigurer.currentConfiger;
        if(configer != null){
            // Flushing happens before delegating because the delegated handler may end the
            // process, and buffered log lines, including the two just written, would otherwise be
            // lost.
            configer.flush();
        }

        if (this.defaultHandler != null) {
            this.defaultHandler.uncaughtException(thread, error);
        }
    }
}
