/*
 * Ties RxJava disposal to the TCP layer. Disposing cancels, through the TcpHelper singleton, the
 * pending request registered under the same cmd, subCmd and tag. isDisposed reports the emitter's
 * own state rather than a flag kept here.
 */
package app.net.tcp.rx;

import com.netease.cc.common.tcp.helper.TcpHelper;

import io.reactivex.ObservableEmitter;
import io.reactivex.disposables.Disposable;

public final class TcpDisposable implements Disposable {

    public final short cmd;
    public final short subCmd;
    public final String tag;
    public final ObservableEmitter emitter;

    public TcpDisposable(short cmd, short subCmd, String tag, ObservableEmitter emitter) {
        this.cmd = cmd;
        this.subCmd = subCmd;
        this.tag = tag;
        this.emitter = emitter;
    }

    @Override
    public void dispose() {
        TcpHelper.getInstance().cancelSingleTag(cmd, subCmd, tag);
    }

    @Override
    public boolean isDisposed() {
        return emitter.isDisposed();
    }
}
