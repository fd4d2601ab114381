/*
 * Defaults to an empty token and uid 0 until the fields are set.
 */
package com.netease.cc.newlive.utils;

/**
 * Credentials sent with a cover upload.
 */
public class UploadParams {
    public String token = "";
    public int uid = 0;
}
