package app.ui;

import com.example.tvapp.SplashActivity;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class SplashCheckContinuation extends ContinuationImpl {
    public SplashActivity activity;
    public Object result;
    public int state;
    public final SplashActivity owner;

    public SplashCheckContinuation(SplashActivity splashActivity, Continuation completion) {
        super(completion);
        this.owner = splashActivity;
    }

    public final Object invokeSuspend(Object result) {
        this.result = result;
        // Setting the sign bit marks this call as a resume, so checkForUpdate continues from its
        // saved state.
        this.state |= Integer.MIN_VALUE;
        return this.owner.checkForUpdate(this);
    }
}
