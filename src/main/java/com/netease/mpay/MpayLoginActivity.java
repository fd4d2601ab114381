/*
 * Login activity that picks its page from the launching intent, may install a skinning inflater,
 * and wraps most content in a shared window layout. Three special pages, and the progress dialog
 * layout, keep their content unwrapped. Touch, attach, detach and finish events are forwarded to
 * ActivityHelper.
 */
package com.netease.mpay;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.netease.mpay.intent.LoginPageParser;
import com.netease.mpay.skin.SkinInflater;

public class MpayLoginActivity extends BaseLoginActivity {

    SkinInflater skinInflater;
    private LoginPages.LoginPage loginPage;
    private boolean isSpecialPage;

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        ActivityHelper.onTouch(ev);
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void finish() {
        super.finish();
        ActivityHelper.onFinish();
    }

    @Override
    public void onAttachedToWindow() {
        ActivityHelper.onAttached();
        super.onAttachedToWindow();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // The theme and the skin factory are set before super.onCreate so they already apply when
        // the base class or page inflates views.
        this.setTheme(R.style.NeteaseMpay_Login_LoginTheme);
        loginPage = LoginPageParser.parse(getIntent());
        // A null page counts as not special, so its content is still wrapped but gets no skin.
        isSpecialPage = LoginPages.LoginPage.ExitDialogActivity == loginPage || LoginPages.LoginPage.SetRealnameNativeActivity == loginPage || LoginPages.LoginPage.NetTestActivity == loginPage;
        if (!isSpecialPage && loginPage != null && loginPage.needsSkin()) {
            skinInflater = new SkinInflater();
            SkinInflater.install(getLayoutInflater(), skinInflater);
        }

        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDetachedFromWindow() {
        ActivityHelper.onDetached();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void setContentView(int layoutResID) {
        // The requested layout is inflated into the wrapper's content container; passing that
        // container as root attaches it, so no addView is needed.
        if (isSpecialPage || R.layout.netease_mpay__login_progress_dialog == layoutResID) {
            super.setContentView(layoutResID);
        } else {
            super.setContentView(R.layout.netease_mpay__window_activity);
            ViewGroup content = (ViewGroup) findViewById(R.id.netease_mpay__activity_content);
            LayoutInflater.from(this) .inflate(layoutResID, content);
        }
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        // Same wrapping for a ready-made view, inserted at index 0 ahead of any existing children
        // of the container.
        if (isSpecialPage) {
            super.setContentView(view, params);
        } else {
            super.setContentView(R.layout.netease_mpay__window_activity);
            ViewGroup content = (ViewGroup) findViewById(R.id.netease_mpay__activity_content);
            content.addView(view, 0, params);
        }
    }
}
