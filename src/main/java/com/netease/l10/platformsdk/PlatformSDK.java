/*
 * Static helpers for querying device traits, with no instance state apart from the shared CPU key
 * list. Notch questions take a manufacturer string and dispatch by substring to vendor-specific
 * checks: reflection on hidden classes, system properties, package features or framework
 * resources. The cutout methods read DisplayCutout on API 28 and later. getCPUName tries
 * /proc/cpuinfo, then each key in s_CPUIdentifyKeys through getSystemProperty, then
 * Build.HARDWARE. Brightness and clipboard changes are posted to the activity's UI thread. Most
 * lookups catch exceptions, log them and return zeros, false, null or an empty value.
 */
package com.netease.l10.platformsdk;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.util.Base64;
import android.util.Log;
import android.view.DisplayCutout;
import android.view.WindowManager;

import java.io.BufferedReader;
import java.io.FileReader;
import java.lang.reflect.Method;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * SDK平台相关的工具类
 */
public class PlatformSDK {

    /**
     * Tag used by every Log.e call in this class.
     */
    static final String TAG = "PlatformSDK";

    // 品牌特征码
    static final String BRAND_IDENTIFIER_HUAWEI = "huawei";
    /**
     * Brands are matched with case-sensitive contains, so a manufacturer such as "HUAWEI" matches
     * none of them unless the caller lowercases it first.
     */
    static final String BRAND_IDENTIFIER_XIAOMI = "xiaomi";
    static final String BRAND_IDENTIFIER_VIVO = "vivo";
    static final String BRAND_IDENTIFIER_OPPO = "oppo";
    static final String BRAND_IDENTIFIER_LENOVO = "lenovo";
    static final String BRAND_IDENTIFIER_MOTO = "motorola";

    /**
     * Ordered property keys tried by getCPUName when /proc/cpuinfo has no usable hardware line;
     * add and remove change this static list for every later call.
     */
    static private List<String> s_CPUIdentifyKeys = new ArrayList<String>() {{
        add("ro.mediatek.platform");
        add("ro.chipname");
    }};

    // 获取华为是否有刘海屏
    @SuppressLint("PrivateApi")
    public static boolean hasNotchInScreen_Huawei( ) {
        // Stays false when the hidden class or method is absent.
        boolean ret = false;
        try {
            Class<?> cl = Class.forName("com.huawei.android.util.HwNotchSizeUtil");
            Method get = cl.getMethod("hasNotchInScreen");
            ret = (Boolean) get.invoke(null);
        } catch (ClassNotFoundException e) {
            Log.e(TAG, "hasNotchInScreen_Huawei ClassNotFoundException");
        } catch (NoSuchMethodException e) {
            Log.e(TAG, "hasNotchInScreen_Huawei NoSuchMethodException");
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        }
        return ret;
    }

    // 获取Vivo是否有刘海屏
    @SuppressLint("PrivateApi")
    public static boolean hasNotchInScreen_Vivo( ) {
        boolean ret = false;
        try {
            Class<?> cl = Class.forName("android.util.FtFeature");
            Method get = cl.getMethod("isFeatureSupport", int.class);
            ret = (boolean) get.invoke(null, 0x00000020);
        } catch (ClassNotFoundException e) {
            Log.e(TAG, "hasNotchInScreen_Vivo ClassNotFoundException");
        } catch (NoSuchMethodException e) {
            Log.e(TAG, "hasNotchInScreen_Vivo NoSuchMethodException");
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        }
        return ret;
    }

    // 获取Oppo是否有刘海屏
    public static boolean hasNotchInScreen_Oppo(Context context) {
        return context.getPackageManager().hasSystemFeature("com.oppo.feature.screen.heteromorphism");
    }

    // 获取华为刘海屏的大小
    public static int[] getNotchSize_Huawei( ) {
        // Returns {0, 0} when reflection fails; on success it returns whatever array the hidden
        // method gives, with its length unchecked.
        int[] ret = new int[]{0, 0};
        try {
            Class<?> cl = Class.forName("com.huawei.android.util.HwNotchSizeUtil");
            Method get = cl.getMethod("getNotchSize");
            ret = (int[]) get.invoke(null);
        } catch (ClassNotFoundException e) {
            Log.e(TAG, "getNotchSize_Huawei ClassNotFoundException");
        } catch (NoSuchMethodException e) {
            Log.e(TAG, "getNotchSize_Huawei NoSuchMethodException");
        } catch (Exception e) {
            Log.e(TAG, "getNotchSize_Huawei Exception");
        }
        return ret;
    }

