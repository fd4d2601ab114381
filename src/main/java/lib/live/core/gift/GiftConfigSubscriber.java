/*
 * Receives a fetched list of gift configs, stores each GiftModel in GiftCache and logs how many
 * arrived; errors are only logged and completion does nothing.
 */
package lib.live.core.gift;

import com.netease.cc.common.log.CLog;
import com.netease.cc.gift.model.GiftModel;

import java.util.List;

import io.reactivex.observers.DisposableObserver;

/**
 * 把拉到的礼物配置放入 GiftCache
 */
public class GiftConfigSubscriber extends DisposableObserver<List<GiftModel>> {

    @Override
    public void onNext(List<GiftModel> gifts) {
        // A null list is skipped without logging, so the cache keeps whatever it already held.
        if (gifts == null) {
            return;
        }
        for (GiftModel gift : gifts) {
            GiftCache.put(gift);
        }
        CLog.d("GiftConfigHelper", "initGiftConfig done, size " + gifts.size());
    }

    @Override
    public void onError(Throwable e) {
        CLog.e("GiftConfigHelper", "initGiftConfig error " + e);
    }

    @Override
    public void onComplete() {
    }
}
