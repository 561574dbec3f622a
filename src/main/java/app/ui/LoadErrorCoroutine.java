/*
 * A coroutine body, written out as a SuspendLambda, that shows a fixed Korean message as a short
 * toast on the given DetailsActivity and then closes it. invoke builds a fresh copy through create
 * and runs invokeSuspend on it directly with Unit. Nothing suspends, so the job completes within
 * that call.
 */
package app.ui;

import android.widget.Toast;

import com.example.tvapp.DetailsActivity;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;

public final class LoadErrorCoroutine extends SuspendLambda implements Function2<CoroutineScope, Continuation<? super Unit>, Object> {

    /**
     * Used as the toast's Context and as the screen to finish; copied into each instance made by
     * create.
     */
    public final DetailsActivity activity;
    public LoadErrorCoroutine(DetailsActivity detailsActivity, Continuation continuation) {
        // Arity 2 matches Function2's scope and continuation parameters.
        super(2, continuation);
        this.activity = detailsActivity;
    }

    @Override
    public final Continuation create(Object value, Continuation continuation) {
        return new LoadErrorCoroutine(activity, continuation);
    }

    @Override
    public final Object invoke(CoroutineScope scope, Continuation<? super Unit> completion) {
        LoadErrorCoroutine loadErrorCoroutine = (LoadErrorCoroutine) create(scope, completion);
        Unit unit = Unit.INSTANCE;
        loadErrorCoroutine.invokeSuspend(unit);
        return unit;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        // A failed Result is rethrown here, so neither the toast nor finish happens in that case.
        ResultKt.throwOnFailure(result);
        // The toast is shown before finish so it stays visible once the
        // screen is gone.
        Toast.makeText(activity, "로딩 중 오류가 발생했습니다.", Toast.LENGTH_SHORT).show();
        activity.finish();
        return Unit.INSTANCE;
    }
}
