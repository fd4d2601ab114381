/*
 * Builds the emoji table once by reflecting over the R.drawable fields, then serves it and the
 * matching resource ids from two static maps filled together.
 */
package app.chat.emoji;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.netease.ccrecordlivesdk.R;
import com.netease.ccrlsdk.live.roomcontrollers.roomchat.face.Emoji;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The bundled emoji table: every drawable named ccrlsdk_emoji_<key> is the emoji <key>, written
 * as #<key> in game chat and as [emts]<key>[/emts] in room chat.
 */
public class EmojiRepository {
    private static final String PREFIX = "ccrlsdk_emoji_";
    /**
     * Null until the first getEmojiMap call. It is written under the class lock together with
     * resIds.
     */
    private static Map<String, Emoji> emojiMap = null;
    /**
     * Maps each key to its drawable resource id, and is read by loadEmoji.
     */
    private static Map<String, Integer> resIds = null;

    public static synchronized Map<String, Emoji> getEmojiMap() {
        if (emojiMap == null) {
            Map<String, Emoji> map = new LinkedHashMap<>();
            Map<String, Integer> ids = new LinkedHashMap<>();
            // The order of getFields is not specified, so the LinkedHashMap keeps whatever order
            // reflection returns.
            for (Field field : R.drawable.class.getFields()) {
                if (!field.getName().startsWith(PREFIX)) {
                    continue;
                }
                try {
                    // A field named ccrlsdk_emoji_smile gives key smile, tag #smile and value
                    // [emts]smile[/emts].
                    String key = field.getName().substring(PREFIX.length());
                    Emoji emoji = new Emoji();
                    emoji.tag = "#" + key;
                    emoji.value = "[emts]" + key + "[/emts]";
                    emoji.type = 0;
                    emoji.hide = false;
                    map.put(key, emoji);
                    ids.put(key, field.getInt(null));
                } catch (IllegalAccessException e) {
                    // 跳过无法读取的资源
                }
            }
            // The emoji map is handed out read-only. resIds is filled in the same synchronized
            // call, so getEmojiMap must run before resIds is read.
            emojiMap = Collections.unmodifiableMap(map);
            resIds = ids;
        }
        return emojiMap;
    }

    /**
     * A new drawable of the emoji, or null for an unknown key.
     */
    public static Drawable loadEmoji(Context context, String key, boolean big, boolean animated) {
        // Called to make sure resIds is filled before the lookup.
        getEmojiMap();
        Integer id = resIds.get(key);
        // An unknown key or a null context gives null.
        if (context == null || id == null) {
            return null;
        }
        return context.getResources().getDrawable(id);
    }
}
