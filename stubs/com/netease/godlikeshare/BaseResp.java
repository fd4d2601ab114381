// Stand-in for the Godlike share SDK's response, read from the Godlike app's intent extras.
package com.netease.godlikeshare;

public class BaseResp {
    public static final String KEY_ERROR_CODE = "_godlike_resp_error_code";
    public static final String KEY_ERROR_MESSAGE = "_godlike_resp_error_message";

    public int errorCode;
    public String errorMessage;
}
