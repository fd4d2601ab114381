/*
 * Holds the shared preferences that DeviceInfo.getDeviceId reads under the key "gaid_cached", and
 * checks whether the com.google.android.gms and com.android.vending packages are installed. prefs
 * starts null; while it is null getDeviceId treats the cached value as absent and falls back to
 * ANDROID_ID. As an AsyncTask it takes Contexts as its input.
 */
package app.device;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;

import com.netease.cc.common.log.CLog;

import java.util.HashSet;

public class GaidHelper extends AsyncTask<Context, Void, Void> {
    public static SharedPreferences prefs;
    public static HashSet<Object> pendingObjects = new HashSet<Object>();
    public GaidHelper() {
        super();
    }

    /**
     * 检查设备是否安装了Google Play服务和Play商店
     */
    @SuppressLint("WrongConstant")
    public static boolean isGmsAvailable(final Context context) {
        try {

            // getPackageInfo and getApplicationInfo throw NameNotFoundException for an uninstalled
            // package, so true is returned only when both packages are found; any Throwable,
            // including one from a null context, gives false.
            PackageManager pm = context.getPackageManager();
            PackageInfo gmsPackage = pm.getPackageInfo("com.google.android.gms", 0);
            CLog.i("GaidUtils", "gms pkgInfo: " + gmsPackage);
            ApplicationInfo gmsAppInfo = pm.getApplicationInfo("com.google.android.gms", 0);
            CLog.i("GaidUtils", "gms appInfo: " + gmsAppInfo);

                PackageInfo gmsStorePackage = pm.getPackageInfo("com.android.vending", 0);
                CLog.i("GaidUtils", "store pkgInfo: " + gmsStorePackage);
                ApplicationInfo appInfo = pm.getApplicationInfo("com.android.vending", 0);
                CLog.i("GaidUtils", "store appInfo: " + appInfo);

            return true;
        } catch (Throwable e) {
            CLog.d("GaidUtils", "Google Play services is missing.");
            return false;
        }
    }



    @Override
    protected Void doInBackground(Context... contexts) {
        throw new AbstractMethodError();
    }


}
