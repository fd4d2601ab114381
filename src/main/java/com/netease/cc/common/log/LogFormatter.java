/*
 * Turns one non-null LogData record into a non-null log line.
 */
package com.netease.cc.common.log;

import android.support.annotation.NonNull;

public interface LogFormatter {
    @NonNull
    String format(@NonNull LogData logData);
}
