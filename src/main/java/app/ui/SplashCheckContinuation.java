package app.ui;

import com.example.tvapp.SplashActivity;

public final class SplashCheckContinuation extends coroutines.ContinuationBase {
    public SplashActivity activity;
    public Object result;
    public int state;
    public final SplashActivity owner;

    public SplashCheckContinuation(SplashActivity splashActivity, continuation.ContinuationRef completion) {
        super(completion);
        this.owner = splashActivity;
    }

    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // Setting the sign bit marks this call as a resume, so checkForUpdates continues from its
        // saved state.
        this.state |= Integer.MIN_VALUE;
        return SplashActivity.checkForUpdates(this.owner, this);
    }
}
