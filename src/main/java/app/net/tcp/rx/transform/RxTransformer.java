/*
 * Joins the transformer interfaces of all five RxJava types, so one object can go to compose on
 * Completable, Flowable, Observable, Maybe or Single, keeping T unchanged.
 */
package app.net.tcp.rx.transform;

import io.reactivex.CompletableTransformer;
import io.reactivex.FlowableTransformer;
import io.reactivex.MaybeTransformer;
import io.reactivex.ObservableTransformer;
import io.reactivex.SingleTransformer;

public interface RxTransformer<T> extends CompletableTransformer,
        FlowableTransformer<T, T>,
        ObservableTransformer<T, T>,
        MaybeTransformer<T, T>,
        SingleTransformer<T, T> {

}
