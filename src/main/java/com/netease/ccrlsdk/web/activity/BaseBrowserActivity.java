/*
 * Hosts a title bar and a WebView from ccrlsdk_activity_browser, and reads the target url and
 * title from the launching intent's extras. onCreate fills webView, url and title, so a subclass
 * must call it before touching them. PageClient forwards each finished page load to onPageLoaded,
 * which subclasses override. handleUrlLoading decides for each URL whether the WebView keeps it.
 */
package com.netease.ccrlsdk.web.activity;

import app.live.helper.LiveAppUtils;
import app.ui.banner.BrowserBackClickListener;
import app.ui.banner.BrowserWebViewClient;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import com.netease.cc.base.BaseActivity;
import com.netease.ccrecordlivesdk.R;

/**
 * 内置浏览器页面：标题栏 + WebView
 */
public class BaseBrowserActivity extends BaseActivity {

    public WebView webView;
    public String url;
    public String title;
    //为 true 时总是使用网页标题
    public boolean useWebTitle = false;

    public static void setTitleText(BaseBrowserActivity activity, String title) {
        activity.setTitleText(title);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ccrlsdk_activity_browser);
        url = getIntent().getStringExtra("url");
        title = getIntent().getStringExtra("title");
        // A missing title extra becomes an empty string rather than null.
        initTitle(title == null ? "" : title);
        webView = (WebView) findViewById(R.id.ccrlsdk_webview);
        webView.setWebViewClient(new PageClient(this));
        findViewById(R.id.ccrlsdk_btn_topback).setOnClickListener(new BrowserBackClickListener(this));
    }

    /**
     * 页面加载完成，子类可在此注入脚本
     */
    public void onPageLoaded(WebView view) {
    }

    /**
     * http(s) 页面留在当前 WebView，其他 scheme 交给系统打开
     */
    public boolean handleUrlLoading(WebView view, String url) {
        // A null URL also stays in the WebView; for other schemes the result of openUri is
        // returned, so true means the WebView does not load it.
        if (url == null || url.startsWith("http://") || url.startsWith("https://")) {
            return false;
        }
        return LiveAppUtils.openUri(this, url, false);
    }

    public static class PageClient extends BrowserWebViewClient {
        public PageClient(BaseBrowserActivity activity) {
            super(activity);
        }

        @Override
        public void onPageFinished(WebView webView, String url) {
            super.onPageFinished(webView, url);
            activity.onPageLoaded(webView);
        }
    }

}
