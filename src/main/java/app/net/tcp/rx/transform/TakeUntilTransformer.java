/*
 * Ends an RxJava stream when the trigger Observable emits, whatever the emitted value. Observable
 * and Flowable then complete; the Flowable side reads the trigger with LATEST backpressure. Maybe
 * waits for the trigger's first element. A Completable races the upstream against the trigger
 * mapped to a CancellationException, and whichever terminates first wins.
 */
package app.net.tcp.rx.transform;

import app.net.tcp.rx.RxHelper;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Completable;
import io.reactivex.CompletableSource;
import io.reactivex.Flowable;
import io.reactivex.Maybe;
import io.reactivex.MaybeSource;
import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.Single;
import io.reactivex.SingleSource;
import io.reactivex.functions.Predicate;

import org.reactivestreams.Publisher;

public final class TakeUntilTransformer<T> implements RxTransformer<T> {

    public Observable<Boolean> trigger;

    public static Predicate<Boolean> IS_TRUE = new BooleanPredicate();

    public TakeUntilTransformer(Observable<Boolean> trigger) {
        this.trigger = trigger;
    }

    @Override
    public CompletableSource apply(Completable upstream) {
        return Completable.ambArray(upstream, trigger.flatMapCompletable(RxHelper.cancelMapper));
    }

    @Override
    public Publisher<T> apply(Flowable<T> upstream) {
        return upstream.takeUntil(trigger.toFlowable(BackpressureStrategy.LATEST));
    }

    @Override
    public ObservableSource<T> apply(Observable<T> upstream) {
        return upstream.takeUntil(trigger);
    }

    @Override
    public MaybeSource<T> apply(Maybe<T> upstream) {
        return upstream.takeUntil(trigger.firstElement());
    }

    @Override
    public SingleSource<T> apply(Single<T> upstream) {
        // A trigger emission fails the Single with CancellationException. If the trigger completes
        // without emitting, firstOrError fails it with NoSuchElementException instead.
        return upstream.takeUntil(trigger.firstOrError());
    }
}
