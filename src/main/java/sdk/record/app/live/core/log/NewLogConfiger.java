/*
 * Installs the file-based logger: a CCAppender buffered through a cache file in the app's files
 * directory, writing to a date-based path at the level from online config. It then points CLog at
 * that appender and marks the common Log as using the new model. The appender is static, so a
 * repeat init releases the previous one before building another.
 */
package sdk.record.app.live.core.log;

import android.app.Application;

import com.netease.cc.common.config.OnlineAppConfig;
import com.netease.cc.common.log.CCAppender;
import com.netease.cc.common.log.CLog;
import com.netease.cc.common.log.FilePathGenerator;
import com.netease.cc.common.log.Level;
import com.netease.cc.common.log.Logger;

import java.io.File;

public class NewLogConfiger implements LogConfiger {
    public static CCAppender appender;

    @Override
    public void init(Application application) {
        String fileNamePrefix = "";
        String fileNameSuffix = "";
        FilePathGenerator filePathGenerator = new FilePathGenerator.DateFilePathGenerator("", fileNamePrefix, fileNameSuffix);
        String logFilePath = filePathGenerator.getPath();
        String bufferFilePath = new File(application.getFilesDir(), "log.cache").getAbsolutePath();
        // 4 is passed as the default for new_log_to_file_level, and the same level drives both the
        // appender and Log.
        int level = OnlineAppConfig.getIntValue("new_log_to_file_level", 4);
        // Flushes CLog and releases the previous appender before it is replaced.
        if (appender != null) {
            release();
        }
        // The buffer is 256 * 1024 = 262144 bytes. Console output and compression are off, and
        // writing runs on a thread named cc-log.
        appender = new CCAppender.Builder(application).setBufferFilePath(bufferFilePath).setBufferSize(256 * 1024).setIsLog2Console(false)
                .setLog2FileMinLevel(level).setLogFilePath(logFilePath).setCompress(false).setThreadName("cc-log").create();

        com.netease.cc.common.log.Log.setLogToFileMinLevel(level);
        com.netease.cc.common.log.Log.isNewCCLogModel = true;
        CLog.setLogger(new Logger.Builder().addAppender(appender).build());

        // Logged after setLogger, so these lines go through the new appender.
        CLog.i("NewLogConfiger", "log config , isLog2Console : %s , level2File %s ",
                false, Level.getLevelName(level));
        CLog.i("NewLogConfiger", "log file already exit ? : %s ", new File(logFilePath).exists());
        CLog.i("NewLogConfiger", "log with new log");
    }

    @Override
    public void flush() {
        CLog.flush();
    }

    @Override
    public void release() {
        // Flushes first, so buffered lines reach the file before the appender is released.
        CLog.flush();
        if (appender != null) appender.release();
    }

    @Override
    public String getName() {
        return "NewLog";
    }
}
