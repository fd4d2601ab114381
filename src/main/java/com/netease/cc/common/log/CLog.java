package com.netease.cc.common.log;

import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;

/**
 * @className CLog.java
 * @detail 使用此类，来进行对应级别的日志输出
 */
public class CLog {

    /** maximum stack depth of build tag by default. */
    private static final int STACK_DEEP = 5;

    private static Logger LOGGER = new Logger.Builder()
            .addAppender(new AndroidAppender()).build();


    public static void setLogger(Logger logger) {
        LOGGER = logger;
    }

    /**
     * 构造tag，默认为堆栈深度为5
     *
     * @param tag        tag
     * @param stackDepth 堆栈深度
     */
    private static String buildTag(final String tag, final int stackDepth) {
        if (!TextUtils.isEmpty(tag)) {
            return tag;
        }
        final StackTraceElement[] callStack = Thread.currentThread().getStackTrace();
        if (callStack.length > stackDepth) {
            final StackTraceElement stackTraceElement = callStack[stackDepth];
            String callStackInfo = stackTraceElement.getClassName();
            return callStackInfo;
        }
        return "tag";
    }

    /**
     * 输出日志，默认堆栈深度为5
     *
     * @param tag 日志标签
     * @param msg 输入参数
     */
    static void log(int level, @Nullable String tag, @Nullable Throwable throwable, @Nullable String msg, @Nullable Object... args) {
        Logger logger = LOGGER;
        if (logger != null) {
            logger.println(level, buildTag(tag, STACK_DEEP), throwable, msg, args);
        }
    }

    /**
     * 输出日志，默认堆栈深度为5
     *
     * @param tag 日志标签
     * @param msg 输入参数
     */
    static void log(int level, @Nullable String tag, @Nullable String msg, @Nullable Object... args) {
        Logger logger = LOGGER;
        if (logger != null) {
            logger.println(level, buildTag(tag, STACK_DEEP), null, msg, args);
        }
    }

    /**
     * 输出日志，堆栈深度通过参数传入
     *
     * @param tag        日志标签
     * @param msg        输入参数
     * @param stackDepth 堆栈深度
     */
    static void log(int level, int stackDepth, @Nullable String tag, @Nullable Throwable throwable, @Nullable String msg, @Nullable Object... args) {
        Logger logger = LOGGER;
        if (logger != null) {
            logger.println(level, buildTag(tag, stackDepth), throwable, msg, args);
        }
    }

    /**
     * print verbose log
     *
     * tag 的堆栈深度为: STACK_DEEP = 5
     *
     * @param tag tag对应的调用类
     * @param msg 需要输出的msg
     */
    public static void v(String tag, final String msg, Object... args) {
        log(Log.VERBOSE, tag, msg, args);
    }

    public static void v(String tag, final String msg, Throwable throwable, Object... args) {
        log(Log.VERBOSE, tag, throwable,msg, args);
    }

    public static void v(String tag, final String msg) {
        log(Log.VERBOSE, tag, msg);
    }

    public static void v(String tag, Throwable throwable) {
        log(Log.VERBOSE, tag, throwable, "");
    }

    /**
     * print verbose log, use default stack depth {@link CLog#STACK_DEEP}.
     *
     * @param msg 需要输出的msg
     */
    public static void vt(final String msg) {
        log(Log.VERBOSE, null, msg);
    }

    public static void vt(final String msg, Object... args) {
        log(Log.VERBOSE, null, msg, args);
    }

    public static void vt(final String msg, Throwable throwable, Object... args) {
        log(Log.VERBOSE, null, throwable,msg, args);
    }

    /**
     * print debug log
     *
     * tag 的堆栈深度为: STACK_DEEP = 5
     *
     * @param tag tag对应的调用类
     * @param msg 需要再进行一次format，msg内容为format str，args为str format str中对应的参数
     */
    public static void d(String tag, final String msg, Object... args) {
        log(Log.DEBUG, tag, msg, args);
    }

    public static void d(String tag, final String msg) {
        log(Log.DEBUG, tag, msg);
    }

    public static void d(String tag, final String msg, Throwable throwable, Object... args) {
        log(Log.DEBUG, tag, throwable,msg, args);
    }

    public static void d(String tag, Throwable throwable) {
        log(Log.DEBUG, tag, throwable, "");
    }

