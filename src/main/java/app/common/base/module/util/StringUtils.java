/*
 * Static string helpers for emptiness checks, lenient and strict integer parsing, joining,
 * truncation, pattern checks, URL decoding and JSON parsing. The lenient helpers turn bad input
 * into a default value or null instead of throwing, while parseInt and parseColor let exceptions
 * through.
 */
package app.common.base.module.util;

import android.graphics.Color;

import org.json.JSONObject;

import java.net.URLDecoder;
import java.util.Collection;
import java.util.Iterator;
import java.util.Locale;
import java.util.regex.Pattern;

/**
 * 字符串工具
 */
public class StringUtils {

    private static final Pattern IP_PATTERN = Pattern.compile(
            "^((25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)\\.){3}(25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)$");
    /**
     * Exactly 11 digits, the first of which is 1.
     */
    private static final Pattern MOBILE_PATTERN = Pattern.compile("^1\\d{10}$");
    /**
     * Lowercase letters, digits and underscores only, at least one character.
     */
    private static final Pattern FACE_KEY_PATTERN = Pattern.compile("^[a-z0-9_]+$");

    public static boolean isEmpty(CharSequence str) {
        return str == null || str.length() == 0;
    }

    public static boolean isNotEmpty(CharSequence str) {
        return !isEmpty(str);
    }

    public static boolean isBlank(CharSequence str) {
        // Trims before measuring, so a whitespace-only string counts as blank.
        return str == null || str.toString().trim().length() == 0;
    }

    /**
     * 非数字返回0
     */
    public static int toInt(String str) {
        return toInt(str, 0);
    }

    public static int toInt(String str, int defaultValue) {
        if (isEmpty(str)) {
            return defaultValue;
        }
        try {
            // Surrounding whitespace is trimmed, so " 42 " gives 42. An overflowing value such as
            // 3000000000 throws inside parseInt and falls back to the default.
            return Integer.parseInt(str.trim());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    public static int parseIntOrDefault(String str, int defaultValue) {
        return toInt(str, defaultValue);
    }

    /**
     * 非数字抛出 NumberFormatException
     */
    public static int parseInt(String str) {
        // Null input throws NullPointerException from trim, not NumberFormatException.
        return Integer.parseInt(str.trim());
    }

    public static String format(String format, Object... args) {
        // Uses the device's default locale, so digits and separators can differ from one device to
        // another.
        return String.format(Locale.getDefault(), format, args);
    }

    public static String join(Collection<?> items, String separator) {
        StringBuilder sb = new StringBuilder();
        // A null collection gives an empty string. Null elements are appended as "null".
        if (items == null) return ""; // 统计的 params 可为 null (SdkInitTask 的 init_sdk)
        Iterator<?> it = items.iterator();
        while (it.hasNext()) {
            sb.append(it.next());
            if (it.hasNext()) {
                sb.append(separator);
            }
        }
        return sb.toString();
    }

    public static String join(String[] parts) {
        StringBuilder sb = new StringBuilder();
        // No separator is used. A null array throws, and null parts become "null".
        for (String part : parts) {
            sb.append(part);
        }
        return sb.toString();
    }

    public static String truncate(String str, int maxLength) {
        // Null passes through unchanged. A negative maxLength on a non-null string makes substring
        // throw.
        if (str == null || str.length() <= maxLength) {
            return str;
        }
        return str.substring(0, maxLength);
    }

    public static boolean isIpAddress(String str) {
        return isNotEmpty(str) && IP_PATTERN.matcher(str).matches();
    }

    /**
     * 11位手机号
     */
    public static boolean isMobile(String str) {
        return isNotEmpty(str) && MOBILE_PATTERN.matcher(str).matches();
    }

    /**
     * 表情key 可作资源名(face_key)
     */
    public static boolean isFaceKey(String str) {
        return isNotEmpty(str) && FACE_KEY_PATTERN.matcher(str).matches();
    }

    public static String decode(String str) {
        if (str == null) {
            return null;
        }
        try {
            // A plus sign decodes to a space. Any failure, such as a malformed % escape, returns
            // the input unchanged.
            return URLDecoder.decode(str, "UTF-8");
        } catch (Exception e) {
            return str;
        }
    }

    public static int parseColor(String color) {
        // Color.parseColor throws IllegalArgumentException for an unknown color, and that
        // exception is not caught here.
        return Color.parseColor(color);
    }

    public static boolean isValidJson(String str) {
        // An empty or unparsable string gives false, and so does a JSON array string, because only
        // objects are accepted.
        return parseJson(str) != null;
    }

    public static JSONObject parseJson(String str) {
        if (isEmpty(str)) {
            return null;
        }
        try {
            return new JSONObject(str);
        } catch (Exception e) {
            return null;
        }
    }
}
