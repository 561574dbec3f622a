package scraper;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;
import org.jsoup.Connection;
import org.jsoup.Jsoup;

import s2.d0_2;

/**
 * Loads one page and extracts a video URL plus an optional subtitle URL. It returns them in x2.e_2
 * as (video, subtitle), and either may be null. Any exception gives (null, null).
 */
public final class VideoUrlScraper extends d3.i_2 implements k3.p_2 {

    public VideoUrlScraper(String url, b3.e_2 completion) {
        super(completion);
        this.$path = url;
    }

    @Override
    public final b3.e_2 create(Object value, b3.e_2 completion) {
        return new VideoUrlScraper(this.$path, completion);
    }

    @Override
    public final Object invoke(Object scope, Object continuation) {
        return ((VideoUrlScraper) this.create((r3.z_2) scope, (b3.e_2) continuation)).invokeSuspend(x2.l_2.a);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        c3.a_2 suspended = c3.a_2.COROUTINE_SUSPENDED;
        d0_2.D(result);
        try {
            // Sends a desktop browser user agent, with Referer and Origin taken from
            // SiteScraper.baseUrl. The timeout is 15000 ms. ignoreContentType makes Jsoup parse
            // non-HTML responses instead of rejecting them.
            Connection conn = Jsoup.connect(this.$path)
                .userAgent("Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/120.0.0.0 Safari/537.36")
                .timeout(15000)
                .header("Referer", SiteScraper.baseUrl + "/")
                .header("Origin", SiteScraper.baseUrl)
                .ignoreContentType(true);
            org.jsoup.nodes.Document doc = conn.get();
            String html = doc.html();

            // Priority 1: Find player_aaaa JSON block
            q3.i_2[] regexOptions = q3.i_2.$VALUES;
            // DOTALL lets the lazy body span lines. The match ends at the first '}' that is
            // followed only by an optional ';', whitespace and </script>, so nested braces inside
            // the object are kept in group 1.
            Pattern playerDataPattern = Pattern.compile("var\\s+player_aaaa\\s*=\\s*(\\{.*?\\})\\s*;?\\s*</script>", Pattern.DOTALL);
            x2.j_2.R(playerDataPattern, "compile(...)");
            x2.j_2.N(html);
            Matcher playerDataMatcher = playerDataPattern.matcher(html);
            x2.j_2.R(playerDataMatcher, "matcher(...)");
            q3.e_2 match = x2.j_2.e(playerDataMatcher, 0, html);
            if (match != null) {
                // If group 1 fails to parse as JSON, the catch returns (null, null) and the regex
                // fallback below is never tried.
                JSONObject playerAaaaData = new JSONObject((String) ((q3.d_2) match.a()).get(1));
                String url = playerAaaaData.optString("url", "");
                x2.j_2.N(url);
                String decoder = null;
                // An empty url skips this block entirely and falls through to the regex fallback.
                if (url.length() > 0) {
                    // A subtitle part may be appended to the video url, after "?srt" or after ".mp4"
                    if (q3.m_2.F2(url, ".srt", false)) {
                        int srtIndex = q3.m_2.O2(url, "?srt", 0, false, 6);
                        if (srtIndex != -1) {
                            String mainPart = url.substring(0, srtIndex);
                            x2.j_2.R(mainPart, "substring(...)");
                            // 4 is the length of "?srt". For example, with srtIndex 10, the main
                            // part is characters 0 to 9 and the subtitle part starts at 14.
                            String subPart = url.substring(srtIndex + 4);
                            x2.j_2.R(subPart, "substring(...)");
                            decoder = subPart;
                            url = mainPart;
                        } else if (q3.m_2.F2(url, ".mp4", false)) {
                            // Adding 4 keeps the ".mp4" extension in the main part. Everything
                            // after it becomes the subtitle part.
                            int mp4End = q3.m_2.O2(url, ".mp4", 0, false, 6) + 4;
                            String mainPart = url.substring(0, mp4End);
                            x2.j_2.R(mainPart, "substring(...)");
                            String subPart = url.substring(mp4End);
                            x2.j_2.R(subPart, "substring(...)");
                            decoder = subPart;
                            url = mainPart;
                        }
                    }

                    String mainUrl = url;
                    String subtitleUrl = decoder;

                    // The fallback keys are tried in the order subtitle, srt, captions, cc. The
                    // first non-empty value wins, and if all are empty the result is null.
                    if (subtitleUrl == null) {
                        subtitleUrl = playerAaaaData.optString("subtitle", "");
                        if (subtitleUrl.length() == 0) subtitleUrl = playerAaaaData.optString("srt", "");
                        if (subtitleUrl.length() == 0) subtitleUrl = playerAaaaData.optString("captions", "");
                        if (subtitleUrl.length() == 0) subtitleUrl = playerAaaaData.optString("cc", "");
                        x2.j_2.N(subtitleUrl);
                        if (subtitleUrl.length() == 0) subtitleUrl = null;
                    }

                    // additional_urls is scanned only when no subtitle has been found yet. The
                    // first matching entry ends the scan.
                    if (subtitleUrl == null) {
                        JSONArray additional = playerAaaaData.optJSONArray("additional_urls");
                        if (additional != null) {
                            int length = additional.length();
                            for (int i = 0; i < length; i++) {
                                String item = additional.getString(i);
                                x2.j_2.N(item);
                                if (q3.m_2.F2(item, ".srt", true)) {
                                    subtitleUrl = item;
                                    break;
                                }
                            }
                        }
                    }

                    // The main url is cleared under the same ".srt" test used above. In that case
                    // only a subtitle can be returned.
                    if (q3.m_2.F2(mainUrl, ".srt", false)) {
                        mainUrl = null;
                    }

                    // decodeUrl is applied only to non-null parts. Once url is non-empty, this
                    // return is always taken and the regex fallback is never reached.
                    String decodedSub = subtitleUrl != null ? SiteScraper.decodeUrl(subtitleUrl) : null;
                    String decodedMain = mainUrl != null ? SiteScraper.decodeUrl(mainUrl) : null;
                    return new x2.e_2(decodedMain, decodedSub);
                }
            }

            // Priority 2: Try regex patterns for MP4/M3U8 URLs
            List patterns = (List) x2.j_2.m1(new q3.h_2[]{
                new q3.h_2("url\\s*:\\s*[\"']([^\"']+\\.mp4)[\"']"),
                new q3.h_2("\"url\"\\s*:\\s*\"([^\"]+)\""),
                new q3.h_2("https?://[^\\s\"']*\\.mp4[^\\s\"'>]*"),
                new q3.h_2("https?://[^\\s\"']*\\.m3u8[^\\s\"'>]*")
            });
            // Patterns are tried in list order, and only the first match of each pattern is
            // examined. The generic "url" pattern therefore wins over the bare .mp4 and .m3u8
            // scans.
            for (Object patternObj : patterns) {
                q3.h_2 pattern = (q3.h_2) patternObj;
                q3.e_2 regexMatch = q3.h_2.a(pattern, html);
                if (regexMatch != null) {
                    List groups = regexMatch.a();
                    String rawUrl = null;
                    // Group 1 is used when it exists and is non-empty. Otherwise the whole match
                    // (group 0) is used, as with the last two patterns, which have no group.
                    if (1 <= x2.j_2.N0(groups)) {
                        rawUrl = (String) ((q3.d_2) groups).get(1);
                    }
                    String candidate = rawUrl != null ? (rawUrl.length() > 0 ? rawUrl : null) : null;
                    if (candidate == null) {
                        q3.d_2 fallbackGroups = (q3.d_2) regexMatch.a();
                        candidate = (String) fallbackGroups.get(0);
                    }
                    String decoded = candidate;
                    // A candidate that fails this check does not end the search. The loop moves on
                    // to the next pattern.
                    boolean isMp4OrM3u8 = q3.m_2.F2(decoded, ".mp4", false) || q3.m_2.F2(decoded, ".m3u8", false);
                    if (isMp4OrM3u8) {
                        String finalUrl = SiteScraper.decodeUrl(decoded);
                        return new x2.e_2(finalUrl, null);
                    }
                }
            }

            // No pattern gave a usable URL. The result is the same (null, null) that an exception
            // produces.
            return new x2.e_2(null, null);
        } catch (Exception ex) {
            ex.printStackTrace();
            return new x2.e_2(null, null);
        }
    }

    public final String $path;
}
