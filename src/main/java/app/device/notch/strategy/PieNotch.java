/*
 * Reports the notch from the AtomicBoolean on the static sInstance instead of probing the device;
 * that flag starts false.
 */
package app.device.notch.strategy;

import android.annotation.TargetApi;
import android.support.v4.util.Pair;

import java.util.concurrent.atomic.AtomicBoolean;

@TargetApi(28)
public class PieNotch extends BaseNotchStrategy {


    public static PieNotch sInstance = new PieNotch();

    public AtomicBoolean notchFlag = new AtomicBoolean(false);

    public PieNotch() {
        Pair.create(0, 0);
    }

    @Override
    public boolean FindNotch() {
        return sInstance.notchFlag.get();
    }

    /**
     * Overridden to bypass the base cache, so each call reflects the shared flag's current value.
     */
    @Override
    public boolean hasNotch() {
        // 基类构造时调用，此时 notchFlag 还未初始化
        return notchFlag != null && sInstance.notchFlag.get();
    }
}
