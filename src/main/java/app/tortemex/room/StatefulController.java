/*
 * Tracks a boolean state that is false once started and true after going back. @CallSuper requires
 * any override of onStart to call this one.
 */
package app.tortemex.room;

import app.net.tcp.rx.BooleanState;

import android.content.Intent;
import android.support.annotation.CallSuper;

public abstract class StatefulController extends RoomController {

    public BooleanState stateHolder = new BooleanState(false);

    @Override
    public void onIntentBack(Intent intent, boolean killProcess) {
        stateHolder.setState(true);
    }

    @Override
    @CallSuper
    public void onStart() {
        stateHolder.setState(false);
    }
}
