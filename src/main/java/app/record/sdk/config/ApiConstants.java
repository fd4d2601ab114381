/*
 * Keeps the relative API paths plus two mutable switches. All fields are static, so a change to
 * isDev or baseUrl is seen by every later URL build.
 */
package app.record.sdk.config;

/**
 * 接口路径，域名由 LiveAppUtils.build*Url 拼接
 */
public class ApiConstants {

    /**
     * 测试环境开关 (SdkController.init 设置)，build*Url 据此选测试域名
     */
    public static boolean isDev = false;

    /**
     * Starts empty; nothing in this class assigns it.
     */
    public static String baseUrl = "";

    /* 统计上报，走 monitor 域名，与 monitorPath 为同一地址 */
    public static final String reportPath = "/cgi_report";
    /**
     * An alias, so both names always resolve to the same string.
     */
    public static final String monitorPath = reportPath;
    /* 日志上传完成通知 (monitor 域名) */
    public static final String monitorUrl = "/log_upload/notify";
    /* 获取日志上传地址 */
    public static final String apiPath = "/log_upload/url";
    public static final String jwtUrl = "/jwt/token";
    public static final String wordQueryUrl = "/word_query";
    /**
     * Unlike the other constants, this is a full absolute address rather than a path.
     */
    public static final String imageBaseUrl = "http://img.example/face/";
    public static final String API_PLATFORM = "/realname/platform";
    public static final String API_SIMPLE = "/realname/simple";
    public static final String API_REQUEST = "/realname/request";
    public static final String LIVE_CONFIG = "/live/config";
    public static final String LIVE_TIME_PATH = "/live/time";
    public static final String GAME_ID_PATH = "/live/game";
    /* 实名认证协议页与签署 */
    public static final String AGREEMENT_PATH = "/realname/agreement";
    public static final String SIGN_AGREEMENT_PATH = "/realname/agreement/sign";
    /* 游戏礼物配置 */
    public static final String GIFT_CONFIG_PATH = "/live/gift_config";
}
