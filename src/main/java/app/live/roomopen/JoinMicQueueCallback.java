/*
 * Observer for a join-mic-queue request that only logs each response it receives; onNext casts the
 * item to JSONObject, so an item of any other type throws ClassCastException.
 */
package app.live.roomopen;

import com.netease.cc.common.log.CLog;

import org.json.JSONObject;

import app.net.tcp.rx.SimpleObserver;

public class JoinMicQueueCallback extends SimpleObserver {
    public JoinMicQueueCallback(RoomOpenLiveController roomOpenLiveController){}

    @Override
    public void onNext(Object obj) {
        JSONObject response = (JSONObject) obj;
        CLog.i("RoomOpenLiveController", "join mic queue..." + response, true);
    }
}
