/*
 * Feeds TCP replies into an emitter. A response is emitted as its JSON and the stream then
 * completes, so each request yields at most one value. A timeout fails the stream with
 * TCPTimeoutException, which carries the request params and both ids.
 */
package app.net.tcp.rx;

import com.netease.cc.common.rx2.exception.TCPTimeoutException;
import com.netease.cc.common.tcp.JsonData;
import com.netease.cc.common.tcp.helper.TcpResponseHandler;

import io.reactivex.ObservableEmitter;

public class TcpResponseCallback extends TcpResponseHandler {

    public final TcpRequestObservable request;
    public final ObservableEmitter emitter;

    public TcpResponseCallback(TcpRequestObservable request, ObservableEmitter emitter) {
        this.request = request;
        this.emitter = emitter;
    }

    @Override
    public void onResponse(String serviceName, short sid, short cid, JsonData response) {
        if (!emitter.isDisposed()) {
            emitter.onNext(response.mJsonData);
            emitter.onComplete();
        }
    }

    @Override
    public void onTimeout(String serviceName, short sid, short cid) {
        emitter.onError(new TCPTimeoutException(request.params, sid, cid));
    }
}
