/*
 * Holds a boolean in a BehaviorSubject, so each new subscriber first gets the current value and
 * then every value pushed through setState.
 */
package app.net.tcp.rx;

import io.reactivex.subjects.BehaviorSubject;

public class BooleanState {

    public BehaviorSubject<Boolean> state = BehaviorSubject.createDefault(false);

    public BooleanState(boolean isShow) {
        this.state = BehaviorSubject.createDefault(isShow);
    }

    public void setState(boolean state) {
        this.state.onNext(state);
    }
}
