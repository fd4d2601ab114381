/*
 * Plain data holder for one chat emoji; all four fields are public and unchecked.
 */
package com.netease.ccrlsdk.live.roomcontrollers.roomchat.face;

/**
 * One emoji of the chat: tag is its short code, value the text that replaces it ([emts]key[/emts]),
 * type 5 a big emoji.
 */
public class Emoji {
    public boolean hide;
    public String tag;
    public String value;
    public int type;
}
