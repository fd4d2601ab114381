// Stand-in for the Xiaohongshu share SDK's note: title, text and images or a video.
package com.xingin.xhssharesdk.model.sharedata;

public class XhsNote {
    public String title, content;
    public XhsImageInfo imageInfo;
    public XhsVideoInfo videoInfo;

    public XhsNote setTitle(String title) {
        this.title = title;
        return this;
    }

    public XhsNote setContent(String content) {
        this.content = content;
        return this;
    }

    public XhsNote setImageInfo(XhsImageInfo imageInfo) {
        this.imageInfo = imageInfo;
        return this;
    }

    public XhsNote setVideoInfo(XhsVideoInfo videoInfo) {
        this.videoInfo = videoInfo;
        return this;
    }
}
