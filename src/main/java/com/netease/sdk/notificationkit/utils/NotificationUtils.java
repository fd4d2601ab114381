package com.netease.sdk.notificationkit.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Locale;

@SuppressWarnings("UnusedDeclaration")
public class NotificationUtils {

    /**
     * Get the application icon id.
     *
     * @param context the context.
     * @return the application icon id.
     */
    public static int getAppIconResId(final Context context) {
        int resId = 0;
        try {
            String packageName = context.getPackageName();
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(packageName, 0);
            resId = packageInfo.applicationInfo.icon;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return resId;
    }

    /**
     * Get file size like "xxB"、"xxKB"、"xx.xxMB" or "xx.xxGB"
     *
     * @param storage size in bytes.
     * @return all file size with unit.
     */
    public static String getInternetTransformSize(long storage) {
        long size;
        long bs = 1024;
        if (storage < bs) {
            return storage + "B";
        }
        // Whole-unit truncation: 1,536 bytes gives "1KB".
        size = storage / bs;
        if (size < bs) {
            return size + "KB";
        }
        size = size / bs;
        if (size < bs) {
            // size is already a whole MB count, so the fraction is always 0, e.g. 5,767,168 bytes
            // gives "5.0MB".
            long pointSize = size * 100;
            return String.valueOf("" + (pointSize / 100) + "." + (pointSize % 100) + "MB");
        }
        // size holds MB here; 1,536 MB gives pointSize 150, shown as "1.50GB".
        long pointSize = (size * 100) / bs;

        return String.valueOf("" + (pointSize / 100) + "." + (pointSize % 100 < 10 ? "0" : "") + (pointSize % 100) + "GB");
    }

    /**
     * Get file size like "xxB"、"xx.xKB"、"xx.xMB" or "xx.xGB"
     *
     * @param storage size in bytes.
     * @return all file size with unit.
     */
    public static String getTransformSize(long storage) {
        long bs = 1024;
        long MB = bs * bs;
        long GB = bs * bs * bs;
        // DecimalFormat follows the default locale, so the decimal separator may be a comma.
        DecimalFormat df = new DecimalFormat("0.0");
        // Integer division picks the largest unit reaching 1, e.g. 1,572,864 bytes gives "1.5MB";
        // negative values fall through to the byte branch.
        if (storage / GB >= 1) {
            return df.format(storage / (float) GB) + "GB";
        } else if (storage / MB >= 1) {
            return df.format(storage / (float) MB) + "MB";
        } else if (storage / bs >= 1) {
            return df.format(storage / (float) bs) + "KB";
        } else {
            return storage + "B";
        }
    }

    /**
     * Get internet speed.
     *
     * @param storage   internet storage.
     * @param startTime the start time of downloading in milliseconds.
     * @return file size/S with unit.
     */
    public static String getInternetSpeed(long storage, long startTime) {
        // Average speed since startTime; 0 ms elapsed divides by zero, and the cast turns Infinity
        // into Long.MAX_VALUE and NaN into 0.
        long speed = (long) (storage / ((System.currentTimeMillis() - startTime) / 1000F));
        return getTransformSize(speed);
    }

    /**
     * Get internet speed.
     *
     * @param previousSize the size at the previous refresh.
     * @param currentSize  the current size.
     * @param between      the speed refresh interval in milliseconds.
     * @return file size/S with unit.
     */
    public static String getInternetSpeed(long previousSize, long currentSize, long between) {
        // Speed over one interval: previous 1,048,576, current 3,145,728 and 1000 ms give
        // 2,097,152 B/s, shown as "2.0MB"; a shrinking size gives a negative byte value.
        long speed = (long) ((currentSize - previousSize) / (between / 1000F));
        return getTransformSize(speed);
    }

    private static String language = null;
    private static String region = null;

    /**
     * Set language code.
     *
     * @param code the language code, such as ZH_HANS or EN.
     */
    public static void setLanguageCode(String code) {
        // A null code keeps the current setting, while an unknown code clears both fields and
        // reverts to the device locale.
        if (code == null) return;
        String region = null;
        String language = null;
        if ("ZH_HANS".equalsIgnoreCase(code) ||
                "ZH_CN".equalsIgnoreCase(code)) {
            region = "CN";
            language = "zh";
        } else if ("ZH_HANT".equalsIgnoreCase(code) ||
                "ZH_HK".equalsIgnoreCase(code)) {
            region = "HK";
            language = "zh";
        } else if ("ZH_TW".equalsIgnoreCase(code)) {
            region = "TW";
            language = "zh";
        } else if ("EN".equalsIgnoreCase(code)) {
            region = "US";
            language = "en";
        } else if ("JA".equalsIgnoreCase(code)) {
            region = "JP";
            language = "ja";
        } else if ("KO".equalsIgnoreCase(code)) {
            region = "KR";
            language = "ko";
        } else if ("PT".equalsIgnoreCase(code)) {
            region = "PT";
            language = "pt";
        } else if ("RU".equalsIgnoreCase(code)) {
            region = "RU";
            language = "ru";
        } else if ("DE".equalsIgnoreCase(code)) {
            region = "DE";
            language = "de";
        } else if ("ES".equalsIgnoreCase(code)) {
            region = "ES";
            language = "es";
        } else if ("TH".equalsIgnoreCase(code)) {
            region = "TH";
            language = "th";
        } else if ("VI".equalsIgnoreCase(code)) {
            region = "VN";
            language = "vi";
        } else if ("TR".equalsIgnoreCase(code)) {
            region = "TR";
            language = "tr";
        } else if ("HI".equalsIgnoreCase(code)) {
            region = "IN";
            language = "hi";
        } else if ("IN".equalsIgnoreCase(code)) {
            region = "ID";
            language = "in";
        } else if ("FR".equalsIgnoreCase(code)) {
            region = "FR";
            language = "fr";
        }
        NotificationUtils.setLanguageAndRegion(language, region);
    }

    /**
     * Set language and region.
     *
     * @param language the language value.
     * @param region   the region value.
     */
    public static void setLanguageAndRegion(String language, String region) {
        // When language is non-null, region must be non-null as well, since the Locale constructor
        // rejects a null region.
        NotificationUtils.language = language;
        NotificationUtils.region = region;
    }


    private static Locale getLocale() {
        if (language == null) return Locale.getDefault();
        return new Locale(language, region);
    }

    private static Locale changeLocale() {
        Locale locale = getLocale();
        return locale != null ? locale : Locale.getDefault();
    }

    private static String getKey() {
        // Cache key, e.g. "zh_CN"; with no language set it reads "null_null" and is never used.
        return language + "_" + region;
    }

    /**
     * Localized resources are kept for the life of the process and built from whichever context
     * first missed the cache; the map has no synchronization.
     */
    private static final HashMap<String, Resources> sCachedRes = new HashMap<String, Resources>();

    /**
     * Get string value in specific language and region.
     *
     * @param context the context.
     * @param resId   the resource id.
     * @return the string value in specific language and region.
     */
    public static String getStringByLocale(Context context, int resId) {
        String value;
        Resources sourceRes;
        String key = getKey();
        if (language == null) {
            sourceRes = context.getResources();
        } else if (sCachedRes.containsKey(key)) {
            sourceRes = sCachedRes.get(key);
        } else {
            sourceRes = context.getResources();
            Configuration config = new Configuration(sourceRes.getConfiguration());
            Locale locale = changeLocale();
            // API 17 and below rebuild Resources with the legacy constructor; newer versions go
            // through a configuration context.
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                config.locale = locale;
                sourceRes = new Resources(sourceRes.getAssets(), sourceRes.getDisplayMetrics(), config);
            } else {
                config.setLocale(locale);
                Context configurationContext = context.createConfigurationContext(config);
                // Fall back to the context's own resources if none were created.
                sourceRes = configurationContext.getResources();
                if (sourceRes == null) {
                    sourceRes = context.getResources();
                }
            }
            sCachedRes.put(key, sourceRes);
        }
        value = sourceRes.getString(resId);
        return value;
    }

    /**
     * Get string value in specific language and region.
     *
     * @param context the context.
     * @param resId   the resource id.
     * @return the string value in specific language and region, or "" on error.
     */
    public static String getString(Context context, int resId) {
        try {
            if (language == null) {
                return context.getResources().getString(resId);
            }
            return getStringByLocale(context, resId);
        } catch (Exception ex) {
            return "";
        }
    }
}
