/*
 * Maps any input to a Completable that fails with CancellationException, so a trigger emission in
 * TakeUntilTransformer ends a Completable as cancelled.
 */
package app.net.tcp.rx;

import io.reactivex.Completable;
import io.reactivex.functions.Function;

import java.util.concurrent.CancellationException;

public final class CancellationErrorMapper implements Function {
    @Override
    public Object apply(Object o) throws Exception {
        return Completable.error(new CancellationException());
    }
}
