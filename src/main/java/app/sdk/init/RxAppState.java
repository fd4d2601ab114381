/*
 * A process-wide singleton relays posted states to current subscribers. As a PublishSubject it
 * replays nothing, so a subscriber only sees states posted after it subscribes.
 */
package app.sdk.init;

import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;

/**
 * Stream of the app's live-room state messages (JSON objects, e.g. join-mic-queue replies).
 */
public class RxAppState {
    private static final RxAppState instance = new RxAppState();

    private final PublishSubject<Object> subject = PublishSubject.create();

    public static RxAppState getInstance() {
        return instance;
    }

    public Observable<Object> observeState() {
        return subject;
    }

    public void postState(Object state) {
        subject.onNext(state);
    }
}
