// Stand-in for the SDK framework's privacy-audit wrappers: each call goes straight to the Android
// API that it wraps.
package com.netease.ntunisdk.modules.personalinfolist;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;

public class HookManager {
    public static Cursor queryContentResolver(ContentResolver resolver, Uri uri, String[] projection,
                                              String selection, String[] selectionArgs, String sortOrder) {
        return resolver.query(uri, projection, selection, selectionArgs, sortOrder);
    }

    public static void startActivityForResult(Activity activity, Intent intent, int requestCode) {
        activity.startActivityForResult(intent, requestCode);
    }

    public static void startActivity(Activity activity, Intent intent) {
        activity.startActivity(intent);
    }
}
