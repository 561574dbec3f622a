/*
 * Coroutine body that, when run, reports whether the given domain is reachable by delegating to
 * SiteScraper.isDomainReachable. It has no suspension points, so each run completes within a
 * single invokeSuspend call.
 */
package scraper;

import kotlin.ResultKt;

public final class CheckDomainAliveCheck extends kotlin.coroutines.jvm.internal.SuspendLambda implements kotlin.jvm.functions.Function2<Object, Object, Object> {
    public final String domain;

    public CheckDomainAliveCheck(String domain, kotlin.coroutines.Continuation continuation) {
        super(2, continuation);
        this.domain = domain;
    }

    @Override
    public final kotlin.coroutines.Continuation create(Object value, kotlin.coroutines.Continuation continuation) {
        // Each new coroutine instance carries the same domain. The value argument is ignored.
        return new CheckDomainAliveCheck(this.domain, continuation);
    }

    @Override
    public final Object invoke(Object scope, Object continuation) {
        return ((CheckDomainAliveCheck) create((kotlinx.coroutines.CoroutineScope) scope, (kotlin.coroutines.Continuation) continuation)).invokeSuspend(kotlin.Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        ResultKt.throwOnFailure(result);
        return SiteScraper.isDomainReachable(this.domain);
    }
}
