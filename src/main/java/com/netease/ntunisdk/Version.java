/*
 * Holds the code version string as a single public constant.
 */
package com.netease.ntunisdk;

public class Version{
    // UniSDK代码版本管理
    public static final String value = "1.6.3.1";
}
