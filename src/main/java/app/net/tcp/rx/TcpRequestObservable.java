/*
 * Turns one TCP request into an Observable source. Each subscription sends the request with the
 * params wrapped by JsonData.obtain and a TcpResponseCallback bound to that subscriber's emitter.
 * The emitter then gets a TcpDisposable keyed by the same cmd and subCmd, with target as the tag,
 * so disposing the subscription cancels the request. Subscribing again sends the request again.
 */
package app.net.tcp.rx;

import com.netease.cc.common.tcp.JsonData;
import com.netease.cc.common.tcp.helper.TcpHelper;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

import java.util.Map;

import org.json.JSONObject;

public final class TcpRequestObservable implements ObservableOnSubscribe<JSONObject> {

    public final String target;
    public final short cmd;
    public final short subCmd;
    public final Map params;
    public final boolean needAck;

    public TcpRequestObservable(String target, short cmd, short subCmd, Map params, boolean needAck) {
        this.target = target;
        this.cmd = cmd;
        this.subCmd = subCmd;
        this.params = params;
        this.needAck = needAck;
    }

    @Override
    public void subscribe(ObservableEmitter<JSONObject> emitter) throws Exception {
        TcpHelper.getInstance().send(target, cmd, subCmd, JsonData.obtain(params), true, needAck, new TcpResponseCallback(this, emitter));

        emitter.setDisposable(new TcpDisposable(cmd, subCmd, target, emitter));
    }
}
