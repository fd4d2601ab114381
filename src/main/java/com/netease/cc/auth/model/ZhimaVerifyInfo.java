/*
 * Three public strings returned when a Zhima verification is started; each is null until assigned.
 */
package com.netease.cc.auth.model;

import com.netease.cc.utils.JsonModel;

/**
 * 芝麻认证发起结果 (-24316, 2202)：业务号和支付宝跳转信息
 */
public class ZhimaVerifyInfo extends JsonModel {
    public String biz_no;
    public String appid;
    public String url;
}
