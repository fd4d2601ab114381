/*
 * Passes an item only when it is Boolean true; any other type fails with ClassCastException.
 */
package app.net.tcp.rx.transform;

import io.reactivex.functions.Predicate;

public final class BooleanPredicate implements Predicate {
    @Override
    public boolean test(Object o) throws Exception {
        return (boolean)o;
    }
}
