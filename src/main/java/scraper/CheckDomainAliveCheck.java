package scraper;

import kotlin.ResultKt;

/**
 * Coroutine body that passes the stored string to SiteScraper.isDomainReachable and returns its
 * result unchanged.
 */
public final class CheckDomainAliveCheck extends kotlin.coroutines.jvm.internal.SuspendLambda implements kotlin.jvm.functions.Function2<Object, Object, Object> {
    public final String title;

    public CheckDomainAliveCheck(String str, kotlin.coroutines.Continuation continuation) {
        super(2, continuation);
        this.title = str;
    }

    @Override
    public final kotlin.coroutines.Continuation create(Object obj, kotlin.coroutines.Continuation continuation) {
        return new CheckDomainAliveCheck(this.title, continuation);
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        return ((CheckDomainAliveCheck) create((kotlinx.coroutines.CoroutineScope) obj, (kotlin.coroutines.Continuation) obj2)).invokeSuspend(kotlin.Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        kotlin.coroutines.intrinsics.CoroutineSingletons coroutineSingletons = kotlin.coroutines.intrinsics.CoroutineSingletons.COROUTINE_SUSPENDED;
        ResultKt.throwOnFailure(obj);
        SiteScraper siteScraper = SiteScraper.INSTANCE;
        return SiteScraper.isDomainReachable(this.title);
    }
}
