// Stand-in for the Xiaohongshu share SDK's image of a note: a content Uri or a URL.
package com.xingin.xhssharesdk.model.sharedata;

import android.net.Uri;

public class XhsImageResourceBean {
    public final Uri uri;
    public final String url;

    public XhsImageResourceBean(Uri uri) {
        this(uri, null);
    }

    private XhsImageResourceBean(Uri uri, String url) {
        this.uri = uri;
        this.url = url;
    }

    public static XhsImageResourceBean fromUrl(String url) {
        return new XhsImageResourceBean(null, url);
    }

    @Override
    public String toString() {
        return uri != null ? uri.toString() : url;
    }
}
