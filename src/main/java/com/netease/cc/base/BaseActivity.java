/*
 * Base screen that wires a shared top bar and a single, lazily created progress dialog. Because
 * setContentView is overridden, every subclass gets the top-bar lookups as soon as its layout is
 * set. The back button and the other button share one TopBarClickListener. The back path hides the
 * soft keyboard before finishing, and onDestroy dismisses any showing dialog.
 */
package com.netease.cc.base;

import app.manager.AppActivityManager;
import app.sdk.ui.dialog.ProgressDialog;
import app.ui.click.TopBarClickListener;
import app.live.helper.LiveAppUtils;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.netease.ccrecordlivesdk.R;

/**
 * SDK页面基类：标题栏和加载框
 */
public class BaseActivity extends FragmentActivity {

    public View titleBar;
    public TextView titleView;
    public ProgressDialog progressDialog;

    @Override
    public void setContentView(int layoutResID) {
        // The top-bar lookups must come after super.setContentView, because the views exist only
        // once the layout is inflated. A layout without these ids leaves titleBar and titleView
        // null.
        super.setContentView(layoutResID);
        initTopBar();
    }

    public void initTopBar() {
        titleBar = findViewById(R.id.ccrlsdk_layout_top_bar);
        titleView = (TextView) findViewById(R.id.ccrlsdk_text_toptitle);
        TopBarClickListener listener = new TopBarClickListener(this);
        View back = findViewById(R.id.ccrlsdk_btn_topback);
        // Each button is optional, so a layout may leave out either one.
        if (back != null) {
            back.setOnClickListener(listener);
        }
        View other = findViewById(R.id.ccrlsdk_btn_topother);
        if (other != null) {
            other.setOnClickListener(listener);
        }
    }

    public void setTitleText(String title) {
        if (titleView != null) {
            titleView.setText(title);
        }
    }

    /**
     * Unlike setTitleText alone, this also makes the bar visible.
     */
    public void initTitle(String title) {
        setTitleText(title);
        LiveAppUtils.setViewVisibility(titleBar, View.VISIBLE);
    }

    @Override
    public void onDestroy() {
        // Closes any showing dialog so that it does not outlive the activity.
        dismissProgressDialog();
        super.onDestroy();
    }

    public void showLoading(String message) {
        showProgressDialog(message);
    }

    /**
     * 结束加载状态，返回之前是否在加载
     */
    public boolean onResumeDoing() {
        // Reads the state before dismissing, so the result tells whether a dialog was showing. It
        // is false when no dialog was ever created.
        boolean loading = progressDialog != null && progressDialog.isShowing();
        dismissProgressDialog();
        return loading;
    }

    public void showMessage(String message, int duration) {
        LiveAppUtils.showToast(this, message, duration);
    }

    public void showProgressDialog(String message) {
        // No dialog is shown for an activity that is already finishing.
        if (isFinishing()) {
            return;
        }
        // One dialog is created on first use and reused, so repeated calls pass the same instance
        // rather than stacking new ones.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
        }
        LiveAppUtils.showMessageDialog(progressDialog, message, false);
    }

    public void dismissProgressDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    public void onTopBackClick() {
        // Back goes through onPreBack and then finish.
        onBackAct();
    }

    public void onTopOtherClick() {
        // The other button finishes without hiding the keyboard.
        onCloseAct();
    }

    public void onBackAct() {
        onPreBack();
        finish();
    }

    public void onCloseAct() {
        finish();
    }

    /**
     * 返回前收起软键盘
     */
    public void onPreBack() {
        View focus = getCurrentFocus();
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Either value may be null, for example when no view has focus; in that case nothing is
        // hidden.
        if (focus != null && imm != null) {
            imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
        }
    }

    /**
     * 关闭所有SDK页面
     */
    public void closeAll() {
        // Acts on every activity tracked by AppActivityManager, not only this one.
        AppActivityManager.instance.finishAllActivities();
    }
}
