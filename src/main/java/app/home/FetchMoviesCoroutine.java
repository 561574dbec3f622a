/*
 * Kotlin coroutine body, written out as a SuspendLambda, that runs the fragment's loadRows when it
 * is launched; create makes a fresh instance bound to the same fragment, and invoke builds one and
 * runs its body at once.
 */
package app.home;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;

/**
 * Coroutine body that calls fragment.loadRows() once and never suspends.
 */
public final class FetchMoviesCoroutine extends SuspendLambda implements Function2<CoroutineScope, Continuation<? super Unit>, Object> {
    public final MainBrowseFragment fragment;

    public FetchMoviesCoroutine(MainBrowseFragment fragment, Continuation continuation) {
        // Arity 2 matches the Function2 shape: the scope plus the continuation.
        super(2, continuation);
        this.fragment = fragment;
    }

    @Override
    public final Continuation create(Object value, Continuation continuation) {
        return new FetchMoviesCoroutine(fragment, continuation);
    }

    @Override
    public final Object invoke(CoroutineScope scope, Continuation<? super Unit> continuation) {
        // The body completes without suspending, so invoke runs it directly and returns Unit
        // rather than a suspension marker.
        FetchMoviesCoroutine coroutine = (FetchMoviesCoroutine) create(scope, continuation);
        Unit unit = Unit.INSTANCE;
        coroutine.invokeSuspend(unit);
        return unit;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        // A failed result is rethrown before the fetch, so loadRows runs only on success.
        ResultKt.throwOnFailure(result);
        fragment.loadRows();
        return Unit.INSTANCE;
    }
}
