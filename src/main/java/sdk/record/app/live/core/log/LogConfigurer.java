/*
 * Chooses between the new and old logging setups from online config and the user's UID, and keeps
 * the chosen one as the current configer. Loading the class registers a ConfigEventSubscriber on
 * EventBus, so each later app_config update calls configure again. configure replaces the current
 * configer only when a different kind is wanted, releasing the old one first, and then always runs
 * init.
 */
package sdk.record.app.live.core.log;

import android.app.Application;
import android.text.TextUtils;

import com.netease.cc.common.config.OnlineAppConfig;
import com.netease.cc.common.config.UserConfig;
import com.netease.cc.common.log.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

import app.support.text.builder.LogBuilder;

public class LogConfigurer {
    public static LogConfiger currentConfiger;
    @SuppressWarnings("unused")
    public static final Object eventSubscriber = new ConfigEventSubscriber(); // 注册事件回调

    static {
        EventBus.getDefault().register(eventSubscriber);
    }

    /**
     * True only when is_open_new_log is 1 and the UID's last character equals one entry of the
     * comma-separated new_log_totnal_range. Entries are compared exactly, so " 7" with a space
     * never matches. For example, range "3,7" with UID "10027" gives true, and UID "10025" gives
     * false. A failed config read counts as no entries.
     */
    private static boolean isOpenNewLog() {
        boolean isOpenNewModel = OnlineAppConfig.getIntValue("is_open_new_log", 0) == 1;
        boolean openNewLog = false;
        if (isOpenNewModel) {
            String[] array;
            try {
                array = OnlineAppConfig.getDBValue("new_log_totnal_range").split(",");
            } catch (Throwable th) {
                Log.v("ConfigHelper", "getOpenNewLogUIdLastNumber : " + th);
                array = new String[0];
            }
            String uid = UserConfig.getUserUID("0");

            if (array.length == 0) {
                Log.i("CCLogCommander", "numbers is empty", true);
            } else {
                Log.i("CCLogCommander", LogBuilder.create("number is ").append(Arrays.toString(array)).toString(), true);
                // 用户 UID 末位在配置的号段内时启用新日志
                if (!TextUtils.isEmpty(uid)) {
                    for (int i = 0; i < array.length; i++) {
                        if (array[i].equals(uid.substring(uid.length() - 1))) {
                            openNewLog = true;
                            break;
                        }
                    }
                }
            }
        }
        return openNewLog;
    }

    public static void configure(Application application) {
        boolean needOpenNewLog = false;
        List<String> logInfo = new ArrayList<>();
        logInfo.add("log 会多次初始化,这是正常现象");
        LogConfiger newConfiger = null;

        if (isOpenNewLog()) {
            // True whenever the current configer is not the wanted kind, including null before the
            // first call. The old-log branch uses the same flag.
            needOpenNewLog = !(currentConfiger instanceof NewLogConfiger);
            if (needOpenNewLog) {
                newConfiger = new NewLogConfiger();
            }
        } else {
            needOpenNewLog = !(currentConfiger instanceof OldLogConfiger);
            if (needOpenNewLog) {
                newConfiger = new OldLogConfiger();
            }
        }
        // Reached only when instanceof matched, so currentConfiger is non-null here.
        if (newConfiger == null) {
            logInfo.add(LogBuilder.create("same logger ,cancel create log configer , old configer is ").append(currentConfiger.getName()).toString());
        }

        if (newConfiger != null) {
            logInfo.add(LogBuilder.create("set new log configer : ").append(newConfiger.getName()).toString());

            // Null on the first call. Otherwise the old configer is released, flushing its output,
            // before it is replaced.
            if (currentConfiger != null) {
                currentConfiger.release();
                logInfo.add("release old configer : " + currentConfiger.getName());
            }
            currentConfiger = newConfiger;
        }
        // Runs on every call, even when the configer is unchanged, which the first message notes
        // as normal.
        currentConfiger.init(application);
        // The messages are written only after init, so they go through the logger just installed.
        for (String info : logInfo) {
            Log.i("CCLogCommander", info, true);
        }
    }

    /**
     * Does nothing before the first configure.
     */
    public static void flush() {
        if (currentConfiger != null) {
            currentConfiger.flush();
        }
    }
}
