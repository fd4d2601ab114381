/*
 * Single-method hook that LogUtil.LOGF reaches through UtilMgr while file logging is on.
 */
package com.netease.cc.newlive;

/**
 * Host hook that writes engine log lines to the app's log file.
 */
public interface LiveUtils {
    void log2File(String key, String msg);
}
