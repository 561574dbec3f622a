package app.home;

import continuations.Resumption;
import core.UnitValue;
import functions.TwoArgFunction;
import lambdas.SuspendBlock;
import results.ResultHelpers;

/**
 * Coroutine body that calls fragment.fetchMovies() once and never suspends.
 */
public final class FetchMoviesCoroutine extends SuspendBlock implements TwoArgFunction {
    public final MainBrowseFragment fragment;

    public FetchMoviesCoroutine(MainBrowseFragment fragment, Resumption continuation) {
        super(continuation);
        this.fragment = fragment;
    }

    @Override
    public final Resumption create(Object value, Resumption continuation) {
        return new FetchMoviesCoroutine(fragment, continuation);
    }

    @Override
    public final Object invoke(Object scope, Object continuation) {
        FetchMoviesCoroutine coroutine = (FetchMoviesCoroutine) create(scope, (Resumption) continuation);
        UnitValue unit = UnitValue.INSTANCE;
        // Runs the body directly and returns Unit, whatever the body's own result.
        coroutine.invokeSuspend(unit);
        return unit;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        // A failed result is rethrown before the fetch, so fetchMovies runs only on success.
        ResultHelpers.throwOnFailure(result);
        fragment.fetchMovies();
        return UnitValue.INSTANCE;
    }
}
