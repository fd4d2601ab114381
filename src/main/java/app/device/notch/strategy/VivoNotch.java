/*
 * Calls the Vivo FtFeature.isFeatureSupport method through reflection with a fixed feature code.
 * Any failure, such as the class being absent, is logged and reported as no notch.
 */
package app.device.notch.strategy;

import com.netease.cc.common.log.CLog;

import java.lang.reflect.Method;

public class VivoNotch extends BaseNotchStrategy {


    @Override
    public boolean FindNotch() {
        try {
            Class<?> FtFeature = Class.forName("android.util.FtFeature");
            Method get = FtFeature.getMethod("isFeatureSupport", int.class);
            return (boolean) get.invoke(FtFeature, 0x00000020);
        } catch (Exception e) {
            CLog.i("NotchInfo", "hasNotchInScreen Exception", e);
            return false;
        }
    }
}
