// Stand-in for the Xiaohongshu share SDK's video of a note with its cover.
package com.xingin.xhssharesdk.model.sharedata;

public class XhsVideoInfo {
    public final XhsVideoResourceBean video;
    public final XhsImageResourceBean cover;

    public XhsVideoInfo(XhsVideoResourceBean video, XhsImageResourceBean cover) {
        this.video = video;
        this.cover = cover;
    }
}
