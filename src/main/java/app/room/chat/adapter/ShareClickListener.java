/*
 * Click handler for the share row's copy button; it posts a ChatActionEvent built with argument 1
 * to EventBus's default bus.
 */
package app.room.chat.adapter;

import android.view.View;

import app.event.ChatActionEvent;

import org.greenrobot.eventbus.EventBus;

public class ShareClickListener implements View.OnClickListener {
    public ShareClickListener(ChatAdapter chatAdapter) {
    }

    @Override
    public void onClick(View v) {
        EventBus.getDefault().post(new ChatActionEvent(1));
    }
}
