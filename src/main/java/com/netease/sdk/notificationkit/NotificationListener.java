package com.netease.sdk.notificationkit;

import org.json.JSONObject;

/**
 * Supplies the download state that a progress notification shows.
 */
public interface NotificationListener {

    /**
     * @return {"code": 0 下载中 / 1 下载完成 / -1 未开始, "size": 总字节数, "bytes": 已下载字节数}
     */
    JSONObject onReceiveData();
}
