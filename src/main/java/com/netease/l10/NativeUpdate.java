/*
 * Stages native library patches before the engine loads. Init copies libunity.so and
 * lib_burst_generated.so for the device ABI from the app's external patch folder into internal
 * storage. A file is copied only when the patch is newer than the installed APK, and each copy
 * sets a static flag that Boostrap reads for libunity. Any earlier internal copy is deleted first,
 * so a missing or older patch leaves the APK libraries in use.
 */
package com.netease.l10;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class NativeUpdate
{
    private static final String TAG = "AndroidPlugin";
    /**
     * Set by copyBurstPatch when a newer burst library has been copied.
     */
    static boolean updateLibburst = false;
    static boolean updateLibunity = false;

    public static void Init(Activity activity){
        try {
            copyNativePatch(activity);
            copyBurstPatch(activity);
        }catch (IOException e){
            e.printStackTrace();
        }
    }

    //cpu体系
    public static String GetAbi(Activity activity){
        // Maps the native library directory's suffix to an ABI name, e.g. a path ending in "arm"
        // gives armeabi-v7a; any other suffix falls back to arm64-v8a.
        String abi = "arm64-v8a";
        ApplicationInfo appInfo = activity.getApplicationInfo();
        String libPath = appInfo.nativeLibraryDir;
        if(libPath.endsWith("arm64")){
            abi = "arm64-v8a";
        } else if(libPath.endsWith("arm")){
            abi = "armeabi-v7a";
        } else if(libPath.endsWith("x86")){
            abi = "x86";
        }
        return abi;
    }

    /**
     * Copies in 4 KB chunks until read returns no more data, overwriting dst; both streams are
     * closed in finally even when the copy throws.
     */
    public static void copyFile(File src, File dst) throws IOException {
        InputStream in = null;
        OutputStream out = null;
        try {
            in = new FileInputStream(src);
            out = new FileOutputStream(dst);
            Log.d(TAG, "NativePatch--> copy file: " + src.getAbsolutePath()+ " -> " + dst.getAbsolutePath());
            // Transfer bytes from in to out
            byte[] buf = new byte[1024 * 4];
            int len;
            while ((len = in.read(buf)) > 0) {
                out.write(buf, 0, len);
            }
            out.flush();
        } finally {
            if(in != null)
                in.close();
            if (out != null)
                out.close();
        }
    }

    /**
     * Removes children before their directory, because a directory can only be deleted once it is
     * empty.
     */
    public static void deleteRecursive(File file) {
        if (file.isDirectory()) {
            File[] files = file.listFiles();
            for (File f : files) {
                deleteRecursive(f);
            }
        }
        file.delete();
    }

    public static void copyNativePatch(Activity activity) throws IOException {
        ApplicationInfo appInfo = activity.getApplicationInfo();
        File apkFile = new File(appInfo.sourceDir);
        // The APK's modification time is compared with the patch file's below to decide whether
        // the patch is newer.
        long apkVesion = apkFile.lastModified();

        String patchDir = activity.getFilesDir() + "/UnityPatches/";
        File patchDirFile = new File(patchDir);
        if(!patchDirFile.exists()){
            Log.d(TAG, "NativePatch--> create internal patch folder [" + patchDir +"]");
            patchDirFile.mkdirs();
        }
        String dstSoPath= patchDir + "libunity.so";

        File dstSoFile = new File(dstSoPath);
        // The old staged copy is removed before the source is checked, so a stale libunity.so
        // never outlives a launch without a newer patch.
        if(dstSoFile.exists()) dstSoFile.delete();

        String cpu_type = GetAbi(activity);
        String srcSoPath = activity.getExternalFilesDir(null) + "/patch/assets/res/syncload/native/android_engine0/"+cpu_type+"/libunity.so";
        File srcSoFile = new File(srcSoPath);
        if(srcSoFile.exists()){
            // E.g. an APK modified at time 100 and a patch at 200 gives true; equal times give
            // false and nothing is copied.
            boolean needCopy = apkVesion < srcSoFile.lastModified();
            if(needCopy) {
                copyFile(srcSoFile, dstSoFile);
                Log.d(TAG, "NativePatch--> patch libunity.so need update");
                updateLibunity = true;
            }
            else{
                Log.d(TAG, "NativePatch--> patch libunity.so is old");
            }

        }else{
            Log.d(TAG, "NativePatch--> no exists patch libunity.so");
        }
    }

    private static void copyBurstPatch(Activity activity) throws IOException{
        ApplicationInfo appInfo = activity.getApplicationInfo();
        File apkFile = new File(appInfo.sourceDir);
        long apkVesion = apkFile.lastModified();

        // Unlike libunity.so, the burst library goes directly in the files directory, not under
        // UnityPatches.
        String dstSoPath= activity.getFilesDir() + "/lib_burst_generated.so";

        File dstSoFile = new File(dstSoPath);
        if(dstSoFile.exists()) dstSoFile.delete();

        String cpu_type = GetAbi(activity);
        String srcSoPath = activity.getExternalFilesDir(null) + "/patch/assets/res/syncload/native/android/"+cpu_type+"/lib_burst_generated.so";
        File srcSoFile = new File(srcSoPath);
        if(srcSoFile.exists()){
            boolean needCopy = apkVesion < srcSoFile.lastModified();
            if(needCopy) {
                copyFile(srcSoFile, dstSoFile);
                Log.d(TAG, "NativePatch--> patch lib_burst_generated.so need update");
                updateLibburst = true;
            }
            else{
                Log.d(TAG, "NativePatch--> patch lib_burst_generated.so is old");
            }

        }else{
            Log.d(TAG, "NativePatch--> no exists patch lib_burst_generated.so");
        }
    }
}
