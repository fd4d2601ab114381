/*
 * Unwraps a JSON reply inside flatMap. When its "result" field is 0, the "data" object is emitted.
 * Otherwise the stream is empty, and that includes a missing "result", which is read as -1.
 */
package app.net.tcp.rx;

import io.reactivex.Observable;
import io.reactivex.functions.Function;

import org.json.JSONObject;

public final class ResultDataExtractor implements Function {
    @Override
    public Object apply(Object o) throws Exception {
        JSONObject ret = (JSONObject) o;
        int result = ret.optInt("result", -1);
        if (result == 0) {
            JSONObject data = ret.optJSONObject("data");
            return Observable.just(data);
        }
        return Observable.empty();
    }
}
