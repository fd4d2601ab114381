/*
 * Contract between the real-name page and its step fragments; the default methods are shortcuts
 * that route onto the abstract showStep, saveAuthInfo, submitAuthInfo and showLoading.
 */
package app.live.record.auth.zhima;

import io.reactivex.disposables.Disposable;

/**
 * 实名认证页面（ZhimaAuthActivity）提供给各步骤Fragment的接口
 */
public interface AuthCallback {

    void submitAuthInfo();

    void onAuthSuccess();

    void onAuthFailed();

    void showLoading();

    void hideLoading();

    void addDisposable(Disposable disposable);

    void removeDisposable(Disposable disposable);

    void showStep(int step, int resultCode);

    void saveAuthInfo(String name, String number);

    /**
     * 进入下一步骤
     */
    default void setResult(int step, int resultCode) {
        showStep(step, resultCode);
    }

    default void submitRealName(String name, String number) {
        // The name and number are stored before submitAuthInfo runs, so the submission sees the
        // values just entered.
        saveAuthInfo(name, number);
        submitAuthInfo();
    }

    /**
     * 提交后显示审核中
     */
    default void goToVerifying() {
        showStep(3, 2);
    }

    /**
     * 加载或签署协议前显示加载框
     */
    default void onAgreementReady() {
        showLoading();
    }
}
