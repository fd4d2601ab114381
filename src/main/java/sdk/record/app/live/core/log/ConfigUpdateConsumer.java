/*
 * Rx consumer run on the main thread for an app_config update. It ignores both the event's
 * contents and the subscriber passed in, and rebuilds logging from the application through
 * LogConfigurer.
 */
package sdk.record.app.live.core.log;

import sdk.record.app.event.ConfigUpdateEvent;

import app.manager.AppContext;

import io.reactivex.functions.Consumer;

public class ConfigUpdateConsumer implements Consumer {

    public ConfigUpdateConsumer(ConfigEventSubscriber subscriber) {
    }

    @Override
    public void accept(Object o) throws Exception {
        ConfigUpdateEvent event = ((ConfigUpdateEvent) o);
        LogConfigurer.configure(AppContext.getApplication());
    }
}
