package androidx.room.rxjava3;

import io.reactivex.rxjava3.core.Maybe;

/**
 * The two steps that CreateFlowableFunction and CreateObservableFunction run for each value:
 * each takes the value and returns the Maybe it was given.
 */
public final class RxRoom {
    private RxRoom() {
    }

    public static Maybe _lambda$createFlowable$2(Maybe maybe, Object value) {
        return maybe;
    }

    public static Maybe _lambda$createObservable$5(Maybe maybe, Object value) {
        return maybe;
    }
}
