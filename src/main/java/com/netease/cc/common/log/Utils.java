/*
 * Renders a throwable's stack trace as text for logs. It returns an empty string for null, or when
 * any throwable in the getCause chain is an UnknownHostException; otherwise it prints the full
 * trace into a string.
 */
package com.netease.cc.common.log;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.UnknownHostException;

public class Utils {
    public static String getStackTraceString(Throwable throwable) {
        if (throwable == null) {
            return "";
        }

        Throwable t = throwable;
        while (t != null) {
            if (t instanceof UnknownHostException) {
                return "";
            }
            t = t.getCause();
        }

        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        throwable.printStackTrace(pw);
        pw.flush();
        return sw.toString();
    }
}
