// Stand-in for the game SDK framework's share request: what the game asks a channel to share.
package com.netease.ntunisdk.base;

public class ShareInfo {
    public static final String TYPE_IMAGE = "TYPE_IMAGE";
    public static final String TYPE_VIDEO = "TYPE_VIDEO";

    private String type, title, text, image, shareThumb, desc, link, videoUrl, tag, extJson;
    private int shareChannel;

    public String getType() { return type; }
    public void setType(String type) { this.type = type; }
    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
    public String getText() { return text; }
    public void setText(String text) { this.text = text; }
    /** One path or URL, or several separated by ';'. */
    public String getImage() { return image; }
    public void setImage(String image) { this.image = image; }
    public String getShareThumb() { return shareThumb; }
    public String getDesc() { return desc; }
    public String getLink() { return link; }
    public String getVideoUrl() { return videoUrl; }
    public void setVideoUrl(String videoUrl) { this.videoUrl = videoUrl; }
    public String getTag() { return tag; }
    public String getExtJson() { return extJson; }
    public int getShareChannel() { return shareChannel; }
    public void setShareChannel(int shareChannel) { this.shareChannel = shareChannel; }

    @Override
    public String toString() {
        return "ShareInfo{type=" + type + ", title=" + title + ", image=" + image + ", videoUrl=" + videoUrl + ", channel=" + shareChannel + "}";
    }
}
