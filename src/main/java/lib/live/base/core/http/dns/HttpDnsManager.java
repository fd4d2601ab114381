/*
 * Singleton whose methods only derive hosts and write logs; it keeps no DNS state.
 */
package lib.live.base.core.http.dns;

import android.net.Uri;

import com.netease.cc.common.log.Log;

/**
 * 域名工具；本 SDK 未带 HttpDNS 服务，解析交给系统
 */
public class HttpDnsManager {

    private static final HttpDnsManager sInstance = new HttpDnsManager();

    public static HttpDnsManager getInstance() {
        return sInstance;
    }

    public static String getHostFromUrl(String url) {
        return url == null ? null : Uri.parse(url).getHost();
    }

    /**
     * 请求失败的 ip 不再用于该域名 (系统解析时无缓存可删)
     */
    public void removeIp(String ip, String host) {
        Log.d("HttpDNS", "removeIp " + ip + " for " + host, false);
    }
}