    // 获取状态栏的高度
    public static int getStatusBarHeight(Context context) {
        int result = 0;
        int resourceId = context.getResources().getIdentifier(
                "status_bar_height", "dimen", "android");
        // getIdentifier returns 0 when no such resource exists, so the result then stays 0.
        if (resourceId > 0) {
            result = context.getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    /**
     * Rejects duplicates with false, so each key is tried at most once; new keys go to the end and
     * are tried after the existing ones.
     */
    public static Boolean addCPUIndentifyKey(String key) {
        if (s_CPUIdentifyKeys.contains(key)) {
            return false;
        }

        s_CPUIdentifyKeys.add(key);
        return true;
    }

    /**
     * Returns false when the key is absent; otherwise removes it and returns true.
     */
    public static Boolean removeCPUIndentifyKey(String key) {
        if (!s_CPUIdentifyKeys.contains(key)) {
            return false;
        }

        s_CPUIdentifyKeys.remove(key);
        return true;
    }

    // 返回获取CPU名字的两个方法获取到的CPU的名称，分别是 按层级 hardware的值，ro.mediatek.platform，ro.chipname，Build.HARDWARE这四个的值
    public static String[] getCPUName( ) {
        // ret[0] holds the CPU name and ret[1] names its source: "/proc/cpuinfo", the matching
        // property key, or "Build.HARDWARE".
        String[] ret = new String[2];
        String hardware = null;

        try {
            FileReader fr = new FileReader("/proc/cpuinfo");
            BufferedReader localBufferedReader = new BufferedReader(fr, 8192);
            String str;
            while ((str = localBufferedReader.readLine()) != null) {
                // Takes the first line whose lowercase form contains "hardware" and splits it once
                // on a colon followed by whitespace; "Hardware\t: ABC" yields "ABC". A line with
                // nothing after the colon gives one part, and the scan goes on.
                if (str.toLowerCase(Locale.ENGLISH).indexOf("hardware") != -1) {
                    String[] array = str.split(":\\s+", 2);
                    if (array != null && array.length > 1) {
                        hardware = array[1];
                        break;
                    }
                }
            }
            localBufferedReader.close();
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        }

        if (hardware != null) {
            ret[0] = hardware;
            ret[1] = "/proc/cpuinfo";
        } else {
            // Uses the first key whose property is non-null and non-empty, returning at once;
            // Build.HARDWARE is used only when every key fails.
            for (String key : s_CPUIdentifyKeys) {
                String val = getSystemProperty(key);
                if (val != null && !val.equals("")) {
                    ret[0] = val;
                    ret[1] = key;
                    return ret;
                }
            }

            ret[0] = Build.HARDWARE;
            ret[1] = "Build.HARDWARE";
        }

        return ret;
    }

    // 返回/proc/cpuinfo中的原始内容
    public static String getCPUInfo( ) {
        // Returns the file line by line, each line ending in "\n"; if the file can't be opened,
        // the result is an empty string.
        StringBuffer sb = new StringBuffer("");

        try {
            FileReader fr = new FileReader("/proc/cpuinfo");
            BufferedReader localBufferedReader = new BufferedReader(fr, 8192);
            String str;
            while ((str = localBufferedReader.readLine()) != null) {
                sb.append(str);
                sb.append("\n");
            }
            localBufferedReader.close();
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        }

        return sb.toString();
    }

    @SuppressLint("PrivateApi")
    public static String getSystemProperty(String key) {
        String ret = null;
        try {
            // Reaches the hidden SystemProperties.get(String) through reflection; any failure is
            // logged and null is returned.
            Class<?> cl = Class.forName("android.os.SystemProperties");
            Method get = cl.getMethod("get", new Class[]{String.class});
            ret = (String) get.invoke(null, new Object[]{key});
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        }

        return ret;
    }

    // Lenovo 获取全面屏信息
    public static boolean hasNotchInScreen_ZUI(Context context) {
        boolean ret = false;
        try {
            // Reads a framework bool resource and gives false when it is missing; the context
            // argument is not consulted.
            ret = getInternalResourcesBoolValue(false, "config_screen_has_notch", "bool", "android");
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        }
        return ret;
    }

    // Lenovo 获取全面屏大小
    public static int[] getNotchSize_ZUI(Context context) {
        // Filled in the order width, height, x, y; each entry stays 0 when its resource is
        // missing.
        int[] ret = new int[]{0, 0, 0, 0};
        try {
            ret[0] = getInternalResourcesIntValue(0, "notch_w", "integer", "android");
            ret[1] = getInternalResourcesIntValue(0, "notch_h", "integer", "android");
            ret[2] = getInternalResourcesIntValue(0, "notch_x", "integer", "android");
            ret[3] = getInternalResourcesIntValue(0, "notch_y", "integer", "android");
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        }
        return ret;
    }

    /**
     * Resources.getSystem sees only framework resources, not the app's, and defaultValue is
     * returned when the identifier is 0.
     */
    public static int getInternalResourcesIntValue(int defaultValue, String name, String defType, String defPackage) {
        Resources res = Resources.getSystem();
        int id = res.getIdentifier(name, defType, defPackage);
        if (id > 0) {
            return res.getInteger(id);
        } else {
            return defaultValue;
        }
    }

    public static boolean getInternalResourcesBoolValue(boolean defaultValue, String name, String defType, String defPackage) {
        Resources res = Resources.getSystem();
        int id = res.getIdentifier(name, defType, defPackage);
        if (id > 0) {
            return res.getBoolean(id);
        } else {
            return defaultValue;
        }
    }

    public static int getInternalResourcesDimensionPixelSizeValue(int defaultValue, String name, String defType, String defPackage) {
        Resources res = Resources.getSystem();
        int id = res.getIdentifier(name, defType, defPackage);
        if (id > 0) {
            return res.getDimensionPixelSize(id);
        } else {
            return defaultValue;
        }
    }

    // 获取是否有刘海屏
    public static boolean hasNotchInScreen(Context context, String manufacturer) {
        // Brands are checked in order and the first substring match wins; an unrecognized
        // manufacturer gives false. For Xiaomi, only a property value of exactly "1" counts, and a
        // null property gives false.
        boolean ret = false;
        if (context == null || manufacturer == null) {
            return false;
        }

        if (manufacturer.contains(BRAND_IDENTIFIER_HUAWEI)) {
            ret = hasNotchInScreen_Huawei();
        } else if (manufacturer.contains(BRAND_IDENTIFIER_XIAOMI)) {
            ret = "1".equals(PlatformSDK.getSystemProperty("ro.miui.notch"));
        } else if (manufacturer.contains(BRAND_IDENTIFIER_VIVO)) {
            ret = hasNotchInScreen_Vivo();
        } else if (manufacturer.contains(BRAND_IDENTIFIER_OPPO)) {
            ret = hasNotchInScreen_Oppo(context);
        } else if (manufacturer.contains(BRAND_IDENTIFIER_LENOVO)
                || manufacturer.contains(BRAND_IDENTIFIER_MOTO)) {
            ret = hasNotchInScreen_ZUI(context);
        }

        return ret;
    }

    // 判断刘海隐藏开关是否打开
    @SuppressLint("NewApi")
    public static boolean isHideNotchSwitchOpen(Context context, String manufacturer) {
        // A value of 1 means the switch is on; an absent setting reads as 0. The Xiaomi check
        // needs API 17 for Settings.Global, and other brands always give false.
        if (context == null || manufacturer == null) {
            return false;
        }

        if (manufacturer.contains(BRAND_IDENTIFIER_HUAWEI)) {
            return (1 == Settings.Secure.getInt(context.getContentResolver(), "display_notch_status", 0));
        } else if (manufacturer.contains(BRAND_IDENTIFIER_XIAOMI) && android.os.Build.VERSION.SDK_INT >= 17) {
            return (1 == Settings.Global.getInt(context.getContentResolver(), "force_black", 0));
        }

        return false;
    }

    // 获取刘海大小
    public static int[] getNotchSize(Context context, String manufacturer) {
        // Returns {width, height}; this stays {0, 0} for null arguments, vivo and unrecognized
        // brands.
        int[] ret = new int[]{0, 0};

        if (context == null || manufacturer == null) {
            return ret;
        }

        if (manufacturer.contains(BRAND_IDENTIFIER_HUAWEI)) {
            // The Huawei path replaces the array with the reflected result, so its length is not
            // guaranteed to be two.
            ret = getNotchSize_Huawei();
        } else if (manufacturer.contains(BRAND_IDENTIFIER_XIAOMI)) {
            ret[0] = getInternalResourcesDimensionPixelSizeValue(0, "notch_width", "dimen", "android");
            ret[1] = getInternalResourcesDimensionPixelSizeValue(0, "notch_height", "dimen", "android");
        } else if (manufacturer.contains(BRAND_IDENTIFIER_VIVO)) {
            // vivo 不处理，返回 {0, 0}
        }
        else if (manufacturer.contains(BRAND_IDENTIFIER_OPPO)) {
            if (context.getPackageManager().hasSystemFeature("com.oppo.feature.screen.heteromorphism")){
                try {
                    String heteromorphism = PlatformSDK.getSystemProperty("ro.oppo.screen.heteromorphism");
                    // Splits the whole value on comma or colon and reads left, top, right, bottom.
                    // For example, "378,0:702,80" gives width 324 and height 80. A null or short
                    // property throws inside the try, so the result stays {0, 0}.
                    String[] heteromorphismArray = heteromorphism.split(",|:");
                    int left = Integer.parseInt(heteromorphismArray[0]);
                    int top = Integer.parseInt(heteromorphismArray[1]);
                    int right = Integer.parseInt(heteromorphismArray[2]);
                    int bottom = Integer.parseInt(heteromorphismArray[3]);
                    ret[0] = right - left;
                    ret[1] = bottom - top;
                } catch (Exception e) {
                    Log.e(TAG, e.getMessage());
                }
            }
        } else if (manufacturer.contains(BRAND_IDENTIFIER_LENOVO)
                || manufacturer.contains(BRAND_IDENTIFIER_MOTO)) {
            // The ZUI array is width, height, x, y; only the first two are kept.
            int[] ret_zui = getNotchSize_ZUI(context);
            ret[0] = ret_zui[0];
            ret[1] = ret_zui[1];
        }

        return ret;
    }

    // 获取Android版本号
    public static int getBuildVersionSDK_INT( ) {
        return android.os.Build.VERSION.SDK_INT;
    }

    @SuppressLint("NewApi")
    public static boolean hasCutout(Activity activity) {
        if (activity == null)
            return false;

        boolean ret = false;
        //刘海屏全面屏判断 >= 9.0
        if (Build.VERSION.SDK_INT >= 28) {
            // Available only from API 28; on older versions hasCutout returns false.
            DisplayCutout displayCutout = activity.getWindow().getDecorView().getRootWindowInsets().getDisplayCutout();
            //判断是否刘海屏
            if (null != displayCutout) {
                //安卓P刘海屏、水滴屏、挖孔屏 显示区域，规定了."非长方形"
                List<Rect> rects = displayCutout.getBoundingRects();
                //是否刘海屏
                if (null != rects && rects.size() > 0) {
                    // A cutout counts only if it reports at least one bounding rectangle.
                    ret = true;
                }
            }
        }
        return ret;
    }

    @SuppressLint("NewApi")
    public static int[] getSafeInsets(Activity activity) {
        if (activity == null)
            return new int[0];

        // An empty array means no cutout or API below 28; otherwise the result is the safe insets
        // {left, top, right, bottom}.
        int[] ret = new int[0];
        //刘海屏全面屏判断 >= 9.0
        if (Build.VERSION.SDK_INT >= 28) {
            DisplayCutout displayCutout = activity.getWindow().getDecorView().getRootWindowInsets().getDisplayCutout();
            //判断是否刘海屏
            if (null != displayCutout) {
                //安卓P刘海屏、水滴屏、挖孔屏 显示区域，规定了."非长方形"
                List<Rect> rects = displayCutout.getBoundingRects();
                //是否刘海屏
                if (null != rects && rects.size() > 0) {
                    ret = new int[] {displayCutout.getSafeInsetLeft(), displayCutout.getSafeInsetTop(),
                            displayCutout.getSafeInsetRight(), displayCutout.getSafeInsetBottom()};
                }
            }
        }
        return ret;
    }

    @SuppressLint("NewApi")
    public static int[] getBoundingRects(Activity activity) {
        if (activity == null)
            return new int[0];

        int[] ret = new int[0];
        //刘海屏全面屏判断 >= 9.0
        if (Build.VERSION.SDK_INT >= 28) {
            DisplayCutout displayCutout = activity.getWindow().getDecorView().getRootWindowInsets().getDisplayCutout();
            //判断是否刘海屏
            if (null != displayCutout) {
                //安卓P刘海屏、水滴屏、挖孔屏 显示区域，规定了."非长方形"
                List<Rect> rects = displayCutout.getBoundingRects();
                //是否刘海屏
                if (null != rects && rects.size() > 0) {
                    // Flattens four ints per rectangle; two rectangles give eight ints, with
                    // rectangle j at indices 4j to 4j+3.
                    ret = new int[rects.size() * 4];
                    int i = 0;
                    for (int j = 0; j < rects.size(); j++) {
                        ret[i++] = rects.get(j).left;
                        ret[i++] = rects.get(j).top;
                        ret[i++] = rects.get(j).right;
                        ret[i++] = rects.get(j).bottom;
                    }
                }
            }
        }
        return ret;
    }

    // 从指定的ContentProvider读取某一列的值，有多行时取最后一行
    public static String GetDataFromContentProvider(final Activity activity, String uri_str, String data) {
        // Queries every column and row. Each row that has the column overwrites ret, so the last
        // row wins; the result is "" when the cursor is null or empty or the column is missing.
        Uri uri = Uri.parse(uri_str);
        Cursor cursor = activity.getApplication().getContentResolver()
                .query(uri, null, null, null, null);
        String ret = "";
        if(cursor != null && cursor.getCount() > 0) {
            while (cursor.moveToNext()) {
                int index = cursor.getColumnIndex(data);
                if (index >= 0) {
                    ret = cursor.getString(index);
                }
            }

            cursor.close();
        }

        return ret;
    }

    public static void SetScreenBrightness(final Activity activity, float brightness) {
        // Clamps to the range 0.01 to 1.0; for example, 0 becomes 0.01 and 1.5 becomes 1.0.
        if (brightness < 0.01f)
            brightness = 0.01f;

        if (brightness > 1.0f)
            brightness = 1.0f;

        // Copied into a final local so the Runnable can capture the clamped value.
        final float br = brightness;
        // Window attributes are changed on the UI thread, so the method may be called from any
        // thread and returns before the change is applied.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
                lp.screenBrightness = br;
                activity.getWindow().setAttributes(lp);
            }
        });
    }

    public static void RestoreScreenBrightness(final Activity activity) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
                // BRIGHTNESS_OVERRIDE_NONE drops the window override and leaves brightness to the
                // system setting.
                lp.screenBrightness = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE;
                activity.getWindow().setAttributes(lp);
            }
        });
    }

    public static void SetClipboardText(final Activity activity, final String text) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ClipboardManager clipboardManager = (ClipboardManager)
                        activity.getSystemService(Context.CLIPBOARD_SERVICE);

                // "simple text" is only the clip's label; the copied content is text.
                ClipData clipData = ClipData.newPlainText("simple text", text);
                clipboardManager.setPrimaryClip(clipData);
            }
        });
    }

    public static String GetPackageKeyHash(Context context) {
        String key = null;

        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(
                    context.getPackageName(),
                    PackageManager.GET_SIGNATURES);
            for (Signature signature : info.signatures) {
                // Computes a SHA-1 digest of each signature and Base64-encodes it with DEFAULT
                // flags, which appends a line break. The loop overwrites key, so only the last
                // signature's hash is returned.
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                key = Base64.encodeToString(md.digest(), Base64.DEFAULT);
            }
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, e.getMessage());
        } catch (NoSuchAlgorithmException e) {
            Log.e(TAG, e.getMessage());
        }

        // Null when the package lookup or the digest algorithm fails.
        return key;
    }
}
