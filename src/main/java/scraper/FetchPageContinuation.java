/*
 * Holds the saved state of a suspended SiteScraper.fetchPageData call. On resumption it stores the
 * result, marks the label, and re-enters fetchPageData with itself, so execution continues from
 * where it stopped.
 */
package scraper;

public final class FetchPageContinuation extends kotlin.coroutines.jvm.internal.ContinuationImpl {
    public int label;
    public Object result;
    public final SiteScraper site;

    public FetchPageContinuation(SiteScraper siteScraper, kotlin.coroutines.Continuation continuation) {
        super(continuation);
        this.site = siteScraper;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        // Flags the call as a resumption of the suspended fetch
        this.label |= Integer.MIN_VALUE;
        return this.site.fetchPageData(0, 0, null, this);
    }
}
