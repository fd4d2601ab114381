package com.netease.cc.common.log;

/**
 * 占位
 */
public final class R {
}
