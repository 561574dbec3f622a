package scraper;

import java.util.Iterator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

import s2.d0_2;

/**
 * Coroutine body that reads a fixed landing page to find the site's current address. It returns
 * null when nothing is found or the request fails.
 */
public final class FetchDomainFromPageCheck extends d3.i_2 implements k3.p_2 {
    public FetchDomainFromPageCheck(b3.e_2 continuation) {
        super(continuation);
    }

    @Override
    public final b3.e_2 create(Object obj, b3.e_2 continuation) {
        return new FetchDomainFromPageCheck(continuation);
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        return ((FetchDomainFromPageCheck) create((r3.z_2) obj, (b3.e_2) obj2)).invokeSuspend(x2.l_2.a);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        c3.a_2 coroutineSingletons = c3.a_2.COROUTINE_SUSPENDED;
        d0_2.D(obj);
        try {
            Document connect = Jsoup.connect("https://tvchak.org").userAgent("Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/120.0.0.0 Safari/537.36").timeout(15000).get();
            // Three sources are tried in order. First the styled button link, then a numbered
            // domain pattern in the page text, then the first link containing both the site name
            // and ".com".
            Element button = connect.select("a.theme-btn.btn-style-two[href*='/']").first();
            String attr = button != null ? button.attr("href") : null;
            if (attr != null && attr.length() != 0) {
                return q3.m_2.m3(attr).toString();
            }
            // No link button: look for the current domain in the page text
            String text = connect.text();
            Pattern compile = Pattern.compile("tvchak\\d+\\.com");
            x2.j_2.R(compile, "compile(...)");
            x2.j_2.N(text);
            Matcher matcher = compile.matcher(text);
            x2.j_2.R(matcher, "matcher(...)");
            q3.e_2 match = x2.j_2.e(matcher, 0, text);
            if (match != null) {
                return "https://".concat(match.b());
            }
            Iterator<Element> it = connect.select("a[href*='/']").iterator();
            while (it.hasNext()) {
                String href = it.next().attr("href");
                x2.j_2.N(href);
                if (q3.m_2.F2(href, "tvchak", false) && q3.m_2.F2(href, ".com", false)) {
                    return q3.m_2.m3(href).toString();
                }
            }
        } catch (Exception e) {
            e.getMessage();
        }
        return null;
    }
}
