/*
 * Carries the resume state of SiteScraper.resolveBaseUrl: on resume it records the incoming
 * result, sets the top bit of resultFlags and calls resolveBaseUrl again with itself as the
 * continuation.
 */
package scraper;

import com.example.tvapp.data.local.DomainRepository;

public final class DomainLookupContinuation extends kotlin.coroutines.jvm.internal.ContinuationImpl {
    public SiteScraper resolver;
    public DomainRepository domainRepository;
    public String domain;
    public String path;
    public Object result;
    public int resultFlags;
    public final SiteScraper owner;

    public DomainLookupContinuation(SiteScraper owner, kotlin.coroutines.Continuation completion) {
        super(completion);
        this.owner = owner;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        // OR with Integer.MIN_VALUE sets only bit 31 and leaves the lower bits of resultFlags as
        // they were.
        this.resultFlags |= Integer.MIN_VALUE;
        // The first argument is passed as null, and this object is passed as the continuation.
        return this.owner.resolveBaseUrl(null, this);
    }
}
