/*
 * Declares a pluggable formatter that turns a level, tag, message, optional throwable and thread
 * details into one log string, with one implementation building a bracketed line.
 */
package com.netease.cc.common.log;

import app.sdk.resource.AppResHelper;
import app.support.text.builder.LogBuilder;

import android.text.TextUtils;

import java.util.Calendar;
import java.util.TimeZone;

/**
 * log format接口
 */
public abstract class CCLogFormatter {
    /**
     * format log
     * @param logLevel log level
     * @param tag log tag
     * @param message log message
     * @param throwable log throwable
     * @param threadId thread id
     * @param threadName thread name
     * @return log result
     */
    public abstract String format(Log.LEVEL logLevel, String tag, String message, Throwable throwable, long threadId, String threadName);

    /**
     * 自定义format格式
     */
    public static class EclipseFormatter extends CCLogFormatter {

        @Override
        public String format(Log.LEVEL logLevel, String tag, String message, final Throwable throwable, long threadId, String threadName) {
            // Returns an empty string when level, tag or message is missing, so a throwable on its
            // own is never formatted.
            if (logLevel == null || TextUtils.isEmpty(tag) || TextUtils.isEmpty(message)) {
                return "";
            }

            StringBuffer sb = new StringBuffer();
            // The date text goes into the builder from LogBuilder and is closed with ] before it
            // joins the main buffer.
            StringBuilder carriage = LogBuilder.create("");
            Calendar calendar = Calendar.getInstance();
            // Fixed to UTC+8, so timestamps do not follow the device time zone.
            calendar.setTimeZone(TimeZone.getTimeZone("GMT+08"));
            sb.append(carriage.append(AppResHelper.formatDate(calendar.getTime(), "")).append("]").toString());

            sb.append("[" + threadId + "]");
            sb.append("[" + tag + "]");
            sb.append("[" + threadName + "]");
            sb.append(message);

            // The stack trace follows on a new line using the platform line separator.
            if (null != throwable) {
                sb.append(System.getProperty("line.separator"));
                sb.append(android.util.Log.getStackTraceString(throwable));
            }

            return sb.toString();
        }
    }
}
