package app.ui;

import com.example.tvapp.TvApplication;

public final class TvAppInitContinuation extends coroutines.ContinuationBase {
    public final TvApplication application;
    public Object ignored;
    public String key;
    public Object result;
    public int state;
    public String value;

    public TvAppInitContinuation(TvApplication tvApplication, continuation.ContinuationRef completion) {
        super(completion);
        this.application = tvApplication;
    }

    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // Setting the sign bit marks this call as a resume, so initialize continues from its saved
        // state.
        this.state |= Integer.MIN_VALUE;
        return TvApplication.initialize(this.application, (String) null, (String) null, this);
    }
}
