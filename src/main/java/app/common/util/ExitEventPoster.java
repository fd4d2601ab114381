/*
 * Posts an ExitEvent on the default EventBus whenever onStatusChanged receives status 2 while the
 * exitPosted flag is false.
 */
package app.common.util;

import org.greenrobot.eventbus.EventBus;

public class ExitEventPoster {
    public static ExitEventPoster instance;
    public boolean exitPosted = false;

    public class ExitEvent {

    }

    public void onStatusChanged(int status) {
        if (status == 2 && !exitPosted) {
            EventBus.getDefault().post(new ExitEvent());
        }
    }
}
