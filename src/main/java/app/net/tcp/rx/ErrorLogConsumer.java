/*
 * Logs each error it receives as a warning under tag TAG_RX2 and does nothing else with it.
 */
package app.net.tcp.rx;

import com.netease.cc.common.log.Log;

import io.reactivex.functions.Consumer;

public final class ErrorLogConsumer implements Consumer {
    @Override
    public void accept(Object e) throws Exception {
        Log.w("TAG_RX2", "ErrorHandler:" + e);
    }
}
