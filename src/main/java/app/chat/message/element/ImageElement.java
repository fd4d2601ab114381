/*
 * Removes every "[img]…[/img]" block from the chat text during the rewrite pass and adds no spans
 * of its own.
 */
package app.chat.message.element;

import app.chat.message.element.base.ChatElement;
import app.common.base.module.util.StringUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 图片
 */
public class ImageElement extends ChatElement {
    public static final Pattern IMG_PATTERN = Pattern.compile("\\[img\\]([\\s\\S]*?)\\[/img\\]", Pattern.CASE_INSENSITIVE);

    @Override
    public String rewrite(String text) {
        Matcher matcher = IMG_PATTERN.matcher(text);
        String result = text;
        while (matcher.find()) {
            String msgImage = matcher.group(0);
            if (StringUtils.isNotEmpty(msgImage)) {
                // Match positions refer to the unchanged input, and replace removes every
                // identical block at once.
                result = result.replace(text.substring(matcher.start(), matcher.end()), "");
            }
        }
        return result;
    }

}
