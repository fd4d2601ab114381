package com.netease.ccrlsdk.auth.zhimaauth;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;

import com.netease.cc.auth.model.ZhimaAuthResult;
import com.netease.cc.auth.model.ZhimaVerifyInfo;
import com.netease.cc.base.BaseActivity;
import com.netease.cc.common.config.AppConfig;
import com.netease.cc.common.config.RealNameConfig;
import com.netease.cc.common.config.UserConfig;
import com.netease.cc.common.log.CLog;
import com.netease.cc.common.log.Log;
import com.netease.cc.common.tcp.JsonData;
import com.netease.cc.common.tcp.event.login.LoginOutEvent;
import com.netease.cc.common.tcp.helper.TcpHelper;
import com.netease.ccrecordlivesdk.R;
import com.netease.ccrlsdk.CCRecordLiveSDKMgr;
import com.netease.ccrlsdk.auth.zhimaauth.fragment.AuthFillInfoFragment;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import java.net.URLEncoder;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import app.device.DeviceInfo;
import app.live.helper.LiveAppUtils;
import app.live.helper.ZhimaCertifyHandler;
import app.live.helper.ZhimaCertifyResultHandler;
import app.live.record.auth.zhima.AuthCallback;
import app.manager.AppContext;
import app.realname.event.CodeHolder;
import app.sdk.live.room.event.AuthStateEvent;
import app.sdk.resource.AppResHelper;
import app.sdk.ui.dialog.EffectDialog;
import app.common.base.module.util.StringUtils;
import sdk.lib.record.auth.zhima.AlipayDialogCancelListener;
import sdk.lib.record.auth.zhima.AlipayDialogConfirmListener;
import sdk.lib.record.auth.zhima.AuthCallbackHolder;
import sdk.lib.record.auth.zhima.AuthStepManager;
import sdk.lib.record.auth.zhima.RealNameBroadcastHandler;

public class ZhimaAuthActivity extends BaseActivity implements AuthCallback {
    /**
     * Static, so the values outlive this instance. saveAuthInfo sets them, submitAuthInfo reads
     * them, and both success and failure reset them to empty.
     */
    public static String realName = "";
    public static String idNumber = "";
    public CompositeDisposable disposables;
    public EffectDialog confirmDialog;
    public AuthStepManager stepManager = new AuthStepManager();
    /**
     * Result shown with step 3: -1 before any result, 0 passed, 1 not passed, 2 when the stored
     * auth status is 1, and 3 after too many failures.
     */
    public int resultCode = -1;
    /**
     * Copied from the ZhimaAuthResult in the MODE_CANCEL event. Once it is true, submitAuthInfo
     * sends nothing and goes straight to step 3 with code 3.
     */
    public boolean failedTooMuch = false;

    /**
     * Returns null until a MODE_ERROR event with no matching activity has created the dialog.
     */
    public static EffectDialog getConfirmDialog(ZhimaAuthActivity activity) {
        return activity.confirmDialog;
    }

    /**
     * Adds no flags. buildAuthResultIntent adds flags so a running instance is reused.
     */
    public static Intent buildIntent(Activity activity) {
        CLog.i("TAG_REAL_NAME", "ZhimaAuthActivity buildIntent");
        return new Intent(activity, ZhimaAuthActivity.class);
    }

    @Override
    public void submitAuthInfo() {
        if (failedTooMuch) {
            resultCode = 3;
            showStep(3, resultCode);
        } else if (AuthFillInfoFragment.isIdValid(idNumber) && AuthFillInfoFragment.isNameValid(realName)) {
            int userIntUID = UserConfig.getUserIntUID();
            String name = realName;
            String number = idNumber;
            JsonData data = JsonData.obtain();
            try {
                data.mJsonData.put("uid", userIntUID);
                data.mJsonData.put("name", name);
                data.mJsonData.put("num", number);
                data.mJsonData.put("from_app", CCRecordLiveSDKMgr.getLiveSDKInitConfigIntentScheme());
                data.mJsonData.put("app_version", DeviceInfo.getAppVersion(AppContext.getApplication()));
                // ZhimaCertifyHandler handles the reply. The same tag is later passed to cancel in
                // onDestroy.
                TcpHelper.getInstance().send("TAG_REAL_NAME", (short) -24316, (short) 2202, data, true, true, new ZhimaCertifyHandler());
            } catch (Exception e1) {
                Log.e("AuthTcp", "zhimaCertify" + e1.getMessage(), false);
            }
            // Runs after the try block, whether or not building or sending the request threw. The
            // CodeHolder branches call hideLoading.
            showLoading();
        }
    }

