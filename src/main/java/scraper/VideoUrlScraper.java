/*
 * Fetches one page with Jsoup and searches its serialized HTML for a playable URL in two stages.
 * First it looks for a player_aaaa JSON object and takes its "url", splitting off or looking up a
 * subtitle. If that block is missing or its url is empty, it tries four regexes in a fixed order
 * and keeps the first .mp4 or .m3u8 hit. Returned URLs pass through SiteScraper.decodeUrl.
 */
package scraper;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;
import org.jsoup.Connection;
import org.jsoup.Jsoup;

import kotlin.ResultKt;

/**
 * Loads one page and extracts a video URL plus an optional subtitle URL. It returns them in kotlin.Pair
 * as (video, subtitle), and either may be null. Any exception gives (null, null).
 */
public final class VideoUrlScraper extends kotlin.coroutines.jvm.internal.SuspendLambda implements kotlin.jvm.functions.Function2<Object, Object, Object> {

    /**
     * pageUrl is the only state. Each run fetches it again, and nothing is cached between runs.
     */
    public VideoUrlScraper(String pageUrl, kotlin.coroutines.Continuation completion) {
        super(2, completion);
        this.pageUrl = pageUrl;
    }

    @Override
    public final kotlin.coroutines.Continuation create(Object value, kotlin.coroutines.Continuation completion) {
        // The value argument is ignored; only pageUrl and the new completion carry over.
        return new VideoUrlScraper(this.pageUrl, completion);
    }

