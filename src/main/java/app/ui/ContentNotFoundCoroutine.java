/*
 * A coroutine body, written out as a SuspendLambda, that shows a fixed Korean message as a short
 * toast on the given DetailsActivity and then closes that activity. invoke builds a fresh copy
 * through create and runs invokeSuspend on it at once with Unit. The body never suspends, so the
 * whole job finishes within that one call.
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

public final class ContentNotFoundCoroutine extends SuspendLambda implements Function2<CoroutineScope, Continuation<? super Unit>, Object> {
    /**
     * The activity used both as the toast's Context and as the screen to close; create hands it on
     * to each new copy.
     */
    public final DetailsActivity activity;

    public ContentNotFoundCoroutine(DetailsActivity detailsActivity, Continuation continuation) {
        // Arity 2 matches the scope and continuation parameters of Function2.
        super(2, continuation);
        this.activity = detailsActivity;
    }

    @Override
    public final Continuation create(Object value, Continuation continuation) {
        return new ContentNotFoundCoroutine(activity, continuation);
    }

    @Override
    public final Object invoke(CoroutineScope scope, Continuation<? super Unit> continuation) {
        ContentNotFoundCoroutine coroutine = (ContentNotFoundCoroutine) create(scope, continuation);
        Unit unit = Unit.INSTANCE;
        coroutine.invokeSuspend(unit);
        return unit;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        // Rethrows if this body is resumed with a failed Result, so no toast is shown and nothing
        // is finished after an error.
        ResultKt.throwOnFailure(result);
        // A toast shown before finish stays on screen after the activity
        // closes.
        Toast.makeText(activity, "콘텐츠를 찾을 수 없습니다.", Toast.LENGTH_SHORT).show();
        activity.finish();
        return Unit.INSTANCE;
    }
}
