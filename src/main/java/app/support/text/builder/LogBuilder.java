/*
 * All six StringBuilder factories do the same as create, which starts the builder with
 * String.valueOf, so a null start gives "null". concat and join are the same plain concatenation.
 */
package app.support.text.builder;

import java.io.File;

/**
 * 拼接日志及路径字符串
 */
public class LogBuilder {

    public static StringBuilder create(Object start) {
        return new StringBuilder(String.valueOf(start));
    }

    public static StringBuilder of(Object start) {
        return create(start);
    }

    public static StringBuilder newBuilder(Object start) {
        return create(start);
    }

    public static StringBuilder createBuilder(Object start) {
        return create(start);
    }

    public static StringBuilder begin(Object start) {
        return create(start);
    }

    public static StringBuilder start(Object start) {
        return create(start);
    }

    public static String concat(String first, String second) {
        return first + second;
    }

    public static String join(String first, String second) {
        return first + second;
    }

    public static String buildPath(String dir, String name) {
        // Uses the platform separator, so name "log" under dir "/data/x" gives "/data/x/log" on
        // Android.
        return dir + File.separator + name;
    }
}
