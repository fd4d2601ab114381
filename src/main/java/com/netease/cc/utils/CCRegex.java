/*
 * Holds chat-markup helpers: a static block that compiles case-insensitive patterns for bracket
 * tags when the class loads, a serializable text and playid pair, and two string helpers for link
 * text.
 */
package com.netease.cc.utils;

import java.io.Serializable;
import java.util.regex.Pattern;

import org.jetbrains.annotations.NotNull;

public class CCRegex
{
    // 标签匹配规则，在类加载时编译
    static
    {
        // The body must be digits only, so [grouplink]12a[/grouplink] does not match, while
        // case-insensitivity lets [GroupLink]12[/GroupLink] match.
        Pattern.compile("\\[grouplink]([0-9]+)\\[/grouplink]",
                Pattern.CASE_INSENSITIVE);
        Pattern.compile("\\[roomlink\\]([\\s\\S]*?)\\[/roomlink\\]",
                Pattern.CASE_INSENSITIVE);
        Pattern.compile("\\[jumplink\\]([\\s\\S]*?)\\[/jumplink\\]",
                Pattern.CASE_INSENSITIVE);
        // Two lazy groups: the text after "extlink " up to the first "]", then the body up to the
        // closing tag; [\s\S] lets both span newlines.
        Pattern.compile("\\[extlink ([\\s\\S]*?)\\]([\\s\\S]*?)\\[/extlink\\]",
                Pattern.CASE_INSENSITIVE);
        Pattern.compile("[0-9]+");
        // 关键词替换
        Pattern.compile("\\{([\\s\\S]*?)\\}");

        Pattern.compile("\\[img\\]([\\s\\S]*?)\\[\\/img\\]", Pattern.CASE_INSENSITIVE);
    }

    public static class JumpLink implements Serializable
    {
        public String text = "";
        public String playid = "";
    }

    public static String dashToSlash(@NotNull String src)
    {
        // Only the first hyphen changes, so "a-b-c" becomes "a/b-c"; a string with no hyphen comes
        // back with the same contents.
        return src.replaceFirst("-", "/");
    }

    public static boolean isQunLink(String link)
    {
        return Pattern.compile("^cc://qun-[0-9]+").matcher(link).find();
    }
}
