package app.ui;

import com.example.tvapp.TvApplication;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class TvAppInitContinuation extends ContinuationImpl {
    public final TvApplication application;
    public Object ignored;
    public String key;
    public Object result;
    public int state;
    public String value;

    public TvAppInitContinuation(TvApplication tvApplication, Continuation completion) {
        super(completion);
        this.application = tvApplication;
    }

    public final Object invokeSuspend(Object result) {
        this.result = result;
        // Setting the sign bit marks this call as a resume, so updateDomain continues from its saved
        // state.
        this.state |= Integer.MIN_VALUE;
        return this.application.updateDomain(null, null, this);
    }
}
