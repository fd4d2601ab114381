/*
 * ServiceConnection whose only state is the connected flag. The flag is flipped on connect and on
 * disconnect, and each change is logged.
 */
package app.lib.record.live;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.netease.cc.common.log.Log;

/**
 * 直播间服务的绑定连接，只记录连接状态
 */
public class LiveServiceConnection implements ServiceConnection {

    public boolean connected = false;

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        connected = true;
        Log.i("TAG_SDK", "CCRecordLiveService connected", true);
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        // The system calls onServiceDisconnected when the service connection is lost, not on the
        // app's own unbindService, so connected stays true after unbinding.
        connected = false;
        Log.i("TAG_SDK", "CCRecordLiveService disconnected", true);
    }
}
