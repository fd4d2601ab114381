/*
 * Holds the four dialog strings and two flags.
 */
package com.netease.ntunisdk.base.protocol.data;

import android.text.TextUtils;

/**
 * 协议弹窗的多语言文本
 */
public class I18nProtocol {
    public String title;
    public String confirm;
    public String accept;
    public String reject;
    public boolean twV36Url;
    public boolean twV39Url;

    /**
     * True only when all four strings are null or empty; the two flags are ignored, so text-free
     * data counts as empty whatever they hold.
     */
    public boolean isEmpty() {
        return TextUtils.isEmpty(title) && TextUtils.isEmpty(confirm) && TextUtils.isEmpty(accept) && TextUtils.isEmpty(reject);
    }

    @Override
    public String toString() {
        return "I18nProtocol{title=" + title + ", confirm=" + confirm + ", accept=" + accept + ", reject=" + reject
                + ", twV36Url=" + twV36Url + ", twV39Url=" + twV39Url + "}";
    }
}
