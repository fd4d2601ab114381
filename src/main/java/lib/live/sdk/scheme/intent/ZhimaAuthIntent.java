/*
 * Holder for the parts of a parsed return link: action, full path, up to four path segments each
 * with a sub value, and query parameters as a map.
 */
package lib.live.sdk.scheme.intent;

import java.util.HashMap;

/**
 * 支付宝回跳链接 scheme://action/seg1/seg2...?k=v 的解析结果
 */
public class ZhimaAuthIntent {
    public String action;
    public String path;
    public String seg1;
    public String seg2;
    public String seg3;
    public String seg4;
    public String seg1Sub;
    public String seg2Sub;
    public String seg3Sub;
    public String seg4Sub;
    public HashMap<String, String> params;
}
