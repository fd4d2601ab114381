/*
 * Hands out the shared cancellation mapper and a new ResultDataExtractor on each call, typed for
 * flatMapCompletable and flatMap on JSON streams.
 */
package app.net.tcp.rx;

import io.reactivex.Completable;
import io.reactivex.Observable;
import io.reactivex.functions.Function;

import org.json.JSONObject;

public class RxHelper {

    public static final Function<Object, Completable> cancelMapper = new CancellationErrorMapper();

    public static Function<JSONObject, Observable<JSONObject>> resultExtractor() {
        return new ResultDataExtractor();
    }
}
