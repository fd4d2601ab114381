// Stand-in for the push SDK's notification message: a tapped push notification carries its
// message in the intent that starts the activity.
package com.netease.push.utils;

import android.content.Intent;

public class NotifyMessage {
    public static final String EXTRA = "com.netease.push.NotifyMessage";

    public String title;
    public String msg;

    public static NotifyMessage getFrom(Intent intent) {
        if (intent == null || !intent.hasExtra(EXTRA)) {
            return null;
        }
        NotifyMessage message = new NotifyMessage();
        message.msg = intent.getStringExtra(EXTRA);
        return message;
    }
}
