/*
 * Maps numeric log levels to short and full names by scanning Log.LEVEL.
 */
package com.netease.cc.common.log;

/**
 * 日志等级名 (数值同 android.util.Log)
 */
public class Level {

    public static String getShortLevelName(int level) {
        // Returns the first entry whose level matches; if none matches the result is "?".
        for (Log.LEVEL l : Log.LEVEL.values()) {
            if (l.level == level) {
                return l.levelString;
            }
        }
        return "?";
    }

    public static String getLevelName(int level) {
        // The same scan, giving the enum name, or "UNKNOWN" when nothing matches.
        for (Log.LEVEL l : Log.LEVEL.values()) {
            if (l.level == level) {
                return l.name();
            }
        }
        return "UNKNOWN";
    }
}
