/*
 * Installs the older logging model. It enables the common Log, sets its file level from log_level
 * with 5 passed as the default, and marks it as not the new model. CLog is routed through an
 * OldLogAppender, so both logging APIs end in the common Log. flush and release do nothing.
 */
package sdk.record.app.live.core.log;

import android.app.Application;

import com.netease.cc.common.config.OnlineAppConfig;
import com.netease.cc.common.log.CLog;
import com.netease.cc.common.log.Level;
import com.netease.cc.common.log.Log;

public class OldLogConfiger implements LogConfiger {
    @Override
    public void init(Application application) {
        int level = OnlineAppConfig.getIntValue("log_level", 5);
        Log.setEnabled(true);
        Log.setLogToFileMinLevel(level);
        Log.isNewCCLogModel = false;
        com.netease.cc.common.log.Logger.Builder loggerBuilder = new com.netease.cc.common.log.Logger.Builder();
        loggerBuilder.addAppender(new OldLogAppender());
        CLog.setLogger(loggerBuilder.build());
        // Logged after setLogger, so this warning passes through OldLogAppender to Log.w.
        CLog.w("OldLogConfiger", "log config , isLog2Console : %s , level2File %s ",
                false, Level.getLevelName(level));
        Log.i("OldLogConfiger", "log with old log", true);
    }

    @Override
    public void flush() {

    }

    @Override
    public void release() {

    }

    @Override
    public String getName() {
        return "OldLog";
    }
}
