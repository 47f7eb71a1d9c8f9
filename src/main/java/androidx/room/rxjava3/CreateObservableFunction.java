/*
 * Holds a Maybe from its constructor; apply hands that Maybe and the incoming argument to a static
 * RxRoom method and returns the same Maybe.
 */
package androidx.room.rxjava3;

import io.reactivex.rxjava3.core.Maybe;
import io.reactivex.rxjava3.functions.Function;

public final class CreateObservableFunction implements Function {
    public final Maybe maybe;

    public CreateObservableFunction(Maybe maybe) {
        this.maybe = maybe;
    }

    @Override
    public final Object apply(Object obj) {
        Maybe maybe = this.maybe;
        RxRoom._lambda$createObservable$5(maybe, obj);
        return maybe;
    }
}
