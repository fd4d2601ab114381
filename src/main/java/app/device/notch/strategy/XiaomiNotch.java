/*
 * Reads the MIUI system property ro.miui.notch through reflection on SystemProperties and treats
 * only the value 1 as a notch.
 */
package app.device.notch.strategy;

import android.support.annotation.Size;

import com.netease.cc.common.log.CLog;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

public class XiaomiNotch extends BaseNotchStrategy {

    /**
     * Static table from string keys to two-element {width, height} arrays built by makeSize; for
     * example, "sirius" maps to {540, 85}.
     */
    public static final Map<String, int[]> notchSizes = new HashMap<>();

    static {
        notchSizes.put("dipper", makeSize(560, 89));
        notchSizes.put("ursa", makeSize(560, 89));
        notchSizes.put("sirius", makeSize(540, 85));
        notchSizes.put("equuleus", makeSize(560, 89));
        notchSizes.put("platina", makeSize(296, 82));
        notchSizes.put("beryllium", makeSize(588, 86));
        notchSizes.put("sakura", makeSize(352, 89));

    }

    @Size(2)
    public static int[] makeSize(int width, int height) {
        int[] ret = new int[2];
        ret[0] = width;
        ret[1] = height;
        return ret;
    }

    @Override
    public boolean FindNotch() {
        boolean ret = false;
        try {
            Class<?> SystemProperties = Class.forName("android.os.SystemProperties");
            Method get = SystemProperties.getMethod("getInt", String.class, int.class);
            // The property defaults to 0 when unset. A value such as 2 also yields false, and any
            // reflection error is logged and leaves ret false.
            int hasNotch = (int) get.invoke(SystemProperties, "ro.miui.notch", 0);
            ret = hasNotch == 1;
        } catch (Exception e) {
            CLog.i("NotchInfo", "findNotch Exception", e);
        }

        return ret;
    }


}
