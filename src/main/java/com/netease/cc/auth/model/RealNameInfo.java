/*
 * Holds the real-name status result, the status codes as constants, and a check for the
 * not-started and failed states.
 */
package com.netease.cc.auth.model;

import com.netease.cc.utils.JsonModel;

/**
 * 实名状态 (-24316, 2213)。status：0 未认证，1 审核中，2 已认证，3 认证失败
 */
public class RealNameInfo extends JsonModel {
    public static final int STATUS_NOT_INITIAL = 0;
    public static final int STATUS_VERIFYING = 1;
    public static final int STATUS_PASSED = 2;
    public static final int STATUS_FAILED = 3;

    public int uid;
    public int status;
    public int isAdult;

    public int updateStatus() {
        return status;
    }

    /**
     * True only for status 0 or 3; verifying, passed and any other value give false.
     */
    public boolean isAuthNotInitialOrAuthFailed() {
        return status == STATUS_NOT_INITIAL || status == STATUS_FAILED;
    }
}
