/*
 * Carries out SDK startup as the Callable behind the observable in SdkController.init. In order,
 * it points baseUrl at the dev server in test mode, starts the link helper, and installs the HTTP
 * error listener. It then re-registers the network and phone-state receivers and logs in with the
 * SDK token if no user name is set. Next it flags online log reporting, initialises app state,
 * installs the crash handler, flushes the log config, schedules the log upload 3000 ms later,
 * picks a notch strategy and reports init. It always returns true.
 */
package app.sdk.init;

import app.record.sdk.config.ApiConstants;
import app.device.notch.DeviceNotch;
import sdk.record.app.live.core.log.LogConfigurer;
import app.network.NetworkReceiverManager;
import app.login.session.LoginManager;
import lib.live.base.service.network.NetworkEventHelper;
import lib.live.base.state.AppStateManager;
import app.common.util.CrashHandler;
import app.common.util.ReportUtil;
import app.common.base.module.util.StringUtils;
import app.thread.MainThreadHandler;
import lib.live.sdk.link.LinkHelper;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;

import com.netease.cc.broadcast.PhoneNetworkReceiver;
import com.netease.ccrlsdk.CCRecordLiveSDKMgr;

import java.util.concurrent.Callable;

public final class SdkInitTask implements Callable {
    public final Context context;

    public SdkInitTask(Context context) {
        this.context = context;
    }

    @Override
    public Object call() throws Exception {
        NetworkReceiverManager instance;
        IntentFilter intentFilter;
        if (ApiConstants.isDev) {
            ApiConstants.baseUrl = "http://203.0.113.10/nsep/";
        }
        LinkHelper.start();
        SdkController.registerHttpErrorListener();
        NetworkEventHelper.getInstance().logEvent("sdk init");
        instance = NetworkReceiverManager.getInstance();
        // Unregistering first keeps a repeated init from leaving the same receivers registered
        // twice.
        instance.unregisterReceivers();
        PhoneNetworkReceiver phoneNetworkReceiver = instance.phoneNetworkReceiver;
        // The flag is set before the receiver is registered, so the first broadcast the receiver
        // gets already sees it.
        phoneNetworkReceiver.isFirstConnect = true;
        IntentFilter networkIntentFilter = new IntentFilter("android.net.wifi.WIFI_STATE_CHANGED");
        networkIntentFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        NetworkReceiverManager.registerReceiver2(phoneNetworkReceiver, networkIntentFilter);
        BroadcastReceiver phoneStateReceiver = instance.phoneStateReceiver;
        intentFilter = new IntentFilter("android.intent.action.PHONE_STATE");
        intentFilter.addAction("android.intent.action.NEW_OUTGOING_CALL");
        // Priority 1000 lets this receiver get ordered phone broadcasts ahead of receivers with
        // lower priority.
        intentFilter.setPriority(1000);
        NetworkReceiverManager.registerReceiver2(phoneStateReceiver, intentFilter);
        if (StringUtils.isEmpty(LoginManager.getInstance().userName)) {
            LoginManager.getInstance().login2(CCRecordLiveSDKMgr.loginToken);
        }
        SdkController.reportOnlineLog();
        AppStateManager.getInstance().init();
        // The shared handler is created only once, then set as the default for every thread,
        // replacing any earlier default.
        if (CrashHandler.instance == null) {
            CrashHandler.instance = new CrashHandler();
        }
        Thread.setDefaultUncaughtExceptionHandler(CrashHandler.instance);
        LogConfigurer.flush();
        MainThreadHandler.postDelayed(new LogFileUploadTask(this), 3000L);
        DeviceNotch.selectStrategy();
        ReportUtil.sendReportAsync(this.context, "init_sdk", null);
        return Boolean.valueOf(true);
    }
}