    @Override
    public final Object invoke(Object scope, Object continuation) {
        return ((VideoUrlScraper) this.create(scope, (kotlin.coroutines.Continuation) continuation)).invokeSuspend(kotlin.Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        // This is outside the try, so a failed incoming result propagates instead of becoming
        // (null, null).
        ResultKt.throwOnFailure(result);
        try {
            // Sends a desktop browser User-Agent, a Referer and an Origin built from
            // SiteScraper.baseUrl, and a 15-second timeout. ignoreContentType lets non-HTML
            // responses be parsed instead of rejected.
            Connection conn = Jsoup.connect(this.pageUrl)
                .userAgent("Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/120.0.0.0 Safari/537.36")
                .timeout(15000)
                .header("Referer", SiteScraper.baseUrl + "/")
                .header("Origin", SiteScraper.baseUrl)
                .ignoreContentType(true);
            org.jsoup.nodes.Document doc = conn.get();
            // doc.html() is jsoup's re-serialization of the parsed document, so the patterns below
            // run against that output rather than the raw response bytes.
            String html = doc.html();

            // Priority 1: Find player_aaaa JSON block
            // DOTALL lets the lazy body span lines. The match ends at the first '}' that is
            // followed only by an optional ';', whitespace and </script>, so nested braces inside
            // the object are kept in group 1.
            Pattern playerDataPattern = Pattern.compile("var\\s+player_aaaa\\s*=\\s*(\\{.*?\\})\\s*;?\\s*</script>", Pattern.DOTALL);
            kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(playerDataPattern, "compile(...)");
            kotlin.jvm.internal.Intrinsics.checkNotNull(html);
            Matcher playerDataMatcher = playerDataPattern.matcher(html);
            kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(playerDataMatcher, "matcher(...)");
            // find from index 0 returns the first match in the page, or null when there is none.
            kotlin.text.MatchResult match = new kotlin.text.Regex(playerDataMatcher.pattern()).find(html, 0);
            if (match != null) {
                // Invalid JSON in group 1 throws into the catch. That returns (null, null) without
                // trying the Priority 2 patterns.
                JSONObject playerData = new JSONObject(match.getGroupValues().get(1));
                // A missing "url" key gives "". An empty url skips this whole block, and the code
                // falls through to the Priority 2 patterns.
                String url = playerData.optString("url", "");
                kotlin.jvm.internal.Intrinsics.checkNotNull(url);
                String subtitleUrl = null;
                if (url.length() > 0) {
                    // A subtitle part may be appended to the video url, after "?srt" or after ".mp4"
                    if (kotlin.text.StringsKt.contains(url, ".srt", false)) {
                        // For "a.mp4?srtb.srt", srtIndex is 5, so the video part is "a.mp4" and
                        // the subtitle part is "b.srt" (the text after the 4 characters of
                        // "?srt").
                        int srtIndex = url.indexOf("?srt");
                        if (srtIndex != -1) {
                            String mainPart = url.substring(0, srtIndex);
                            kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(mainPart, "substring(...)");
                            String subPart = url.substring(srtIndex + 4);
                            kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(subPart, "substring(...)");
                            subtitleUrl = subPart;
                            url = mainPart;
                        } else if (kotlin.text.StringsKt.contains(url, ".mp4", false)) {
                            // For "x.mp4y.srt", ".mp4" is found at 1, so mp4End is 5, the video
                            // part is "x.mp4" and the subtitle part is "y.srt".
                            int mp4End = url.indexOf(".mp4") + 4;
                            String mainPart = url.substring(0, mp4End);
                            kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(mainPart, "substring(...)");
                            String subPart = url.substring(mp4End);
                            kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(subPart, "substring(...)");
                            subtitleUrl = subPart;
                            url = mainPart;
                        }
                    }

                    String mainUrl = url;

                    // When no subtitle came from the split, the keys subtitle, srt, captions and
                    // cc are tried in that order. The first non-empty value wins, and all empty
                    // gives null.
                    if (subtitleUrl == null) {
                        subtitleUrl = playerData.optString("subtitle", "");
                        if (subtitleUrl.length() == 0) subtitleUrl = playerData.optString("srt", "");
                        if (subtitleUrl.length() == 0) subtitleUrl = playerData.optString("captions", "");
                        if (subtitleUrl.length() == 0) subtitleUrl = playerData.optString("cc", "");
                        kotlin.jvm.internal.Intrinsics.checkNotNull(subtitleUrl);
                        if (subtitleUrl.length() == 0) subtitleUrl = null;
                    }

                    // As a last resort, the first additional_urls entry containing ".srt" is used.
                    // This match ignores case, unlike the ".srt" check on the main url.
                    if (subtitleUrl == null) {
                        JSONArray additionalUrls = playerData.optJSONArray("additional_urls");
                        if (additionalUrls != null) {
                            int length = additionalUrls.length();
                            for (int i = 0; i < length; i++) {
                                String item = additionalUrls.getString(i);
                                kotlin.jvm.internal.Intrinsics.checkNotNull(item);
                                if (kotlin.text.StringsKt.contains(item, ".srt", true)) {
                                    subtitleUrl = item;
                                    break;
                                }
                            }
                        }
                    }

                    // A url that still contains ".srt" after splitting is treated as a subtitle
                    // only, so no video URL is returned for it.
                    if (kotlin.text.StringsKt.contains(mainUrl, ".srt", false)) {
                        mainUrl = null;
                    }

                    String decodedSub = subtitleUrl != null ? SiteScraper.decodeUrl(subtitleUrl) : null;
                    String decodedMain = mainUrl != null ? SiteScraper.decodeUrl(mainUrl) : null;
                    // This returns even when the video part is null, so the Priority 2 patterns
                    // are not tried once a non-empty player url was found.
                    return new kotlin.Pair(decodedMain, decodedSub);
                }
            }

            // Priority 2: Try regex patterns for MP4/M3U8 URLs
            List patterns = kotlin.collections.CollectionsKt.listOf(new kotlin.text.Regex[]{
                new kotlin.text.Regex("url\\s*:\\s*[\"']([^\"']+\\.mp4)[\"']"),
                new kotlin.text.Regex("\"url\"\\s*:\\s*\"([^\"]+)\""),
                new kotlin.text.Regex("https?://[^\\s\"']*\\.mp4[^\\s\"'>]*"),
                new kotlin.text.Regex("https?://[^\\s\"']*\\.m3u8[^\\s\"'>]*")
            });
            // Patterns are tried in list order, not by where they occur in the page. Only the
            // first match of each pattern is examined.
            for (Object patternObj : patterns) {
                kotlin.text.Regex pattern = (kotlin.text.Regex) patternObj;
                kotlin.text.MatchResult regexMatch = pattern.find(html, 0);
                if (regexMatch != null) {
                    List groups = regexMatch.getGroupValues();
                    String rawUrl = null;
                    // The last two patterns have no capture group, so groups has a single entry
                    // and the whole match is used instead.
                    if (1 <= kotlin.collections.CollectionsKt.getLastIndex(groups)) {
                        rawUrl = (String) groups.get(1);
                    }
                    // An empty group 1 also falls back to the whole match.
                    String candidate = rawUrl != null ? (rawUrl.length() > 0 ? rawUrl : null) : null;
                    if (candidate == null) {
                        candidate = regexMatch.getGroupValues().get(0);
                    }
                    // The "url": pattern can match a non-media value. When the candidate has
                    // neither ".mp4" nor ".m3u8", the loop moves on to the next pattern rather
                    // than to later matches of the same one.
                    boolean isMp4OrM3u8 = kotlin.text.StringsKt.contains(candidate, ".mp4", false) || kotlin.text.StringsKt.contains(candidate, ".m3u8", false);
                    if (isMp4OrM3u8) {
                        String finalUrl = SiteScraper.decodeUrl(candidate);
                        // URLs found by the patterns never come with a subtitle.
                        return new kotlin.Pair(finalUrl, null);
                    }
                }
            }

            // Reached when no player block gave a url and none of the pattern candidates were
            // media URLs.
            return new kotlin.Pair(null, null);
        } catch (Exception ex) {
            // Network, parse and JSON errors are printed and then reported as (null, null), which
            // looks the same to callers as finding nothing.
            ex.printStackTrace();
            return new kotlin.Pair(null, null);
        }
    }

    /**
     * Set once in the constructor. It is used both for the Jsoup request and when create copies
     * the instance.
     */
    public final String pageUrl;
}