    @Override
    public void onAuthSuccess() {
        // Clearing the static input means a later instance does not start with these values.
        realName = "";
        idNumber = "";
        // Only the success path sets a result code. onAuthFailed leaves the result unset.
        setResult(1001);
        AuthCallbackHolder.checkInit();
        Runnable runnable = AuthCallbackHolder.successCallback.get();
        if (runnable != null) {
            runnable.run();
        }
        // Removed right after running, so the callback runs at most once. finish removes it again.
        AuthCallbackHolder.successCallback.remove();
        CLog.i("TAG_REAL_NAME", "ZhimaAuthActivity authSuccessful!");
        finish();
    }

    @Override
    public void onAuthFailed() {
        // No setResult here. onDestroy will also post AuthStateEvent(3), because the status is not
        // 2.
        realName = "";
        idNumber = "";
        AuthCallbackHolder.checkInit();
        Runnable runnable = AuthCallbackHolder.failureCallback.get();
        if (runnable != null) {
            runnable.run();
        }
        AuthCallbackHolder.failureCallback.remove();
        CLog.i("TAG_REAL_NAME", "ZhimaAuthActivity authFailed!");
        finish();
    }

    @Override
    public void finish() {
        // Dismissing before finishing keeps the dialog window from outliving the activity.
        EffectDialog dialog = this.confirmDialog;
        if (dialog != null) {
            dialog.dismiss();
        }
        super.finish();
        // Every exit path comes through here: back, logout, the status checks in onCreate and
        // onEvent. So callbacks that have not run yet are dropped without running.
        AuthCallbackHolder.successCallback.remove();
        AuthCallbackHolder.failureCallback.remove();
    }

