package scraper;

import s2.d0_2;

/**
 * Coroutine body that passes the stored string to SiteScraper.isDomainReachable and returns its
 * result unchanged.
 */
public final class CheckDomainAliveCheck extends d3.i_2 implements k3.p_2 {
    public final String title;

    public CheckDomainAliveCheck(String str, b3.e_2 continuation) {
        super(continuation);
        this.title = str;
    }

    @Override
    public final b3.e_2 create(Object obj, b3.e_2 continuation) {
        return new CheckDomainAliveCheck(this.title, continuation);
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        return ((CheckDomainAliveCheck) create((r3.z_2) obj, (b3.e_2) obj2)).invokeSuspend(x2.l_2.a);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        c3.a_2 coroutineSingletons = c3.a_2.COROUTINE_SUSPENDED;
        d0_2.D(obj);
        SiteScraper siteScraper = SiteScraper.INSTANCE;
        return SiteScraper.isDomainReachable(this.title);
    }
}
