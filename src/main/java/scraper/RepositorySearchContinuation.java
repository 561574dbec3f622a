/*
 * Carries the resume state of MovieMatcher.findBestMatch: on resume it stores the result, sets the
 * top bit of resultFlags and calls findBestMatch again with itself as the continuation.
 */
package scraper;

import app.core.BoardTitleInfo;

public final class RepositorySearchContinuation extends kotlin.coroutines.jvm.internal.ContinuationImpl {
    public MovieMatcher repository;
    public BoardTitleInfo parsedInfo;
    public int label;
    public Object result;
    public int resultFlags;
    public final MovieMatcher owner;

    public RepositorySearchContinuation(MovieMatcher owner, kotlin.coroutines.Continuation completion) {
        super(completion);
        this.owner = owner;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        // OR with Integer.MIN_VALUE sets only bit 31 and keeps the lower bits of resultFlags.
        this.resultFlags |= Integer.MIN_VALUE;
        // The other arguments are passed as 0 and null, and this object is passed as the
        // continuation.
        return this.owner.findBestMatch(0, null, null, this);
    }
}
