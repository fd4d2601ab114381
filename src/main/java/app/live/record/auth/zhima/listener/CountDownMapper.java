/*
 * Maps each timer tick to the next countdown value taken from a counter shared with its creator;
 * the tick number itself is ignored.
 */
package app.live.record.auth.zhima.listener;

import com.netease.ccrlsdk.auth.zhimaauth.fragment.AuthBindPhoneFragment;

import java.util.concurrent.atomic.AtomicInteger;

import io.reactivex.functions.Function;

/**
 * 每个tick返回剩余秒数并减一，减到负数表示结束
 */
public class CountDownMapper implements Function<Long, Integer> {
    public final AuthBindPhoneFragment fragment;
    public final AtomicInteger countTime;

    public CountDownMapper(AuthBindPhoneFragment fragment, AtomicInteger countTime) {
        this.fragment = fragment;
        this.countTime = countTime;
    }

    @Override
    public Integer apply(Long tick) {
        // getAndDecrement returns the value before decrementing, so a counter starting at 60 emits
        // 60, 59, down to 0, and then -1.
        return countTime.getAndDecrement();
    }
}
