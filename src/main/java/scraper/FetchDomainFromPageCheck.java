/*
 * Tries three lookups in order on one fetched page and stops at the first hit: a styled button
 * link, then a domain-shaped match in the visible text, then any link whose href holds both the
 * name and ".com". The page is requested once, with a desktop browser user agent and a 15 second
 * timeout. Every later step reads that same Document, so no second request is made.
 */
package scraper;

import java.util.Iterator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.example.tvapp.data.local.DomainRepository;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

import kotlin.ResultKt;

/**
 * Coroutine body that reads the backup info page (DomainRepository.BACKUP_INFO_URL) to find the
 * site's current address. It returns null when nothing is found or the request fails.
 */
public final class FetchDomainFromPageCheck extends kotlin.coroutines.jvm.internal.SuspendLambda implements kotlin.jvm.functions.Function2<Object, Object, Object> {
    public FetchDomainFromPageCheck(kotlin.coroutines.Continuation continuation) {
        super(2, continuation);
    }

    @Override
    public final kotlin.coroutines.Continuation create(Object value, kotlin.coroutines.Continuation continuation) {
        return new FetchDomainFromPageCheck(continuation);
    }

    @Override
    public final Object invoke(Object scope, Object continuation) {
        return ((FetchDomainFromPageCheck) create((kotlinx.coroutines.CoroutineScope) scope, (kotlin.coroutines.Continuation) continuation)).invokeSuspend(kotlin.Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        ResultKt.throwOnFailure(result);
        try {
            // The request and every parse step share one try block. An exception at any stage ends
            // the whole search, rather than moving on to the next strategy.
            Document document = Jsoup.connect(DomainRepository.BACKUP_INFO_URL).userAgent("Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/120.0.0.0 Safari/537.36").timeout(15000).get();
            Element button = document.select("a.theme-btn.btn-style-two[href*='/']").first();
            String buttonHref = button != null ? button.attr("href") : null;
            // An empty or missing href falls through to the text search instead of returning an
            // empty string.
            if (buttonHref != null && buttonHref.length() != 0) {
                return kotlin.text.StringsKt.trim(buttonHref).toString();
            }
            // No link button: look for the current domain in the page text
            String text = document.text();
            Pattern domainPattern = Pattern.compile("tvchak\\d+\\.com");
            kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(domainPattern, "compile(...)");
            kotlin.jvm.internal.Intrinsics.checkNotNull(text);
            Matcher matcher = domainPattern.matcher(text);
            kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(matcher, "matcher(...)");
            // The match comes from a Kotlin Regex rebuilt from the same pattern and scanned from
            // index 0, so only the first occurrence in page-text order counts. The scheme is
            // prefixed and no path is added.
            kotlin.text.MatchResult match = new kotlin.text.Regex(matcher.pattern()).find(text, 0);
            if (match != null) {
                return "https://".concat(match.getValue());
            }
            Iterator<Element> linkIterator = document.select("a[href*='/']").iterator();
            while (linkIterator.hasNext()) {
                String href = linkIterator.next().attr("href");
                kotlin.jvm.internal.Intrinsics.checkNotNull(href);
                // Both substring checks are case-sensitive. The first qualifying anchor wins, and
                // it is returned trimmed whether its href is relative or absolute.
                if (kotlin.text.StringsKt.contains(href, "tvchak", false) && kotlin.text.StringsKt.contains(href, ".com", false)) {
                    return kotlin.text.StringsKt.trim(href).toString();
                }
            }
        } catch (Exception e) {
        }
        return null;
    }
}
