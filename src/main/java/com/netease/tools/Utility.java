/*
 * Provides static helpers for the Unity side, each reading device or app state through the current
 * Unity activity. They cover copying an asset out of the installed APK, classifying the network
 * link, battery level, telephony and package queries, process memory, and finding resources by
 * name. Only the battery helpers keep state: a receiver registered once keeps batteryPercent
 * current between calls. Several helpers return a sentinel such as -1, 0 or null on failure
 * instead of throwing.
 */
package com.netease.tools;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Debug;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.netease.pushclient.PushManager;
import com.unity3d.player.UnityPlayer;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class Utility 
{
	private static final String TAG = "AndroidPlugin Utility";
	
    //拷贝文件
	public static int CopyFileOutApk(String fileName, String filePath, boolean overwrite,int cp_buffer_len)
	{
		InputStream is = null;
        FileOutputStream fos = null;
        ZipFile zFile = null;
        String apkFilePath = UnityPlayer.currentActivity.getPackageCodePath();
        try 
        {
        	zFile = new ZipFile(apkFilePath);
            ZipEntry entry = zFile.getEntry("assets/"+fileName);
            is = zFile.getInputStream(entry);
            fos = new FileOutputStream(filePath);
            // With a zero-length buffer, read returns 0, so the loop copies nothing and the method
            // still returns 1. A negative length throws, and the method returns -1.
            byte[] buf = new byte[cp_buffer_len];
            int len = 0;
            while ((len = is.read(buf)) > 0) 
            {
            	 fos.write(buf, 0, len);
            }
        } 
        catch(Exception e) 
        {
        	Log.e(TAG, "Exception", e);
            return -1;
        }
        finally
        {
            // Closing the zip also closes streams opened from it.
            if(null != zFile) {
                try {
                    zFile.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            if (null != fos) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return 1;
	}

    /**
     * Codes returned to the caller: 0 none, 1 Wi-Fi, 2 mobile of unknown generation, 3 2G-class, 4
     * 3G-class, 5 LTE.
     */
    public static final int NETWORK_TYPE_NONE = 0;
    public static final int NETWOKR_TYPE_MOBILE = 2;
    public static final int NETWORK_TYPE_WIFI = 1;
    public static final int NETWOKR_TYPE_MOBILE_EDGE = 3;
    public static final int NETWOKR_TYPE_MOBILE_3G = 4;
    public static final int NETWOKR_TYPE_MOBILE_4G = 5;

    /**
     * Wi-Fi is checked first, so a device connected on both links reports 1. Only the CONNECTED
     * state counts, so a link that is still connecting gives 0.
     */
    public static int GetNetworkInfo() {

        ConnectivityManager conMan = (ConnectivityManager) UnityPlayer.currentActivity.getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo wifiinfo = conMan.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        NetworkInfo mobileinfo = conMan.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        if (wifiinfo != null && wifiinfo.getState() == NetworkInfo.State.CONNECTED) {
            return Utility.NETWORK_TYPE_WIFI;
        }



        //mobile

        if (mobileinfo != null && mobileinfo.getState() == NetworkInfo.State.CONNECTED) {
            return Utility.NETWOKR_TYPE_MOBILE;
        }else {
            return Utility.NETWORK_TYPE_NONE;
        }

    }

    /**
     * Wi-Fi (1) and none (0) pass through unchanged, and only a mobile link (2) is refined by
     * radio type. For example, LTE gives 5, HSPA gives 4 and EDGE gives 3.
     */
    public static int GetDetailNetworkInfo(){

        Context context = UnityPlayer.currentActivity.getApplicationContext();
        int networkInfo = GetNetworkInfo();
        if (networkInfo == NETWORK_TYPE_WIFI || networkInfo == NETWORK_TYPE_NONE){
            return networkInfo;
        }
        TelephonyManager mgr = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
        int networkType = NETWORK_TYPE_NONE;
        // If the phone-state permission is missing, networkType stays NONE and the method returns
        // plain mobile (2).
        try {
            networkType = mgr.getNetworkType();
        } catch (SecurityException e) {
            e.printStackTrace();
        }

        switch (networkType) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
                return NETWOKR_TYPE_MOBILE_EDGE;
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_EHRPD:
                return NETWOKR_TYPE_MOBILE_3G;
            case TelephonyManager.NETWORK_TYPE_LTE:
                return NETWOKR_TYPE_MOBILE_4G;
            // Any radio type not listed above maps to plain mobile, since a mobile link is up.
            default:
                return NETWOKR_TYPE_MOBILE;
        }

    }

    /**
     * Holds the sticky battery intent from the first registration; while it is non-null, no
     * further receiver is registered.
     */
    public static Intent batteryIntent = null;
    /**
     * A fraction from 0.0 to 1.0 that stays at 1.0 until a battery broadcast has been read.
     */
    private static float batteryPercent = 1.0f;

    /**
     * Returns the cached fraction. The receiver is registered once, while batteryIntent is still
     * null, and updates batteryPercent asynchronously; the first call reads the sticky intent.
     */
    public static float GetBatteryLevel()
    {
        Activity activity = UnityPlayer.currentActivity;

        final BroadcastReceiver batteryLevelReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                if (Intent.ACTION_BATTERY_CHANGED.equals(action)) {
                    int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
                    int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);

                    // Example: level 45 with scale 100 gives 0.45. If either extra is missing, the
                    // fraction falls back to 0.05.
                    if (level != -1 && scale != -1)
                    {
                        batteryPercent = (float) level / scale;
                    }
                    else
                    {
                        batteryPercent = 0.05f;
                    }
                }
            }
        };
        if (batteryIntent == null)
        {
            batteryIntent = activity.registerReceiver(batteryLevelReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
            // The sticky intent returned holds the current level.
            if (batteryIntent != null) {
                batteryLevelReceiver.onReceive(activity, batteryIntent);
            }
        }

        return batteryPercent;
    }

    public static String GetCarrierName()
    {
        TelephonyManager manager = (TelephonyManager) UnityPlayer.currentActivity.getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
        // The operator name comes from the telephony service of the application context, with no
        // permission check or caching.
        String carrierName = manager.getNetworkOperatorName();
        return carrierName;
    }

    public static String GetPushToken()
    {
        String token = PushManager.getToken();
        return token;
    }

    public static String GetMacAddress()
    {
        // Returns the same fixed string on every device, without reading any hardware address.
        return "02:00:00:00:00:00";
    }
    
    /**
     * Resolves a package name to its user-visible label. Null or empty input, an unknown package
     * or any other failure yields null.
     */
    public static String getCallingApplicationName(String packageName)
	{
		if (packageName == null || packageName == "")
		{
			return null;
		}
		try
		{
			PackageManager pm = UnityPlayer.currentActivity.getBaseContext().getPackageManager();
			ApplicationInfo appInfo = pm.getApplicationInfo(packageName, 0);
			// The cast assumes the label is a String; any other CharSequence throws
			// ClassCastException, which the generic catch turns into null.
			String appName = (String) pm.getApplicationLabel(appInfo);
			return appName;
		} 
		catch (PackageManager.NameNotFoundException e) 
		{
			System.out.println(e.getMessage());
		}
		catch (Exception e)
		{
			System.out.println(e.getMessage());
		}
		return null;
	}

    /**
     * NameNotFoundException is taken to mean the package is not installed, and a stack trace is
     * logged.
     */
    public static boolean isAppInstall(String packageName)
    {
        try
        {
            UnityPlayer.currentActivity.getBaseContext().getPackageManager().getPackageInfo(packageName, 0);
            return true;
        }
        catch (PackageManager.NameNotFoundException e)
        {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Returns private dirty memory in megabytes, converted from the kilobytes the API reports, so
     * 204800 KB gives 200.0. On Q and later the process reads its own Debug info, while earlier
     * releases ask ActivityManager about this pid. Any exception leaves the result at 0.
     */
    public static float GetUsedMemory()
    {
        float usedMemory = 0;
        try
        {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                Debug.MemoryInfo info = new Debug.MemoryInfo();
                Debug.getMemoryInfo(info);
                usedMemory = info.getTotalPrivateDirty() / 1024.0f;
            } else {
                final Activity activity = UnityPlayer.currentActivity;
                android.os.Debug.MemoryInfo[] memoryInfo = ((ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE))
                        .getProcessMemoryInfo(new int[]{android.os.Process.myPid()});
                usedMemory = memoryInfo[0].getTotalPrivateDirty() / 1024.0f;
            }
        }
        catch (Exception e)
        {
        }
        return usedMemory;
    }


    /**
     * Looks up a resource id by name and type in this app's package; an unknown name returns 0
     * instead of throwing. The other get*Id helpers below differ only in the type string.
     */
    public static int getLayoutId(Context ctx, String name)
    {
        return ctx.getResources().getIdentifier(name, "layout", ctx.getPackageName());
    }

    public static int getStringId(Context ctx, String name)
    {
        return ctx.getResources().getIdentifier(name, "string", ctx.getPackageName());
    }

    public static int getDrawableId(Context ctx, String name)
    {
        return ctx.getResources().getIdentifier(name, "drawable", ctx.getPackageName());
    }

    public static int getStyleId(Context ctx, String name)
    {
        return ctx.getResources().getIdentifier(name, "style", ctx.getPackageName());
    }

    public static int getId(Context ctx, String name)
    {
        return ctx.getResources().getIdentifier(name, "id", ctx.getPackageName());
    }

    public static int getColorId(Context ctx, String name)
    {
        return ctx.getResources().getIdentifier(name, "color", ctx.getPackageName());
    }

    /**
     * An unknown name resolves to id 0, for which getString throws Resources.NotFoundException.
     */
    public static String getString(Context ctx, String name)
    {
        return ctx.getString(getStringId(ctx, name));
    }

}