    /**
     * print debug log，use default stack depth {@link CLog#STACK_DEEP}
     *
     * @param msg 需要再进行一次format，msg内容为format str，args为str format str中对应的参数
     */
    public static void dt(final String msg) {
        log(Log.DEBUG, null, msg);
    }

    public static void dt(final String msg, Object... args) {
        log(Log.DEBUG, null, msg, args);
    }

    public static void dt(final String msg, Throwable throwable, Object... args) {
        log(Log.DEBUG, null, throwable,msg, args);
    }

    /**
     * print info log
     *
     * tag 的堆栈深度为: STACK_DEEP = 5
     *
     * @param tag tag对应的调用类
     * @param msg 需要再进行一次format，msg内容为format str，args为str format str中对应的参数
     */
    public static void i(String tag, final String msg, Object... args) {
        log(Log.INFO, tag, msg, args);
    }

    public static void i(String tag, final String msg) {
        log(Log.INFO, tag, msg);
    }

    public static void i(String tag, final String msg, Throwable throwable, Object... args) {
        log(Log.INFO, tag, throwable, msg, args);
    }

    public static void i(String tag, Throwable throwable) {
        log(Log.INFO, tag, throwable, "");
    }

    /**
     * print info log，use default stack depth {@link CLog#STACK_DEEP}
     *
     * @param msg 需要再进行一次format，msg内容为format str，args为str format str中对应的参数
     */
    public static void it(final String msg) {
        log(Log.INFO, null, msg);
    }

    public static void it(final String msg, Object... args) {
        log(Log.INFO, null, msg, args);
    }

    public static void it(final String msg, Throwable throwable, Object... args) {
        log(Log.INFO, null, throwable, msg, args);
    }

    /**
     * print warn log
     *
     * tag 的堆栈深度为: STACK_DEEP = 5
     *
     * @param tag tag对应的调用类
     * @param msg 需要再进行一次format，msg内容为format str，args为str format str中对应的参数
     */
    public static void w(String tag, final String msg, Object... args) {
        log(Log.WARN, tag, msg, args);
    }

    public static void w(String tag, final String msg) {
        log(Log.WARN, tag, msg);
    }

    public static void w(String tag, final String msg, Throwable throwable, Object... args) {
        log(Log.WARN, tag, throwable, msg, args);
    }

    public static void w(String tag, Throwable throwable) {
        log(Log.WARN, tag, throwable, "");
    }

    /**
     * print warn log，use default stack depth {@link CLog#STACK_DEEP}
     *
     * @param msg 需要再进行一次format，msg内容为format str，args为str format str中对应的参数
     */
    public static void wt(final String msg) {
        log(Log.WARN, null, msg);
    }

    public static void wt(final String msg, Object... args) {
        log(Log.WARN, null, msg, args);
    }

    public static void wt(final String msg, Throwable throwable, Object... args) {
        log(Log.WARN, null, throwable,msg, args);
    }

    /**
     * print error log
     *
     * tag 的堆栈深度为: STACK_DEEP = 5
     *
     * @param tag tag对应的调用类
     * @param msg 需要再进行一次format，msg内容为format str，args为str format str中对应的参数
     */
    public static void e(String tag, final String msg, Object... args) {
        log(Log.ERROR, tag, msg, args);
    }

    public static void e(String tag, final String msg) {
        log(Log.ERROR, tag, msg);
    }

    public static void e(String tag, final String msg, Throwable throwable, Object... args) {
        log(Log.ERROR, tag, throwable, msg, args);
    }

    public static void e(String tag, Throwable throwable) {
        log(Log.ERROR, tag, throwable, "");
    }

    /**
     * print error log，use default stack depth {@link CLog#STACK_DEEP}.
     *
     * @param msg msg内容为format str，args为str format str中对应的参数
     */
    public static void et(final String msg) {
        log(Log.ERROR, null, msg);
    }

    public static void et(final String msg, Object... args) {
        log(Log.ERROR, null, msg, args);
    }

    public static void et(final String msg, Throwable throwable, Object... args) {
        log(Log.ERROR, null, throwable,msg, args);
    }

    public static void flush() {
        if (LOGGER != null) {
            LOGGER.flush();
        }
    }

    public static void release() {
        if (LOGGER != null) {
            LOGGER.release();
        }
        LOGGER = null;
    }
}
