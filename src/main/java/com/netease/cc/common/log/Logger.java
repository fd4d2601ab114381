/*
 * Formats each message once and hands it to every appender in the order they were added; flush and
 * release fan out the same way. Appenders are gathered through Builder before the Logger is built.
 */
package com.netease.cc.common.log;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * 把日志分发给各 Appender
 */
public class Logger {

    private final List<Appender> appenders;

    private Logger(Builder builder) {
        // Copies the list, so appenders added to the builder after build do not reach this logger.
        appenders = new ArrayList<>(builder.appenders);
    }

    public void println(int level, String tag, Throwable throwable, String msg, Object[] args) {
        String message = msg;
        // Formatting runs only when there are arguments, so a message containing a literal % and
        // no args passes through untouched.
        if (msg != null && args != null && args.length > 0) {
            try {
                // For example, "id=%d" with args {"x"} throws IllegalFormatConversionException,
                // and the raw pattern is kept.
                message = String.format(Locale.getDefault(), msg, args);
            } catch (Exception e) {
                // 格式不符时原样输出
            }
        }
        if (throwable != null) {
            // A null message with a throwable becomes "null" followed by the stack trace.
            message = message + '\n' + android.util.Log.getStackTraceString(throwable);
        }
        for (Appender appender : appenders) {
            // Appenders receive the formatted text together with the original args and throwable.
            appender.append(level, tag, throwable, message, args);
        }
    }

    public void flush() {
        for (Appender appender : appenders) {
            appender.flush();
        }
    }

    public void release() {
        for (Appender appender : appenders) {
            appender.release();
        }
    }

    public static class Builder {
        private final List<Appender> appenders = new ArrayList<>();

        public Builder addAppender(Appender appender) {
            appenders.add(appender);
            return this;
        }

        public Logger build() {
            return new Logger(this);
        }
    }
}
