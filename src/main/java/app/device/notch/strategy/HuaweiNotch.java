/*
 * Asks the Huawei system utility class, through reflection, whether the screen has a notch.
 */
package app.device.notch.strategy;

import com.netease.cc.common.log.CLog;

import java.lang.reflect.Method;

public class HuaweiNotch extends BaseNotchStrategy {


    @Override
    public boolean FindNotch() {
        try {
            Class<?> HwNotchSizeUtil = Class.forName("com.huawei.android.util.HwNotchSizeUtil");
            Method get = HwNotchSizeUtil.getMethod("hasNotchInScreen");
            return (boolean) get.invoke(HwNotchSizeUtil);
        } catch (Exception e) {
            CLog.i("NotchInfo", "hasNotchInScreen Exception", e);
            // Falls back to the current cached value, which is false when the probe runs during
            // construction.
            return notched;
        }
    }
}
