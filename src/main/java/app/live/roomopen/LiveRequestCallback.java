/*
 * HTTP callback that casts a successful result to JSONObject without acting on it and logs the
 * exception on error; the status code is ignored in both cases.
 */
package app.live.roomopen;

import com.netease.cc.common.log.CLog;

import org.json.JSONObject;

import app.sdk.common.framework.http.callback.ResponseCallback;

public class LiveRequestCallback extends ResponseCallback{
    public LiveRequestCallback(RoomOpenLiveController controller){}

    @Override
    public void onResponse(Object result, int status) {
        JSONObject response = (JSONObject) result;
    }

    @Override
    public void onError(Exception e, int status) {
        CLog.e("RoomOpenLiveController", e);
    }
}
