/*
 * Forwards a click on a row's TextView to the given ViewGroup through performClick, so the
 * parent's own click handling runs instead.
 */
package app.room.chat.adapter;

import android.view.View;
import android.view.ViewGroup;

public class ViewGroupClickListener implements View.OnClickListener {
    public ViewGroupClickListener(ChatAdapter chatAdapter, ViewGroup viewGroup) {
        group = viewGroup;
    }

    public final ViewGroup group;

    @Override
    public void onClick(View v) {
        group.performClick();
    }
}
