// Stand-in for the Xiaohongshu share SDK: registration, and a note handed to its app (package
// XhsShareSdkTools.XHS_PACKAGE, action ACTION_SHARE, local files as readable content Uris). The
// app tells the result as the user left it, by a broadcast ACTION_RESULT with the session id and
// an error code (0 when the note was posted); that result goes to the share callback.
package com.xingin.xhssharesdk.core;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.xingin.xhssharesdk.XhsShareSdkTools;
import com.xingin.xhssharesdk.callback.XhsShareCallback;
import com.xingin.xhssharesdk.callback.XhsShareRegisterCallback;
import com.xingin.xhssharesdk.model.config.XhsShareGlobalConfig;
import com.xingin.xhssharesdk.model.sharedata.XhsImageResourceBean;
import com.xingin.xhssharesdk.model.sharedata.XhsNote;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

public class XhsShareSdk {
    private static final String TAG = "XhsShareSdk";
    public static final String ACTION_SHARE = "com.xingin.xhs.action.SHARE_NOTE";
    public static final String ACTION_RESULT = "com.xingin.xhssharesdk.action.SHARE_RESULT";
    public static final String EXTRA_SESSION_ID = "xhs_session_id";
    public static final String EXTRA_TITLE = "xhs_title";
    public static final String EXTRA_CONTENT = "xhs_content";
    public static final String EXTRA_IMAGE_URLS = "xhs_image_urls";
    public static final String EXTRA_VIDEO_URL = "xhs_video_url";
    public static final String EXTRA_ERROR_CODE = "xhs_error_code";
    public static final String EXTRA_ERROR_MESSAGE = "xhs_error_message";

    private static String appKey;
    private static XhsShareGlobalConfig config;
    private static XhsShareCallback shareCallback;
    private static BroadcastReceiver resultReceiver;
    private static final Set<String> pending = new HashSet<String>();

    public static void registerApp(Context context, String key, XhsShareGlobalConfig globalConfig, XhsShareRegisterCallback callback) {
        if (TextUtils.isEmpty(key)) {
            appKey = null;
            callback.onError(-1, "app key is empty", null);
            return;
        }
        appKey = key;
        config = globalConfig;
        Context app = context.getApplicationContext();
        if (resultReceiver != null) {
            try {
                app.unregisterReceiver(resultReceiver);
            } catch (IllegalArgumentException e) {
                // registered in an earlier application
            }
        }
        resultReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context ctx, Intent intent) {
                onResult(intent);
            }
        };
        IntentFilter filter = new IntentFilter(ACTION_RESULT);
        if (Build.VERSION.SDK_INT >= 33) {
            app.registerReceiver(resultReceiver, filter, Context.RECEIVER_EXPORTED);
        } else {
            app.registerReceiver(resultReceiver, filter);
        }
        callback.onSuccess();
    }

    public static void setShareCallback(XhsShareCallback callback) {
        shareCallback = callback;
    }

    /** Opens the app with the note; returns the session id its result will carry. */
    public static String shareNote(Context context, XhsNote note) {
        String sessionId = UUID.randomUUID().toString();
        if (appKey == null) {
            fail(sessionId, -1, "app not registered");
            return sessionId;
        }
        if (!XhsShareSdkTools.isXhsInstalled(context)) {
            fail(sessionId, -2, "app not installed");
            return sessionId;
        }
        Intent intent = new Intent(ACTION_SHARE).setPackage(XhsShareSdkTools.XHS_PACKAGE)
                .putExtra(EXTRA_SESSION_ID, sessionId)
                .putExtra(EXTRA_TITLE, note.title)
                .putExtra(EXTRA_CONTENT, note.content);
        ArrayList<Uri> uris = new ArrayList<Uri>();
        ArrayList<String> urls = new ArrayList<String>();
        if (note.imageInfo != null) {
            for (XhsImageResourceBean image : note.imageInfo.images) {
                add(image.uri, image.url, uris, urls);
            }
        }
        if (note.videoInfo != null) {
            if (note.videoInfo.video != null) {
                add(note.videoInfo.video.uri, null, uris, null);
                intent.putExtra(EXTRA_VIDEO_URL, note.videoInfo.video.url);
            }
            if (note.videoInfo.cover != null) {
                add(note.videoInfo.cover.uri, note.videoInfo.cover.url, uris, urls);
            }
        }
        intent.putStringArrayListExtra(EXTRA_IMAGE_URLS, urls);
        if (!uris.isEmpty()) {
            intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
            ClipData clip = ClipData.newRawUri(null, uris.get(0));
            for (int i = 1; i < uris.size(); i++) {
                clip.addItem(new ClipData.Item(uris.get(i)));
            }
            intent.setClipData(clip);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        synchronized (pending) {
            pending.add(sessionId);
        }
        context.startActivity(intent);
        return sessionId;
    }

    private static void add(Uri uri, String url, ArrayList<Uri> uris, ArrayList<String> urls) {
        if (uri != null) {
            uris.add(uri);
        } else if (url != null && urls != null) {
            urls.add(url);
        }
    }

    private static void onResult(Intent intent) {
        String sessionId = intent.getStringExtra(EXTRA_SESSION_ID);
        synchronized (pending) {
            if (!pending.remove(sessionId)) {
                Log.w(TAG, "result of an unknown session " + sessionId);
                return;
            }
        }
        int code = intent.getIntExtra(EXTRA_ERROR_CODE, -1);
        if (shareCallback == null) {
            return;
        }
        if (code == 0) {
            shareCallback.onSuccess(sessionId);
        } else {
            shareCallback.onError(sessionId, code, intent.getStringExtra(EXTRA_ERROR_MESSAGE), null);
        }
    }

    private static void fail(String sessionId, int code, String message) {
        Log.w(TAG, message);
        if (shareCallback != null) {
            shareCallback.onError(sessionId, code, message, null);
        }
    }
}
