/*
 * Result of a phone-binding request; rcode starts at -1, so an absent code reads as failure.
 */
package com.netease.cc.auth.model;

import com.netease.cc.utils.JsonModel;

/**
 * 绑定手机结果 (3, 27)，rcode 为 0 表示成功
 */
public class BindPhoneInfo extends JsonModel {
    public int rcode = -1;
    public String mobile;
}
