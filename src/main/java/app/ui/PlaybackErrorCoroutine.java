/*
 * Coroutine body that shows a playback error toast on a DetailsActivity unless the activity is
 * already finishing.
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

public final class PlaybackErrorCoroutine extends SuspendLambda implements Function2<CoroutineScope, Continuation<? super Unit>, Object> {
    public final DetailsActivity activity;

    public PlaybackErrorCoroutine(DetailsActivity detailsActivity, Continuation completion) {
        super(2, completion);
        this.activity = detailsActivity;
    }

    /**
     * Each launch gets a fresh instance bound to the same activity, because a SuspendLambda
     * carries per-run state.
     */
    public final Continuation create(Object value, Continuation completion) {
        return new PlaybackErrorCoroutine(this.activity, completion);
    }

    /**
     * Builds a new instance for the given completion and runs its body once; the body never
     * suspends, so Unit is returned directly.
     */
    public final Object invoke(CoroutineScope scope, Continuation<? super Unit> completion) {
        PlaybackErrorCoroutine playbackErrorCoroutine = (PlaybackErrorCoroutine) create(scope, completion);
        Unit unit = Unit.INSTANCE;
        playbackErrorCoroutine.invokeSuspend(unit);
        return unit;
    }

    public final Object invokeSuspend(Object result) {
        // Rethrows if the coroutine resumed with a failure, before any UI work is done.
        ResultKt.throwOnFailure(result);
        DetailsActivity detailsActivity = this.activity;
        // Skipping the toast while the activity is finishing avoids showing it over an activity
        // that is closing.
        if (!detailsActivity.isFinishing()) {
            Toast.makeText(detailsActivity, "재생 중 오류가 발생했습니다.", Toast.LENGTH_SHORT).show();
        }
        return Unit.INSTANCE;
    }
}
