// Stand-in for the game SDK framework's file helpers.
package com.netease.ntunisdk.base.utils;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class FileUtil {
    /** Writes the text as UTF-8; false when it cannot. */
    public static boolean writeFile(String path, String text) {
        File file = new File(path);
        if (file.getParentFile() != null) {
            file.getParentFile().mkdirs();
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(text.getBytes("UTF-8"));
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /** The file's text, or null when it cannot be read. */
    public static String readFile(String path, String charset) {
        try (InputStream in = new FileInputStream(path)) {
            return read(in, charset);
        } catch (IOException e) {
            return null;
        }
    }

    /** The asset's text, or null when there is none. */
    public static String readAssetsFileAsString(Context context, String name) {
        try (InputStream in = context.getAssets().open(name)) {
            return read(in, "UTF-8");
        } catch (IOException e) {
            return null;
        }
    }

    private static String read(InputStream in, String charset) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toString(charset);
    }
}
