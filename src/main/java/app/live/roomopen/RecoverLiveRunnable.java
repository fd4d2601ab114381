/*
 * Runnable that resumes the live engine by calling the controller's onMagicResume when it runs.
 */
package app.live.roomopen;

public class RecoverLiveRunnable implements Runnable {
    public final RoomOpenLiveController controller;

    public RecoverLiveRunnable(RoomOpenLiveController controller) {
        this.controller = controller;
    }

    @Override
    public void run() {
        controller.onMagicResume();
    }
}
