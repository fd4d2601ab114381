/*
 * Copies an asset subtree into the app's external files directory, mirroring its folder structure.
 * copyAssetsToApplicationDir walks the asset paths recursively and hands each leaf to
 * copyFileFromAssets, which streams that file to disk.
 */
package com.netease.insightar.utils;

import android.content.Context;
import android.content.res.AssetManager;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtil {
    public static boolean copyAssetsToApplicationDir(Context context, String path) {
        boolean result = false;
        AssetManager assetManager = context.getAssets();
        String[] assets = null;
        try {
            // AssetManager.list returns an empty array for a file, so an empty result is treated
            // as a single file to copy.
            assets = assetManager.list(path);
            if (assets.length == 0) {
                copyFileFromAssets(context, path);
            }
            else {
                String fullPath = context.getExternalFilesDir(null).getAbsolutePath() + "/" + path;
                File dir = new File(fullPath);
                // Paths beginning with images, sounds or webkit are neither created nor descended
                // into.
                if (!dir.exists() && !path.startsWith("images") && !path.startsWith("sounds") && !path.startsWith("webkit"))
                    if (!dir.mkdirs())
                        Log.i("tag", "could not create dir " + fullPath);
                for (int i = 0; i < assets.length; i++) {
                    String p;
                    // At the asset root the path is "", so children are joined without a leading
                    // slash.
                    if (path.equals(""))
                        p = "";
                    else
                        p = path + "/";
                    if (!path.startsWith("images") && !path.startsWith("sounds") && !path.startsWith("webkit"))
                        copyAssetsToApplicationDir(context, p + assets[i]);
                }
            }
            // A failed file copy is only logged inside copyFileFromAssets, so the result here is
            // still true; only an IOException from listing returns false.
            result = true;
        } catch (IOException ex) {
            Log.e("tag", "I/O Exception", ex);
            result = false;
        }
        return result;
    }

    private static void copyFileFromAssets(Context context, String filename) {
        AssetManager assetManager = context.getAssets();
        InputStream in = null;
        OutputStream out = null;
        String newFileName = null;
        try {
            in = assetManager.open(filename);
            // A ".jpg" suffix is dropped from the target name, so "a/b.jpg" is written as "a/b".
            if (filename.endsWith(".jpg")) {
                newFileName = context.getExternalFilesDir(null).getAbsolutePath() + "/" + filename.substring(0, filename.length()-4);
            }
            else {
                newFileName = context.getExternalFilesDir(null).getAbsolutePath() + "/" + filename;
            }
            out = new FileOutputStream(newFileName);

            byte[] buffer = new byte[1024];
            int read;
            // Copies in 1024-byte chunks until read returns -1 at the end of the stream.
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            in.close();
            in = null;
            out.flush();
            out.close();
            out = null;
        } catch (Exception e) {
            Log.e("tag", "Exception in copyFileFromAssets() of "+newFileName);
            Log.e("tag", "Exception in copyFileFromAssets() "+e.toString());
        }

    }
}
