// Stand-in for the Xiaohongshu share SDK's video of a note: a content Uri or a URL.
package com.xingin.xhssharesdk.model.sharedata;

import android.net.Uri;

public class XhsVideoResourceBean {
    public final Uri uri;
    public final String url;

    public XhsVideoResourceBean(Uri uri) {
        this(uri, null);
    }

    private XhsVideoResourceBean(Uri uri, String url) {
        this.uri = uri;
        this.url = url;
    }

    public static XhsVideoResourceBean fromUrl(String url) {
        return new XhsVideoResourceBean(null, url);
    }

    @Override
    public String toString() {
        return uri != null ? uri.toString() : url;
    }
}
