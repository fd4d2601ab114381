/*
 * Exception for an HTTP response that carries its status code and body.
 */
package com.netease.cc.common.okhttp.utils;

/**
 * 非 2xx 的 http 返回，带状态码及返回内容
 */
public class HttpException extends Exception {

    public final int code;
    private final String body;

    public HttpException(int code, String body) {
        // For example, code 500 with body "err" gives the message "http code 500: err".
        super("http code " + code + ": " + body);
        this.code = code;
        this.body = body;
    }

    public String body() {
        return body;
    }
}
