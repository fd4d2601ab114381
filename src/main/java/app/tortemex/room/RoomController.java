/*
 * Room-level controller bound to RoomManager; findController looks up a sibling by key and returns
 * null when this controller is unregistered or the key is unknown.
 */
package app.tortemex.room;

import android.support.annotation.Nullable;

public class RoomController extends BaseController<RoomManager> {

    @Nullable
    public RoomController findController(String tag) {
        RoomController controller = null;
        RoomManager mgr = this.manager;
        if (mgr != null) {
            controller = mgr.getController(tag);
        }
        return controller;
    }

    public void setFullScreen(boolean fullScreen) {

    }

}
