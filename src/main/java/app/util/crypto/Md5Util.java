/*
 * Hashes UTF-8 text to a lowercase MD5 hex string.
 */
package app.util.crypto;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

public class Md5Util {

    /**
     * 小写16进制，失败返回 ""
     */
    public static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // Masking with 0xFF turns a negative byte such as -1 into 255, printed as ff, so
                // the 16 digest bytes always give 32 characters.
                sb.append(String.format("%02x", b & 0xFF));
            }
            return sb.toString();
        } catch (Exception e) {
            // Also reached when text is null, because getBytes then throws inside the try.
            return "";
        }
    }
}