    /**
     * clear disposes the members but keeps the composite usable, so addDisposable can still add to
     * it afterwards.
     */
    public void clearDisposables() {
        CompositeDisposable disposables = this.disposables;
        if (disposables != null) {
            disposables.clear();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Any result other than RESULT_OK leaves this screen open.
        if (resultCode == RESULT_OK) {
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Called explicitly so the overridden finish always dismisses the dialog and removes the
        // callbacks.
        finish();
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.ccrlsdk_activity_zhima_auth);
        LiveAppUtils.registerBus(this);
        initTitle("");
        int authStatus = RealNameConfig.getAuthStatus();
        // Status 2 is also what MODE_CANCEL and MODE_DONE store after a pass, so a verified
        // account is shown the toast and closed.
        if (authStatus == 2) {
            LiveAppUtils.showToastRes(AppContext.getApplication(), R.string.ccrlsdk_text_account_has_auth, 0);
            finish();
            return;
        }
        if (authStatus == 1) {
            resultCode = 2;
            // Each early return skips the broadcast registration and the info refreshes at the end
            // of onCreate.
            this.stepManager.init(this, 3, resultCode);
            return;
        }
        // This flag was saved by an earlier MODE_CANCEL, so the too-many-failures state carries
        // over to new instances.
        if (RealNameConfig.getFaceDetectTooMuch()) {
            resultCode = 3;
            this.stepManager.init(this, 3, resultCode);
            return;
        }
        // no bound phone: step 0; agreement not signed or needs upgrade: step 1; otherwise step 2
        this.stepManager.init(this,
                !StringUtils.isBlank(UserConfig.getBindPhone())
                ? !AppConfig.getSignedForSignAgreement() || AppConfig.getUpgradeForSignAgreement() ? 1 : 2 : 0, -1);
        // RealNameBroadcastHandler receives this instance so it can act on the screen. Only the
        // normal path gets here.
        TcpHelper.getInstance().recvBroadcast("TAG_REAL_NAME", (short) 3, (short) 40, false, new RealNameBroadcastHandler(this));
        LiveAppUtils.checkRealNameInfo();
        // Refreshes the phone binding. onPhoneBindStatus can later move the screen to a different
        // step than the one onCreate chose.
        LiveAppUtils.fetchPhoneBindInfo(false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        CLog.i("TAG_REAL_NAME", "ZhimaAuthActivity onDestroy!");
        LiveAppUtils.unregisterBus(this);
        clearDisposables();
        TcpHelper.getInstance().cancel("TAG_REAL_NAME");
        // Posted on every destroy without status 2, including back presses and the finish after
        // onAuthFailed.
        if (RealNameConfig.getAuthStatus() != 2) {
            EventBus.getDefault().post(new AuthStateEvent(3));
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(LoginOutEvent event) {
        finish();
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        CLog.i("TAG_REAL_NAME", "ZhimaAuthActivity onNewIntent!");
        // The MODE_ERROR branch stores this value before opening the external app. An empty value
        // means no such launch was recorded, so only a toast is shown.
        String zhiMaAuthBizNo = UserConfig.getZhiMaAuthBizNo();
        if (StringUtils.isEmpty(zhiMaAuthBizNo)) {
            LiveAppUtils.showToast(AppContext.getApplication(), "\u829d\u9ebb\u8ba4\u8bc1\u5931\u8d25", 0);
        } else {
            showLoading();
            int userIntUID = UserConfig.getUserIntUID();
            JsonData data = JsonData.obtain();
            try {
                data.mJsonData.put("uid", userIntUID);
                data.mJsonData.put("biz_no", zhiMaAuthBizNo);
                data.mJsonData.put("from_app", CCRecordLiveSDKMgr.getLiveSDKInitConfigIntentScheme());
                data.mJsonData.put("app_version", DeviceInfo.getAppVersion(AppContext.getApplication()));
                // ZhimaCertifyResultHandler handles the reply, which comes back as a CodeHolder
                // event.
                TcpHelper.getInstance().send("TAG_REAL_NAME", (short) -24316, (short) 2203, data, true, true, new ZhimaCertifyResultHandler());
            } catch (Exception e1) {
                Log.e("AuthTcp", "zhimaCertifyResult" + e1.getMessage(), false);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    public static Intent buildAuthResultIntent(Activity activity) {
        CLog.i("TAG_REAL_NAME", "ZhimaAuthActivity buildAuthResult");
        Intent intent = new Intent(activity, ZhimaAuthActivity.class);
        // If an instance is already in the task, it is brought to the front and gets onNewIntent,
        // which sends the certify-result request. No second copy is created.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        return intent;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(CodeHolder event) {
        int type = event.value;
        // Each branch except MODE_START hides the loading dialog first, because every one of them
        // ends a request that showed it.
        if (type == CodeHolder.MODE_START) {
            if (RealNameConfig.getAuthStatus() == 2) {
                LiveAppUtils.showToastRes(AppContext.getApplication(), R.string.ccrlsdk_text_account_has_auth, 0);
                finish();
            }
        } else if (type == CodeHolder.MODE_CANCEL) {
            hideLoading();
            // The extra must be a ZhimaAuthResult, or the cast throws. When it is null, nothing
            // changes and no step is shown.
            ZhimaAuthResult result = (ZhimaAuthResult) event.extra;
            if (result != null) {
                failedTooMuch = result.failedTooMuch;
                // Persisted so that the next onCreate opens directly on step 3 with code 3.
                RealNameConfig.setFaceDetectTooMuch(failedTooMuch);
                if (result.passed) {
                    this.resultCode = 0;
                    RealNameConfig.setAuthStatus(2);
                    // Subscribed with no handlers, so the refresh runs without the screen waiting
                    // for it or seeing its errors.
                    LiveAppUtils.fetchRealNameInfo().subscribe();
                } else {
                    this.resultCode = 1;
                }
                showStep(3, this.resultCode);
            }
        } else if (type == CodeHolder.MODE_ERROR) {
            hideLoading();
            ZhimaVerifyInfo info = (ZhimaVerifyInfo) event.extra;
            if (info != null) {
                // Saved before leaving the app so that onNewIntent can send it with the result
                // query.
                UserConfig.setZhiMaAuthBizNo(info.biz_no);
                String appid = info.appid;
                String url = info.url;
                PackageManager packageManager = getPackageManager();
                Intent intent = new Intent("android.intent.action.VIEW");
                intent.setData(Uri.parse("alipays://"));
                // Checks whether any installed activity handles the alipays scheme. If none does,
                // the download prompt is shown instead.
                List<ResolveInfo> list = packageManager.queryIntentActivities(intent, PackageManager.GET_RESOLVED_FILTER);
                if (list != null && list.size() > 0) {
                    Intent alipayIntent = new Intent("android.intent.action.VIEW");
                    alipayIntent.setData(Uri.parse(String.format("alipays://platformapi/startapp?appId=%s&url=%s", appid,
                            URLEncoder.encode(url))));
                    startActivity(alipayIntent);
                } else {
                    // Alipay is not installed: ask whether to download it
                    if (this.confirmDialog == null) {
                        // Created once and then reused for later events. finish dismisses it.
                        this.confirmDialog = new EffectDialog(this);
                    }
                    EffectDialog dialog = this.confirmDialog;
                    AlipayDialogCancelListener cancelListener = new AlipayDialogCancelListener(this);
                    AlipayDialogConfirmListener confirmListener = new AlipayDialogConfirmListener(this);
                    // Back and outside taps are disabled, so the prompt only closes through one of
                    // its two buttons.
                    dialog.setCancelable2(false).setCanceledOnTouchOutside2(false).setDialogTitle(null)
                            .setMessage("\u662f\u5426\u4e0b\u8f7d\u5e76\u5b89\u88c5\u652f\u4ed8\u5b9d\u5b8c\u6210\u8ba4\u8bc1?")
                            .setNegativeButton("\u7b97\u4e86").setNegativeClickListener(cancelListener)
                            .setPositiveButton("\u597d\u7684").setPositiveClickListener(confirmListener);
                    dialog.show();
                }
            }
        } else if (type == CodeHolder.MODE_RETRY) {
            hideLoading();
            String message = (String) event.extra;
            if (message != null) {
                LiveAppUtils.showToast(AppContext.getApplication(), message, 0);
            }
        } else if (type == CodeHolder.MODE_DONE) {
            hideLoading();
            this.resultCode = 0;
            // Like the passed branch of MODE_CANCEL, it stores status 2 and refreshes the info,
            // but it also removes the stored wallet auth data.
            RealNameConfig.removeAuthWalletData();
            RealNameConfig.setAuthStatus(2);
            LiveAppUtils.fetchRealNameInfo().subscribe();
            showStep(3, this.resultCode);
        } else if (type == CodeHolder.MODE_CLOSE) {
            hideLoading();
            LiveAppUtils.showToast(this, AppResHelper.getString(R.string.ccrlsdk_text_sync_wallet_real_name_error, new Object[0]), 0);
        }
    }

    @Override
    public void hideLoading() {
        dismissProgressDialog();
    }

    @Override
    public void addDisposable(Disposable disposable) {
        // Created lazily. clearDisposables leaves it in place, so it is created only once per
        // instance.
        if (disposables == null) {
            disposables = new CompositeDisposable();
        }
        disposables.add(disposable);
    }

    /**
     * Uses the same choice as onCreate. When bound, an agreement that is signed and not upgraded
     * gives step 2, and anything else gives step 1. When not bound, it gives step 0.
     */
    public static void onPhoneBindStatus(ZhimaAuthActivity activity, boolean bound) {
        activity.hideLoading();
        if (bound) {
            if (LiveAppUtils.isSignAgreementSigned() && !LiveAppUtils.isSignAgreementUpgraded()) {
                activity.stepManager.showStep(2, -1);
            } else {
                activity.stepManager.showStep(1, -1);
            }
        } else {
            activity.stepManager.showStep(0, -1);
        }
    }

    @Override
    public void showStep(int step, int resultCode) {
        // Passes straight to stepManager, which draws the views for the given step and result
        // code.
        this.stepManager.showStep(step, resultCode);
    }

    @Override
    public void saveAuthInfo(String name, String number) {
        realName = name;
        idNumber = number;
    }

    @Override
    public void showLoading() {
        showProgressDialog("");
    }

    @Override
    public void removeDisposable(Disposable disposable) {
        // A null disposable is ignored. Any other one is disposed even if it was never added or no
        // composite exists yet.
        if (disposable == null) {
            return;
        }
        CompositeDisposable disposables = this.disposables;
        if (disposables != null) {
            disposables.remove(disposable);
        }
        disposable.dispose();
    }
}
