/*
 * Holds the process-wide notch strategy and chooses it when selectStrategy runs. Devices at API
 * level 28 and above always get PieNotch, older devices are matched by manufacturer name, and
 * unmatched ones get NoNotch. Until selection happens, anyone reading strategy sees an
 * AlwaysNotch, so the screen is treated as notched.
 */
package app.device.notch;

import app.device.notch.strategy.AlwaysNotch;
import app.device.notch.strategy.BaseNotchStrategy;
import app.device.notch.strategy.HuaweiNotch;
import app.device.notch.strategy.NoNotch;
import app.device.notch.strategy.OppoNotch;
import app.device.notch.strategy.PieNotch;
import app.device.notch.strategy.VivoNotch;
import app.device.notch.strategy.XiaomiNotch;

import android.os.Build;

import com.netease.cc.common.log.CLog;

public class DeviceNotch {

    /**
     * This field is mutable and unsynchronized. Each assignment builds a new strategy, and
     * BaseNotchStrategy's field initializer runs that strategy's detection during construction.
     */
    public static BaseNotchStrategy strategy = new AlwaysNotch();


    public static void selectStrategy() {
        // android P 有统一的判断方法
        if (Build.VERSION.SDK_INT >= 28) {
            strategy = new PieNotch();
        } else {
            boolean isHuawei;
            try {
                // The manufacturer name is lowercased and matched as a substring, so "HUAWEI"
                // becomes "huawei" and matches. A null name or any other exception is logged and
                // counts as no match.
                isHuawei = Build.MANUFACTURER.toLowerCase().contains("huawei");
            } catch (Exception e) {
                isHuawei = false;
                CLog.e("DeviceInfo", e);
            }
            if (isHuawei) {
                strategy = new HuaweiNotch();
            } else {
                // Checks run in a fixed order (Huawei, Oppo, Vivo, Xiaomi), and the first match
                // wins.
                boolean isOppo;
                try {
                    isOppo = Build.MANUFACTURER.toLowerCase().contains("oppo");
                } catch (Exception e) {
                    isOppo = false;
                    CLog.e("DeviceInfo", e);
                }
                if (isOppo) {
                    strategy = new OppoNotch();
                } else {
                    boolean isVivo;
                    try {
                        isVivo = Build.MANUFACTURER.toLowerCase().contains("vivo");
                    } catch (Exception e) {
                        isVivo = false;
                        CLog.e("DeviceInfo", e);
                    }
                    if (isVivo) {
                        strategy = new VivoNotch();
                    } else {
                        boolean isXiaomi;
                        try {
                            isXiaomi = Build.MANUFACTURER.toLowerCase().contains("xiaomi");
                        } catch (Exception e) {
                            isXiaomi = false;
                            CLog.e("DeviceInfo", e);
                        }
                        if (isXiaomi) {
                            strategy = new XiaomiNotch();
                        } else {
                            // Reached for unmatched manufacturers, including when reading the name
                            // failed.
                            strategy = new NoNotch();
                        }
                    }
                }
            }
        }
    }
}
