/*
 * Routes log calls at six levels either to CLog, when isNewCCLogModel is set, or to the Android
 * console and a file through Log2File. Every overload funnels into log(), which resolves a tag
 * with getCurrentTag, prints to the console when isLog2ConsoleEnabled is set, and passes the line
 * to log2File when onFile is true or the level reaches mLogToFileLevelConfig. File output needs an
 * executor in Log2File, which setEnabled installs if none is set; shutdownExecutor clears it, and
 * file lines are then dropped until one is installed again. The public static fields are shared
 * state read on every call.
 */
package com.netease.cc.common.log;

import app.thread.NamedThreadFactory;

import android.text.TextUtils;

import java.util.concurrent.Executors;

/** 日常打印日志的工具类,集成Android log和log2file两者功能 */
public final class Log {

    /**
     * Tag used when a call passes no tag; left empty, the caller's class name from the stack is
     * used instead.
     */
    public static String GLOBAL_TAG = "";

    public static boolean isEnabled = true;

    public static boolean isLog2ConsoleEnabled = true;

    /**
     * Compared against LEVEL.level, which runs from 2 to 7, so the default of -1 sends every
     * old-path message to the file, since level >= -1 always holds.
     */
    public static int mLogToFileLevelConfig = -1;

    public static CCLogFormatter formatter;

    public static FilePathGenerator generator;

    /**
     * Throws so the class is never instantiated, even though the constructor is public.
     */
    public Log() {
        throw new AssertionError();
    }

    /**
     * Message-only overloads pass a null tag, so getCurrentTag falls back to GLOBAL_TAG or the
     * caller's class name.
     */
    public static void v(String msg, boolean onFile) {
        v(null, msg, onFile);
    }

    public static void d(String msg, boolean onFile) {
        d(null, msg, onFile);
    }

    public static void i(String msg, boolean onFile) {
        i(null, msg, onFile);
    }

    public static void w(String msg, boolean onFile) {
        w(null, msg, onFile);
    }

    public static void e(String msg, boolean onFile) {
        e(null, msg, onFile);
    }

    public static void d(String msg, Throwable throwable, boolean onFile) {
        d(null, msg, throwable, onFile);
    }

    public static void w(String msg, Throwable throwable, boolean onFile) {
        w(null, msg, throwable, onFile);
    }

    public static void e(String msg, Throwable throwable, boolean onFile) {
        e(null, msg, throwable, onFile);
    }

    /**
     * Two-string overloads pass onFile false, yet a message still reaches the file when its level
     * meets mLogToFileLevelConfig.
     */
    public static void v(String tag, String msg) {
        v(tag, msg, false);
    }

    public static void d(String tag, String msg) {
        d(tag, msg, false);
    }

    public static void i(String tag, String msg) {
        i(tag, msg, false);
    }

    public static void w(String tag, String msg) {
        w(tag, msg, false);
    }

    public static void v(String tag, String msg, boolean onFile) {
        log(LEVEL.VERBOSE, tag, msg, null, onFile);
    }

    public static void d(String tag, String msg, boolean onFile) {
        log(LEVEL.DEBUG, tag, msg, null, onFile);
    }

    public static void i(String tag, String msg, boolean onFile) {
        log(LEVEL.INFO, tag, msg, null, onFile);
    }

    public static void w(String tag, String msg, boolean onFile) {
        log(LEVEL.WARN, tag, msg, null, onFile);
    }

    public static void e(String tag, String msg, boolean onFile) {
        log(LEVEL.ERROR, tag, msg, null, onFile);
    }

    public static void v(String tag, String msg, Throwable throwable, boolean onFile) {
        log(LEVEL.VERBOSE, tag, msg, throwable, onFile);
    }

    public static void d(String tag, String msg, Throwable throwable, boolean onFile) {
        log(LEVEL.DEBUG, tag, msg, throwable, onFile);
    }

    public static void w(String tag, String msg, Throwable throwable, boolean onFile) {
        log(LEVEL.WARN, tag, msg, throwable, onFile);
    }

    public static void e(String tag, String msg, Throwable throwable, boolean onFile) {
        log(LEVEL.ERROR, tag, msg, throwable, onFile);
    }

    /**
     * Passing false still creates the Log2File executor if none exists, so this call also serves
     * as the point where file logging is set up.
     */
    public static void setEnabled(boolean enabled) {
        Log.isEnabled = enabled;
        if (Log2File.getExecutor() == null) {
            Log2File.setExecutor(Executors.newSingleThreadExecutor(new NamedThreadFactory("Log2File")));
        }
    }

    public static void setLog2ConsoleEnabled(boolean log2ConsoleEnabled) {
        Log.isLog2ConsoleEnabled = log2ConsoleEnabled;
    }

    @Deprecated
    public static void setTag(String tag) {
        GLOBAL_TAG = tag;
    }

    @Deprecated
    public static String getTag() {
        return GLOBAL_TAG;
    }

    public static void shutdownExecutor() {
        Log2File.shutDownExecutor();
    }

