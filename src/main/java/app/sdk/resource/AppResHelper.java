/*
 * Static helpers that read resources, sizes and network state through the application context. The
 * class also holds globals for the live float window: smallWindow, its layout params and
 * windowAdded together decide whether the window is on screen, and removeSmallWindow keeps them
 * consistent. Numbered variants such as getString2 or getColor2 only forward to the plain method.
 */
package app.sdk.resource;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.text.Spannable;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.WindowManager;

import app.manager.AppContext;
import app.room.chat.image.ImageTextSpannable;
import app.tortemex.view.FloatWindowView;

import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 资源、尺寸、网络、日期工具，以及悬浮窗的全局状态
 */
public class AppResHelper {

    /* 最近一次取得的网络类型 */
    public static String cachedNetworkType = "";

    /* 直播悬浮窗 */
    public static FloatWindowView smallWindow;
    /**
     * Kept alongside smallWindow; removeSmallWindow with release clears both.
     */
    public static WindowManager.LayoutParams smallWindowParams;
    /**
     * Set false here after removal; isWindowShowing needs it true and smallWindow non-null.
     */
    public static boolean windowAdded;
    public static int statusBarHeight;

    /**
     * Requires AppContext to have an application; every resource helper goes through this.
     */
    public static Resources getResources() {
        return AppContext.getApplication().getResources();
    }

    public static String getString(int resId, Object... args) {
        // With no args the plain getString is used, so a string with a literal percent sign is not
        // run through the formatter.
        return args.length == 0 ? getResources().getString(resId) : getResources().getString(resId, args);
    }

    public static String getString2(int resId, Object... args) {
        return getString(resId, args);
    }

    public static String getFormattedString(int resId, Object... args) {
        return getString(resId, args);
    }

    public static int getColor(int resId) {
        return getResources().getColor(resId);
    }

    public static int getColor2(int resId) {
        return getColor(resId);
    }

    public static Drawable getDrawable2(int resId) {
        return getResources().getDrawable(resId);
    }

    public static Bitmap getBitmap2(int resId) {
        return BitmapFactory.decodeResource(getResources(), resId);
    }

    public static int getDimensionPixelOffset(int resId) {
        return getResources().getDimensionPixelOffset(resId);
    }

    public static int getDimensionPixelOffset2(int resId) {
        return getDimensionPixelOffset(resId);
    }

    public static int dpToPx(Context context, float dp) {
        // The cast truncates: 10 dp at density 2.75 gives 27.5, returned as 27.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    public static int dip2px(Context context, float dp) {
        return dpToPx(context, dp);
    }

    public static int dp2px(float dp) {
        return dpToPx(AppContext.getApplication(), dp);
    }

    public static DisplayMetrics getDisplayMetrics() {
        return getResources().getDisplayMetrics();
    }

    /**
     * 屏幕实际尺寸，activity 为 null 时返回 null
     */
    public static DisplayMetrics getDisplayMetrics2(Activity activity) {
        if (activity == null) {
            return null;
        }
        DisplayMetrics metrics = new DisplayMetrics();
        // Real metrics cover the whole display, including the system bar areas.
        activity.getWindowManager().getDefaultDisplay().getRealMetrics(metrics);
        return metrics;
    }

    public static DisplayMetrics getDisplayMetrics3() {
        return getDisplayMetrics();
    }

    public static WindowManager getWindowManager(Context context) {
        return (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
    }

    /**
     * rom 名为 MIUI/OPPO/VIVO/EMUI 等，按厂商判断
     */
    public static boolean isRom(String rom) {
        // MIUI and EMUI are matched against their makers' names; any other rom is compared
        // directly with Build.MANUFACTURER, ignoring case. rom must not be null.
        if ("MIUI".equalsIgnoreCase(rom)) {
            return "Xiaomi".equalsIgnoreCase(Build.MANUFACTURER);
        }
        if ("EMUI".equalsIgnoreCase(rom)) {
            return "HUAWEI".equalsIgnoreCase(Build.MANUFACTURER);
        }
        return rom.equalsIgnoreCase(Build.MANUFACTURER);
    }

    /**
     * MIUI 版本号 (ro.miui.ui.version.name = "V8" 返回 8)，取不到返回 -1
     */
    public static int getRomVersion() {
        try {
            Method get = Class.forName("android.os.SystemProperties").getMethod("get", String.class);
            String name = (String) get.invoke(null, "ro.miui.ui.version.name");
            // Only the digits are kept and joined, so "V10" gives 10. A missing property or a
            // value with no digits throws and ends in -1.
            return Integer.parseInt(name.replaceAll("\\D", ""));
        } catch (Exception e) {
            return -1;
        }
    }

    /**
     * (x, y) 为所在窗口内的坐标（悬浮窗的触摸坐标）
     */
    public static boolean isPointInView(View view, int x, int y) {
        if (view == null) {
            return false;
        }
        int[] location = new int[2];
        view.getLocationInWindow(location);
        // Bounds are half-open: a view at x 100 with width 50 contains 100 to 149, but not 150.
        return x >= location[0] && x < location[0] + view.getWidth()
                && y >= location[1] && y < location[1] + view.getHeight();
    }

    public static ImageTextSpannable setColorSpan(ImageTextSpannable span, int start, int end, String color) {
        // Only a bad colour string is swallowed. The span is returned either way, so calls can
        // chain.
        try {
            span.setSpan(new ForegroundColorSpan(Color.parseColor(color)), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        } catch (IllegalArgumentException e) {
            // 颜色无效时不着色
        }
        return span;
    }

    public static boolean isWindowShowing() {
        return smallWindow != null && windowAdded;
    }

    /**
     * 移除悬浮窗；release 为 true 时同时丢弃悬浮窗
     */
    public static void removeSmallWindow(Context context, boolean release) {
        // Guarded so removeView only runs for an attached window. windowAdded is reset so the next
        // isWindowShowing returns false.
        if (isWindowShowing()) {
            getWindowManager(context).removeView(smallWindow);
            windowAdded = false;
        }
        // Release clears the references even when the window was not showing.
        if (release) {
            smallWindow = null;
            smallWindowParams = null;
        }
    }

    public static boolean isNetworkConnected(Context context) {
        NetworkInfo info = getActiveNetwork(context);
        return info != null && info.isConnected();
    }

    /**
     * wifi / mobile / none，结果存入 cachedNetworkType
     */
    public static String getNetworkType(Context context) {
        NetworkInfo info = getActiveNetwork(context);
        String type;
        // A network that exists but is not connected also counts as none.
        if (info == null || !info.isConnected()) {
            type = "none";
        } else if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            type = "wifi";
        } else {
            type = "mobile";
        }
        // Stored as a side effect, so cachedNetworkType only changes when this method runs.
        cachedNetworkType = type;
        return type;
    }

    private static NetworkInfo getActiveNetwork(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing connectivity service reads as no network, and isNetworkConnected then returns
        // false.
        return manager == null ? null : manager.getActiveNetworkInfo();
    }

    public static SimpleDateFormat createDateFormat(String pattern) {
        // A new format is made per call, since SimpleDateFormat instances must not be shared
        // across threads.
        return new SimpleDateFormat(pattern, Locale.getDefault());
    }

    public static String formatDate(Date date, String pattern) {
        return createDateFormat(pattern).format(date);
    }

    public static String getCurrentTime(String pattern) {
        return formatDate(new Date(), pattern);
    }
}
