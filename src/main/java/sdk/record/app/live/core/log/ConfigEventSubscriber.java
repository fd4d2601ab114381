/*
 * EventBus subscriber for config updates. An update of type "app_config" is handed to
 * ConfigUpdateConsumer on the Android main thread, so logging is rebuilt there. Updates of any
 * other type are only logged.
 */
package sdk.record.app.live.core.log;

import sdk.record.app.event.ConfigUpdateEvent;

import android.annotation.SuppressLint;
import android.util.Log;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;

import org.greenrobot.eventbus.Subscribe;

public final class ConfigEventSubscriber {

    @SuppressLint("CheckResult")
    @Subscribe
    public void onEvent(ConfigUpdateEvent event) {
        Log.v("CCLogCommander", "on config update");
        if (event.configType.equals("app_config")) {
            Observable.just(event).observeOn(AndroidSchedulers.mainThread()).subscribe(new ConfigUpdateConsumer(this));
        }
    }
}
