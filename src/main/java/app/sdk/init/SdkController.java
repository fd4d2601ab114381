/*
 * Entry points for the SDK lifecycle. init sets the dev flag, resets the lifecycle state to false,
 * installs a global RxJava error handler, and subscribes to an observable that runs SdkInitTask;
 * that stream ends once lifecycle turns true. destroy tears down the receivers, the link helper,
 * the TCP connection and the network helper, then sets lifecycle to true.
 */
package app.sdk.init;

import app.live.helper.LiveAppUtils;
import app.record.sdk.config.ApiConstants;
import app.net.callback.HttpClient;
import app.net.tcp.rx.BooleanState;
import app.net.tcp.rx.ErrorLogConsumer;
import app.net.tcp.rx.transform.TakeUntilTransformer;
import app.net.tcp.rx.transform.TransformerHolder;
import app.network.NetworkReceiverManager;
import lib.live.base.service.network.NetworkEventHelper;
import app.manager.AppContext;
import lib.live.sdk.link.LinkHelper;

import android.content.Context;
import android.os.AsyncTask;

import com.netease.cc.common.log.CLog;
import com.netease.cc.common.tcp.TCPClient;
import com.netease.cc.common.tcp.helper.TcpHelper;

import io.reactivex.Observable;
import io.reactivex.plugins.RxJavaPlugins;

public class SdkController {
    /**
     * A shared stop signal: false while running; a true value ends init streams through the
     * TakeUntilTransformer's filter for true.
     */
    public static BooleanState lifecycle = new BooleanState(false);

    public static void init(boolean isTestMode, Context context) {
        ApiConstants.isDev = isTestMode;
        // The reset happens before subscribing, so a true value left by an earlier destroy is not
        // the state when the new stream starts.
        lifecycle.setState(false);
        RxJavaPlugins.setErrorHandler(new ErrorLogConsumer());
        Observable.fromCallable(new SdkInitTask(context)).compose(TransformerHolder.transformer).compose(new TakeUntilTransformer(lifecycle.state.filter(TakeUntilTransformer.IS_TRUE))).subscribe();
    }

    public static void reportOnlineLog() {
        AsyncTask.execute(new OnlineLogReportTask());
    }

    public static void destroy() {
        NetworkReceiverManager.getInstance().unregisterReceivers();
        LinkHelper.stop();
        CLog.i("LinkController", "onDestroy() ");
        TcpHelper.getInstance().cancel("TAG_TCP_CONNECT");
        if (TCPClient.tcpClient != null) {
            TCPClient.tcpClient.disconnect("【退出】断开tcp连接");
        }
        // The receiver is unregistered only when an application is available. The receiver field
        // and the static instance are then both cleared.
        if (NetworkEventHelper.instance != null) {
            if (AppContext.getApplication() != null) {
                AppContext.getApplication().unregisterReceiver(NetworkEventHelper.instance.receiver);
            }
            LiveAppUtils.unregisterBus(NetworkEventHelper.instance);
            NetworkEventHelper.instance.receiver = null;
            NetworkEventHelper.instance = null;
        }
        // Set last, after every teardown step, so that ending the init stream is the final step.
        lifecycle.setState(true);
    }

    public static void registerHttpErrorListener() {
        HttpClient.getInstance().errorListener = new HttpErrorListener();
    }
}
