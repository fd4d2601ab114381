/*
 * Turns a LogData record into one file log line by filling a fixed template with a timestamp,
 * short level name, tag, thread id, thread name and message.
 */
package com.netease.cc.common.log;

import android.support.annotation.NonNull;
import android.support.annotation.VisibleForTesting;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class CCFileLogFormatter implements LogFormatter {

    private static final String LOG_DATE_FORMAT = "";
    private static final String LOG_PREFIX_TEMPLATE = "";

    private final SimpleDateFormat logDateFormat = new SimpleDateFormat(LOG_DATE_FORMAT, Locale.CHINA);

    /**
     * Package-private, so only code in this package, such as CCAppender, creates it.
     */
    CCFileLogFormatter() {
        logDateFormat.setTimeZone(TimeZone.getTimeZone(""));
    }

    @Override
    @NonNull
    @VisibleForTesting
    public String format(@NonNull LogData data) {
        return String.format(Locale.CHINA,
                LOG_PREFIX_TEMPLATE,
                createLogTime(),
                Level.getShortLevelName(data.logLevel),
                data.tag,
                data.threadId,
                data.threadName,
                data.msg);
    }

    @VisibleForTesting
    public synchronized String createLogTime() {
        return logDateFormat.format(new Date());
    }
}
