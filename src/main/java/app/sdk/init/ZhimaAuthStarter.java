/*
 * Launches ZhimaAuthActivity from the given activity, using the intent from buildAuthResultIntent.
 * Any exception during the launch is logged as a warning and does not propagate.
 */
package app.sdk.init;

import android.app.Activity;

import com.netease.cc.common.log.CLog;
import com.netease.ccrlsdk.auth.zhimaauth.ZhimaAuthActivity;

public final class ZhimaAuthStarter implements Runnable {
    public final Activity activity;

    public ZhimaAuthStarter(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        try {
            this.activity.startActivity(ZhimaAuthActivity.buildAuthResultIntent(this.activity));
        } catch (Exception e) {
            CLog.w("CCRecordLiveSDKMgr", "start ZhimaAuthActivity error!", e.getMessage(), Boolean.valueOf(true));
        }
    }
}
