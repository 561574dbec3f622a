package scraper;

import com.example.tvapp.data.local.DomainRepository;

/**
 * Holds the locals of a suspended resolveBaseUrl call. invokeSuspend records the result, sets the
 * sign bit of resultFlags, and re-enters resolveBaseUrl with null and this object.
 */
public final class DomainLookupContinuation extends d3.c_2 {
    public SiteScraper resolver;
    public DomainRepository domainRepository;
    public String domain;
    public String path;
    public Object result;
    public int resultFlags;
    public final SiteScraper owner;

    public DomainLookupContinuation(SiteScraper owner, b3.e_2 completion) {
        this.owner = owner;
        super(completion);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        this.resultFlags |= Integer.MIN_VALUE;
        return this.owner.resolveBaseUrl(null, this);
    }
}
