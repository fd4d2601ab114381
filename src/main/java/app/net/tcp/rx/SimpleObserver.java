/*
 * Observer base that drops onError and onComplete, so subclasses need only implement onNext unless
 * they override these.
 */
package app.net.tcp.rx;

import io.reactivex.observers.DisposableObserver;

public abstract class SimpleObserver<T> extends DisposableObserver<T> {

    @Override
    public void onError(Throwable e) {
    }

    @Override
    public void onComplete() {

    }
}