    public static void log(LEVEL level, String tagPrefix, String msg, Throwable e, boolean onFile) {
        // The new model hands every message to CLog and returns early, ignoring isEnabled,
        // isLog2ConsoleEnabled and the generator.
        if (isNewCCLogModel) {
            int logFileLevel = level.level;
            if (onFile) {
                // On file writes the level is raised to the configured minimum, e.g. DEBUG (3)
                // with a minimum of 5 is passed to CLog as 5.
                if (level.level < mLogToFileLevelConfig) {
                    logFileLevel = mLogToFileLevelConfig;
                }
                CLog.log(logFileLevel, 5, tagPrefix, e, msg, EMPTY_ARGS);
            } else {
                CLog.log(logFileLevel, 5, tagPrefix, e, msg, EMPTY_ARGS);
            }
            return;
        }

        // isEnabled only gates the old path below.
        if (!isEnabled) {
            return;
        }
        String currentTag = getCurrentTag(tagPrefix);
        if (isLog2ConsoleEnabled) {
            log2Console(level, currentTag, msg, e);
        }
        // With a minimum of 5, a DEBUG message reaches the file only when onFile is true, while
        // WARN (5) and ERROR (6) always do.
        if (onFile || level.level >= mLogToFileLevelConfig) {
            log2File(level, currentTag, msg, e);
        }
    }

    /**
     * Maps each LEVEL to the matching android.util.Log call; for WARN and ASSERT an empty message
     * with a throwable uses the throwable-only overload.
     */
    public static void log2Console(LEVEL level, String tag, String msg, Throwable e) {
        switch (level) {
            case VERBOSE:
                if (e == null) {
                    android.util.Log.v(tag, msg);
                } else {
                    android.util.Log.v(tag, msg, e);
                }
                break;
            case DEBUG:
                if (e == null) {
                    android.util.Log.d(tag, msg);
                } else {
                    android.util.Log.d(tag, msg, e);
                }
                break;
            case INFO:
                if (e == null) {
                    android.util.Log.i(tag, msg);
                } else {
                    android.util.Log.i(tag, msg, e);
                }
                break;
            case WARN:
                if (e == null) {
                    android.util.Log.w(tag, msg);
                } else {
                    if (TextUtils.isEmpty(msg)) {
                        android.util.Log.w(tag, e);
                    } else {
                        android.util.Log.w(tag, msg, e);
                    }
                }
                break;
            case ERROR:
                if (e == null) {
                    android.util.Log.e(tag, msg);
                } else {
                    android.util.Log.e(tag, msg, e);
                }
                break;
            case ASSERT:
                if (e == null) {
                    android.util.Log.wtf(tag, msg);
                } else {
                    if (TextUtils.isEmpty(msg)) {
                        android.util.Log.wtf(tag, e);
                    } else {
                        android.util.Log.wtf(tag, msg, e);
                    }
                }
                break;
        }
    }

    /** 输出日志到文件,未设置生成策略时使用默认的{@link FilePathGenerator.DateFilePathGenerator}
     * @param level
     * @param tag
     * @param msg
     * @param e */
    public static void log2File(LEVEL level, String tag, String msg, Throwable e) {
        // Created lazily on the first file write and kept, so getPath returns non-null from then
        // on.
        if (generator == null) {
            generator = new FilePathGenerator.DateFilePathGenerator("", "", "");
        }
        Log2File.log2file(generator.getPath(), level, tag, msg, e);
    }

    /**
     * Picks the tag in order: explicit tag, then GLOBAL_TAG, then the class name of the stack
     * frame at index 3, or null when the stack has fewer than four frames.
     */
    public static String getCurrentTag(String tagPrefix) {
        if (!TextUtils.isEmpty(tagPrefix)) {
            return tagPrefix;
        }
        if (!TextUtils.isEmpty(GLOBAL_TAG)) {
            return GLOBAL_TAG;
        }
        StackTraceElement[] stacks = Thread.currentThread().getStackTrace();

        int index = 3;
        if (stacks.length < index + 1) {
            return null;
        }
        return stacks[index].getClassName();
    }

    public static boolean isEnabled() {
        return isEnabled;
    }

    /**
     * Returns null until a generator is assigned or log2File has run once.
     */
    public static String getPath() {
        if (generator == null) {
            return null;
        }
        return generator.getPath();
    }

    /**
     * Read at the start of every log() call; switching it changes routing for all later messages.
     */
    public static boolean isNewCCLogModel = false;

    public static void setIsNewCCLogModel(boolean isNewCCLogModel) {
        Log.isNewCCLogModel = isNewCCLogModel;
    }

    /**
     * @param level 写入文件的最低日志级别
     */
    public static void setLogToFileMinLevel(int level) {
        // The confirmation line below goes through log() and is therefore already filtered by the
        // new minimum.
        mLogToFileLevelConfig = level;
        Log.d("setLogToFileMinLevel = " + level, false);
    }

    /**
     * Passed to CLog as the format arguments, so the message is used as given.
     */
    public static final Object[] EMPTY_ARGS = new Object[]{};

    @SuppressWarnings("unused")
    public enum LEVEL {
        /**
         * Numeric values match android.util.Log's priority constants and are what log() compares
         * with mLogToFileLevelConfig.
         */
        VERBOSE(2, "V"),
        DEBUG(3, "D"),
        INFO(4, "I"),
        WARN(5, "W"),
        ERROR(6, "E"),
        ASSERT(7, "A");

        public final String levelString;
        public final int level;

        LEVEL(int level, String levelString) {
            this.level = level;
            this.levelString = levelString;
        }

        public int getLevel() {
            return level;
        }
    }

    public static void d(String msg) {
    }

}
