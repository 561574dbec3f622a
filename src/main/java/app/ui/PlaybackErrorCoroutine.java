package app.ui;

import android.widget.Toast;

import com.example.tvapp.DetailsActivity;

/**
 * Coroutine that shows a playback error toast on the details screen.
 */
public final class PlaybackErrorCoroutine extends coroutines.SuspendLambdaBase implements functions.BinaryFunction {
    public final DetailsActivity activity;

    public PlaybackErrorCoroutine(DetailsActivity detailsActivity, continuation.ContinuationRef completion) {
        super(completion);
        this.activity = detailsActivity;
    }

    public final continuation.ContinuationRef create(Object obj, continuation.ContinuationRef completion) {
        return new PlaybackErrorCoroutine(this.activity, completion);
    }

    public final Object invoke(Object obj, Object obj2) {
        // Each call builds a fresh instance bound to the given completion and runs it with Unit.
        PlaybackErrorCoroutine playbackErrorCoroutine = (PlaybackErrorCoroutine) create((scope.ScopeHandle) obj, (continuation.ContinuationRef) obj2);
        base.UnitValue unit = base.UnitValue.INSTANCE;
        playbackErrorCoroutine.invokeSuspend(unit);
        return unit;
    }

    public final Object invokeSuspend(Object obj) {
        suspension.SuspendMarker marker = suspension.SuspendMarker.COROUTINE_SUSPENDED;
        // If the coroutine resumed with a failure, it is rethrown before any UI work.
        results.ResultChecks.throwOnFailure(obj);
        DetailsActivity detailsActivity = this.activity;
        // No toast is shown once the activity is finishing.
        if (!detailsActivity.isFinishing()) {
            Toast.makeText(detailsActivity, "재생 중 오류가 발생했습니다.", 0).show();
        }
        return base.UnitValue.INSTANCE;
    }
}
