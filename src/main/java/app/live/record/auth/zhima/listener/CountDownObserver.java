/*
 * Receives the countdown values and hands each one to the bind-phone fragment through
 * AuthBindPhoneFragment.applyCountDown.
 */
package app.live.record.auth.zhima.listener;

import com.netease.ccrlsdk.auth.zhimaauth.fragment.AuthBindPhoneFragment;

import io.reactivex.observers.DisposableObserver;

public class CountDownObserver extends DisposableObserver<Integer> {
    public final AuthBindPhoneFragment fragment;

    public CountDownObserver(AuthBindPhoneFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onNext(Integer seconds) {
        AuthBindPhoneFragment.applyCountDown(fragment, seconds);
    }

    @Override
    public void onError(Throwable e) {
        // An error is reported as -1, the same negative value the mapper emits when the count runs
        // out, so both end the countdown the same way.
        AuthBindPhoneFragment.applyCountDown(fragment, -1);
    }

    @Override
    public void onComplete() {
    }
}
