/*
 * Opens a URL in the base browser page and attaches a JS bridge to it. launch builds the intent
 * whose "url" and "title" extras BaseBrowserActivity.onCreate reads back. onCreate here runs the
 * base setup first, so webView and titleBar exist before the listeners and WebHelper are attached.
 * When the base page client reports a finished load, onPageLoaded injects the bridge script.
 * onDestroy tears the helper down before the activity itself goes.
 */
package com.netease.ccrlsdk.web.activity;

import app.ui.banner.BannerBackClickListener;
import app.ui.banner.BannerEmptyClickListener;
import app.ui.banner.BannerExitClickListener;
import app.ui.banner.BannerFinishCallback;
import app.manager.AppContext;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;

import com.netease.ccrecordlivesdk.R;
import com.netease.ccrlsdk.web.js.WebHelper;

/**
 * 开播设置页横幅打开的网页，带JS桥
 */
public class BannerActivity extends BaseBrowserActivity {

    public WebHelper webHelper;

    public static void launch(Context context, String url, String title) {
        // Falls back to the application context when none is given, so launch can be called
        // without an activity.
        Context ctx = context != null ? context : AppContext.getApplication();
        Intent intent = new Intent(ctx, BannerActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("title", title);
        // Starting an activity from a non-activity context needs FLAG_ACTIVITY_NEW_TASK, or
        // startActivity throws.
        if (!(ctx instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        ctx.startActivity(intent);
    }

    public static WebView getWebView(BannerActivity activity) {
        return activity.webView;
    }

    public static void doExit(BannerActivity activity) {
        activity.finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        findViewById(R.id.ccrlsdk_btn_topback).setOnClickListener(new BannerBackClickListener(this));
        findViewById(R.id.ccrlsdk_btn_topother).setOnClickListener(new BannerExitClickListener(this));
        titleBar.setOnClickListener(new BannerEmptyClickListener(this));
        webHelper = new WebHelper(this, webView);
        webHelper.setWebHelperListener(new BannerFinishCallback(this));
        webHelper.registerHandle();
        WebHelper.webViewLoadUrl(webView, url);
    }

    @Override
    public void onPageLoaded(WebView view) {
        // Skips injection when onDestroy has already cleared webHelper or the helper has no
        // bridge.
        if (webHelper != null && webHelper.bridge != null) {
            webHelper.bridge.injectJavascript();
        }
    }

    @Override
    public void onBackPressed() {
        // The back key takes the same path as the top back button.
        new BannerBackClickListener(this).onClick(webView);
    }

    @Override
    public void onDestroy() {
        if (webHelper != null) {
            webHelper.destroy();
            webHelper = null;
        }
        super.onDestroy();
    }
}
