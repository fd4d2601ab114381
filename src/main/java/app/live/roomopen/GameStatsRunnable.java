/*
 * Runnable that, when run, reports a "game" result with the stored game code and a fixed value of
 * 0 through ReportUtil.sendMliveResult.
 */
package app.live.roomopen;

import app.common.util.ReportUtil;

public class GameStatsRunnable implements Runnable {
    public final int gameCode;

    public GameStatsRunnable(RoomOpenLiveController controller, int gameCode) {
        this.gameCode = gameCode;
    }

    @Override
    public void run() {
        ReportUtil.sendMliveResult("game",String.valueOf(gameCode),String.valueOf
                (0));
    }
}
