package app.tortemex.view;

import app.tortemex.core.RoomShareController;

import android.view.MotionEvent;
import android.view.View;

/** Touch listener for the mask shown over the expanded chat list; forwards touches to FloatWindowView.onTouchEvent. */
public class ChatTouchListener implements View.OnTouchListener {
    public ChatTouchListener(FloatWindowView owner) {
        this.owner = owner;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // The share controller may be missing, and then every touch on the mask goes to the
        // window.
        RoomShareController share = (RoomShareController) owner.getController("roomcontrollers.RoomShareController");
        // If the list is at its top and the touch lands on the share area, let it through; otherwise hand it to the window.
        if (!(FloatWindowView.getChatList(owner).getAdapter() != null
                && FloatWindowView.getChatList(owner).getFirstVisiblePosition() == 0
                && share != null
                && share.isTouchInside((int) event.getX(), (int) event.getY()))) {
            owner.onTouchEvent(event);
            // Returning true consumes the event. Returning false leaves it to the mask's own
            // handling.
            return true;
        }
        return false;
    }

    public final FloatWindowView owner;
}
