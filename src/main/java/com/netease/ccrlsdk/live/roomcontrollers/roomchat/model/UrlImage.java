/*
 * Describes one image to place in chat text: a type code from the TYPE_ constants, an image url,
 * and start and end bounds, all given together at construction.
 */
package com.netease.ccrlsdk.live.roomcontrollers.roomchat.model;

import app.manager.AppContext;

import java.io.Serializable;

public class UrlImage implements Serializable {
    /**
     * Computed once at class load, so the application context must already exist then; with
     * scaledDensity 3.0, 3.0 * 20 + 0.5 = 60.5 truncates to 60, which is doubled to 120 pixels.
     */
    public static final int CHAT_IMAGE_SIZE = (((int) ((AppContext.getApplication().getResources().getDisplayMetrics().scaledDensity * 20.0f) + 0.5f)) * 2);
    public static final int TYPE_ACTIVE = 9;
    public static final int TYPE_CHAT_IMAGE = 4;
    public static final int TYPE_CUSTOM_FACE = 5;
    public static final int TYPE_ENT_DIY_GIFT = 7;
    public static final int TYPE_ENT_LAMP_ICON = 8;
    public static final int TYPE_ENT_STAMP = 10;
    public static final int TYPE_GIFT = 0;
    public static final int TYPE_MGIFT = 3;
    public static final int TYPE_NAMEPLATE = 1;
    public static final int TYPE_PCORNER = 2;
    public int end;
    public int start;
    public int type;
    public String url = "";

    public UrlImage(int start, int end, String url, int type) {
        this.start = start;
        this.end = end;
        this.url = url;
        this.type = type;
    }
}
