/*
 * Serves every HTTP answer from one HttpServer whose single handler routes on the path, dropping
 * query and fragment and collapsing repeated slashes. Pages, JSON and files are built per request
 * from site-data.json and sample.mp4, read once at start. Absolute links use the request's Host
 * header. The advertised version lives in static volatile fields, so setVersion changes
 * version.json and the served APK for every running instance at once.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.time.LocalDate;
import java.util.*;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Local stand-in for every server the TV app talks to, on one port of 127.0.0.1:
 * <ul>
 * <li>the VOD site: home page (hot list, also the reachability check), category pages and the
 *     popular list with real paging, search, detail pages with the episode playlist, play pages
 *     carrying {@code var player_aaaa = {...}}, and the backup info page naming the current address;</li>
 * <li>the TMDB API under /3 (search movie/tv, movie, tv, tv season) and its image host /t/p/...;</li>
 * <li>the update server: version.json and the APK it names;</li>
 * <li>the video CDN: mp4 (with Range), srt subtitles and an embedded player page.</li>
 * </ul>
 * Every answer is computed from the data file (site-data.json) and the request.
 * Run: {@code java stubs/SiteStub.java PORT [DATAFILE]}; in a test: {@code SiteStub.start(0)}.
 * The advertised app version comes from -Dstub.versionCode / -Dstub.versionName /
 * -Dstub.forceUpdate / -Dstub.updateMessage (defaults 1, "1.0.0", false) or {@link #setVersion}.
 */
public final class SiteStub {
    static final Map<Integer, String> CATEGORIES = new TreeMap<>(Map.of(1, "영화", 2, "드라마", 3, "예능", 4, "애니", 100, "인기영상"));
    static final Map<String, String> LANGUAGES = Map.of("ko", "한국어", "en", "영어", "ja", "일본어", "zh", "중국어");

    static volatile int versionCode = Integer.getInteger("stub.versionCode", 1);
    static volatile String versionName = System.getProperty("stub.versionName", "1.0.0");
    static volatile boolean forceUpdate = Boolean.getBoolean("stub.forceUpdate");
    static volatile String updateMessage = System.getProperty("stub.updateMessage", "새로운 버전이 있습니다.");

    final int perPage;
    final List<Map<String, Object>> titles;
    final Map<Integer, Map<String, Object>> tmdb = new LinkedHashMap<>();
    final Map<String, Object> genreIds;
    final Set<String> tokens = new HashSet<>(); // the long CDN file names of "token" titles
    final byte[] video;

    @SuppressWarnings("unchecked")
    SiteStub(Path dataFile) throws IOException {
        Map<String, Object> data = (Map<String, Object>) Json.parse(Files.readString(dataFile));
        perPage = num(data.get("perPage"));
        titles = (List<Map<String, Object>>) data.get("titles");
        genreIds = (Map<String, Object>) data.get("genreIds");
        for (Object o : (List<Object>) data.get("tmdb")) tmdb.put(num(((Map<String, Object>) o).get("id")), (Map<String, Object>) o);
        for (Map<String, Object> t : titles)
            if ("token".equals(t.get("video"))) for (int n = 1; n <= episodeCount(t); n++) tokens.add(token(num(t.get("id")), n));
        video = Files.readAllBytes(dataFile.resolveSibling("sample.mp4"));
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 18080;
        HttpServer server = start(port, args.length > 1 ? Path.of(args[1]) : defaultDataFile());
        System.out.println("SiteStub on " + baseUrl(server) + " (version.json advertises " + versionCode + " / " + versionName + ")");
    }

    static Path defaultDataFile() { return Path.of(System.getProperty("stub.data", "stubs/site-data.json")); }

    /** Starts the stand-in on 127.0.0.1:port (0 = any free port) with the default data file. */
    public static HttpServer start(int port) throws IOException { return start(port, defaultDataFile()); }

    public static HttpServer start(int port, Path dataFile) throws IOException {
        SiteStub stub = new SiteStub(dataFile);
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", stub::handle);
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "site-stub");
            t.setDaemon(true);
            return t;
        }));
        server.start();
        return server;
    }

    /** "http://127.0.0.1:PORT" of a started server. */
    public static String baseUrl(HttpServer server) { return "http://127.0.0.1:" + server.getAddress().getPort(); }

    /** Sets what version.json advertises, for every running stand-in. */
    public static void setVersion(int code, String name, boolean force) {
        versionCode = code;
        versionName = name;
        forceUpdate = force;
    }

    // ---- routing ----

    static final Pattern LIST = Pattern.compile("/index\\.php/vod/(show|show2/by/hits)/id/(\\d+)(?:/page/(\\d+))?\\.html");
    static final Pattern DETAIL = Pattern.compile("(?:/index\\.php)?/vod/detail/id/(\\d+)\\.html");
    static final Pattern PLAY = Pattern.compile("(?:/index\\.php)?/vod/play/id/(\\d+)/sid/(\\d+)/nid/(\\d+)\\.html");
    static final Pattern CDN = Pattern.compile("/cdn/(\\d+)/(\\d+)\\.(mp4|srt)");
    static final Pattern TOKEN_CDN = Pattern.compile("/vod\\.b-cdn\\.net/([A-Za-z0-9_-]+)\\.mp4");
    static final Pattern EMBED = Pattern.compile("/embed/(\\d+)/(\\d+)\\.html");
    static final Pattern TMDB_SEARCH = Pattern.compile("/3/search/(movie|tv)");
    static final Pattern TMDB_ITEM = Pattern.compile("/3/(movie|tv)/(\\d+)(?:/season/(\\d+))?");
    static final Pattern IMAGE = Pattern.compile("/(?:t/p/[^/]+|upload/vod)/([^/]+)\\.(?:png|jpg)");
    static final Pattern APK = Pattern.compile("/app/releases/download/v([^/]+)/app-release\\.apk|/app-release\\.apk");

    void handle(HttpExchange ex) throws IOException {
        try {
            String method = ex.getRequestMethod();
            if (!method.equals("GET") && !method.equals("HEAD")) { send(ex, 405, "text/plain", "method not allowed".getBytes()); return; }
            // From the raw target, so "//index.php/..." (a base URL ending in "/") is not read as a host.
            String path = ex.getRequestURI().toString().replaceFirst("[?#].*", "").replaceAll("/{2,}", "/");
            Map<String, String> q = query(ex);
            String base = base(ex);
            Matcher m;
            if (path.equals("/") || path.equals("/index.php")) html(ex, 200, home());
            else if ((m = LIST.matcher(path)).matches()) listPage(ex, num(m.group(2)), m.group(3) == null ? 1 : num(m.group(3)), m.group(1).startsWith("show2"));
            else if (path.equals("/index.php/vod/search.html")) html(ex, 200, search(q.getOrDefault("wd", "")));
            else if ((m = DETAIL.matcher(path)).matches()) detail(ex, num(m.group(1)));
            else if ((m = PLAY.matcher(path)).matches()) play(ex, base, num(m.group(1)), num(m.group(3)));
            else if (path.equals("/backup-info.html")) html(ex, 200, backupInfo(base));
            else if ((m = CDN.matcher(path)).matches()) cdn(ex, num(m.group(1)), num(m.group(2)), m.group(3));
            else if ((m = TOKEN_CDN.matcher(path)).matches() && tokens.contains(m.group(1))) sendBytes(ex, "video/mp4", video);
            else if ((m = EMBED.matcher(path)).matches() && episodeExists(num(m.group(1)), num(m.group(2))))
                html(ex, 200, page("플레이어", "<video controls autoplay style=\"width:100%\" src=\"/cdn/" + m.group(1) + "/" + m.group(2) + ".mp4\"></video>"));
            else if ((m = TMDB_SEARCH.matcher(path)).matches()) json(ex, 200, tmdbSearch(m.group(1), q));
            else if ((m = TMDB_ITEM.matcher(path)).matches()) tmdbItem(ex, m.group(1), num(m.group(2)), m.group(3), q);
            else if ((m = IMAGE.matcher(path)).matches()) sendBytes(ex, "image/png", png(m.group(1)));
            else if (path.equals("/version.json") || path.equals("/app/raw/main/version.json")) json(ex, 200, versionJson(base));
            else if ((m = APK.matcher(path)).matches() && (m.group(1) == null || m.group(1).equals(versionName)))
                sendBytes(ex, "application/vnd.android.package-archive", apk());
            else notFound(ex);
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    // ---- the VOD site ----

    String home() {
        List<Map<String, Object>> hot = titles.stream().filter(t -> Boolean.TRUE.equals(t.get("hot"))).toList();
        return page("홈", "<div class=\"movie-list\"><h2>오늘의 핫업데이트</h2>" + listBody(hot) + "</div>");
    }

    /** Category 100 (인기영상) holds every title by hits; the others hold theirs in data order, or by hits for show2. */
    void listPage(HttpExchange ex, int cat, int page, boolean byHits) throws IOException {
        if (!CATEGORIES.containsKey(cat) || page < 1) { notFound(ex); return; }
        List<Map<String, Object>> all = titles.stream().filter(t -> cat == 100 || num(t.get("cat")) == cat)
                .sorted(Comparator.comparingInt(t -> byHits || cat == 100 ? -num(t.get("hits")) : 0)).toList();
        int pages = Math.max(1, (all.size() + perPage - 1) / perPage);
        List<Map<String, Object>> items = all.subList(Math.min(all.size(), (page - 1) * perPage), Math.min(all.size(), page * perPage));
        StringBuilder nav = new StringBuilder("<div class=\"pagination\">");
        String prefix = cat == 100 ? "/index.php/vod/show2/by/hits/id/100/page/" : "/index.php/vod/show/id/" + cat + "/page/";
        for (int p = 1; p <= pages; p++) nav.append("<a href=\"").append(prefix).append(p).append(".html\"").append(p == page ? " class=\"active\"" : "").append(">").append(p).append("</a>");
        html(ex, 200, page(CATEGORIES.get(cat) + " - " + page + "페이지", "<div id=\"listId11\" class=\"movie-list\"><h2>" + CATEGORIES.get(cat) + "</h2>"
                + listBody(items) + "</div>" + nav + "</div>"));
    }

    String search(String wd) {
        String needle = compact(wd);
        List<Map<String, Object>> hits = needle.isEmpty() ? List.of()
                : titles.stream().filter(t -> compact(str(t.get("title"))).contains(needle)).toList();
        String body = hits.isEmpty() ? "<p class=\"search-empty\">검색 결과가 없습니다.</p>" : listBody(hits);
        return page("검색: " + wd, "<div class=\"search-box\"><h2>'" + esc(wd) + "' 검색 결과 " + hits.size() + "건</h2>" + body + "</div>");
    }

    String listBody(List<Map<String, Object>> items) {
        StringBuilder b = new StringBuilder("<div class=\"movie-list-body\">");
        for (Map<String, Object> t : items) {
            int id = num(t.get("id"));
            String title = esc(str(t.get("title")));
            b.append("<div class=\"movie-list-item\"><a href=\"/vod/detail/id/").append(id).append(".html\" title=\"").append(title).append("\">")
                    .append("<div class=\"movie-post-lazyload\" data-original=\"/upload/vod/").append(id).append(".png\"></div>")
                    .append("<div class=\"movie-title\">").append(title).append("</div></a></div>");
        }
        return b.append("</div>").toString();
    }

    void detail(HttpExchange ex, int id) throws IOException {
        Map<String, Object> t = title(id);
        if (t == null) { notFound(ex); return; }
        Map<String, Object> r = tmdb.get(num(t.get("tmdb")));
        Map<String, Object> season = season(t);
        String date = season != null ? str(season.get("air_date")) : str(r.get("date"));
        StringBuilder tags = new StringBuilder();
        for (Object g : list(r.get("genres"))) tags.append("<a href=\"/index.php/vod/show/id/").append(num(t.get("cat"))).append("/page/1.html\">").append(esc(str(g))).append("</a> ");
        tags.append("<a href=\"#\">").append(date, 0, 4).append("</a> <a href=\"#\">").append(LANGUAGES.getOrDefault(str(r.get("original_language")), "")).append("</a>");
        StringBuilder stars = new StringBuilder();
        for (Object c : list(r.get("cast"))) stars.append("<a href=\"#\">").append(esc(str(list(c).get(0)))).append("</a> ");
        StringBuilder playlist = new StringBuilder();
        boolean series = season != null;
        for (int n = 1; n <= episodeCount(t); n++)
            playlist.append("<a class=\"btn\" href=\"/vod/play/id/").append(id).append("/sid/1/nid/").append(n).append(".html\">").append(series ? n + "화" : "본편").append("</a>");
        String overview = esc(str(r.get("overview")));
        html(ex, 200, page(str(t.get("title")), "<meta name=\"description\" content=\"" + overview + "\">",
                "<div class=\"title-block detail\"><div class=\"movie-post-lazyload\" data-original=\"/upload/vod/" + id + ".png\"></div>"
                + "<h1 class=\"title\">" + esc(str(t.get("title"))) + "</h1><div class=\"scroll-content\">" + tags + "</div>"
                + "<div class=\"starLink\">" + stars + "</div></div>"
                + ("plot".equals(t.get("summary")) ? "<div class=\"plot\">" + overview + "</div>"
                        : "<div class=\"summary detailsTxt\"><h2 id=\"sum_tag\">" + overview + "</h2></div>")
                + "<div class=\"content_playlist\">" + playlist + "</div>"));
    }

    void play(HttpExchange ex, String base, int id, int nid) throws IOException {
        if (!episodeExists(id, nid)) { notFound(ex); return; }
        Map<String, Object> t = title(id);
        String kind = String.valueOf(t.getOrDefault("video", "mp4"));
        Map<String, Object> player = obj("flag", "play", "encrypt", 0, "trysee", 0, "points", 0,
                "link", "/vod/play/id/" + id + "/sid/1/nid/" + nid + ".html",
                "link_next", nid < episodeCount(t) ? "/vod/play/id/" + id + "/sid/1/nid/" + (nid + 1) + ".html" : "",
                "link_pre", nid > 1 ? "/vod/play/id/" + id + "/sid/1/nid/" + (nid - 1) + ".html" : "",
                "url", switch (kind) {
                    case "token" -> base + "/vod.b-cdn.net/" + token(id, nid) + ".mp4";
                    case "embed" -> base + "/embed/" + id + "/" + nid + ".html";
                    default -> base + "/cdn/" + id + "/" + nid + ".mp4";
                },
                "from", kind.equals("embed") ? "iframe" : "mp4", "id", String.valueOf(id), "sid", 1, "nid", nid);
        if (kind.equals("srt")) player.put("subtitle", base + "/cdn/" + id + "/" + nid + ".srt");
        html(ex, 200, page(str(t.get("title")) + " " + nid, "<div class=\"player-box\"><div id=\"player\"></div>"
                + "<script type=\"text/javascript\">var player_aaaa=" + Json.write(player) + "</script></div>"));
    }

    String backupInfo(String base) {
        return page("주소 안내", "<div class=\"notice\"><p>현재 접속 주소는 아래 버튼으로 안내합니다.</p>"
                + "<a class=\"theme-btn btn-style-two\" href=\"" + base + "\">바로가기</a></div>");
    }

    static String page(String title, String body) { return page(title, "", body); }

    static String page(String title, String head, String body) {
        StringBuilder nav = new StringBuilder("<nav class=\"top-nav\"><a href=\"/\">홈</a>");
        CATEGORIES.forEach((id, name) -> nav.append("<a href=\"")
                .append(id == 100 ? "/index.php/vod/show2/by/hits/id/100/page/1.html" : "/index.php/vod/show/id/" + id + "/page/1.html")
                .append("\">").append(name).append("</a>"));
        return "<!DOCTYPE html>\n<html lang=\"ko\"><head><meta charset=\"utf-8\"><title>" + esc(title) + "</title>" + head + "</head><body>"
                + nav + "</nav><div class=\"main-content\">" + body + "</div></body></html>\n";
    }

    // ---- the video CDN ----

    void cdn(HttpExchange ex, int id, int nid, String ext) throws IOException {
        Map<String, Object> t = title(id);
        if (!episodeExists(id, nid) || ext.equals("srt") && !"srt".equals(t.get("video"))) {
            notFound(ex);
        } else if (ext.equals("mp4")) {
            sendBytes(ex, "video/mp4", video);
        } else {
            String srt = "1\n00:00:01,000 --> 00:00:04,000\n" + str(t.get("title")) + " - " + nid + "\n\n"
                    + "2\n00:00:05,000 --> 00:00:09,500\n자막이 잘 보이나요?\n\n";
            sendBytes(ex, "application/x-subrip; charset=utf-8", srt.getBytes(StandardCharsets.UTF_8));
        }
    }

    static String token(int id, int nid) {
        try { // 64 hex characters
            return HexFormat.of().formatHex(MessageDigest.getInstance("SHA-256").digest(("vod-" + id + "-" + nid).getBytes(StandardCharsets.UTF_8)));
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    // ---- TMDB ----

    Map<String, Object> tmdbSearch(String type, Map<String, String> q) {
        // The language parameter that TMDB uses to localize titles and overviews is ignored here,
        // as in tmdbItem, so text always comes from the data file as stored.
        String[] words = q.getOrDefault("query", "").toLowerCase(Locale.ROOT).trim().split("\\s+");
        String year = q.get(type.equals("movie") ? "primary_release_year" : "first_air_date_year");
        List<Object> results = new ArrayList<>();
        for (Map<String, Object> r : tmdb.values()) {
            String hay = (str(r.get("title")) + " " + str(r.get("original_title"))).toLowerCase(Locale.ROOT);
            boolean match = r.get("type").equals(type) && !words[0].isEmpty() && Arrays.stream(words).allMatch(hay::contains)
                    && (year == null || year.isEmpty() || str(r.get("date")).startsWith(year));
            if (match) results.add(summary(r, type));
        }
        int page = Math.max(1, num(q.getOrDefault("page", "1"))), size = 20;
        List<Object> slice = results.subList(Math.min(results.size(), (page - 1) * size), Math.min(results.size(), page * size));
        return obj("page", page, "results", slice, "total_pages", Math.max(1, (results.size() + size - 1) / size), "total_results", results.size());
    }

    Map<String, Object> summary(Map<String, Object> r, String type) {
        boolean movie = type.equals("movie");
        // adult is fixed at false, where TMDB reports each title's own flag.
        return obj("id", num(r.get("id")), movie ? "title" : "name", r.get("title"), movie ? "original_title" : "original_name", r.get("original_title"),
                "overview", r.get("overview"), "poster_path", r.get("poster_path"), "backdrop_path", r.get("backdrop_path"),
                movie ? "release_date" : "first_air_date", r.get("date"), "vote_average", r.get("vote_average"),
                "original_language", r.get("original_language"), "origin_country", r.get("origin_country"), "adult", false,
                "genre_ids", list(r.get("genres")).stream().map(g -> num(genreIds.get(str(g)))).toList());
    }

    void tmdbItem(HttpExchange ex, String type, int id, String seasonNo, Map<String, String> q) throws IOException {
        Map<String, Object> r = tmdb.get(id);
        if (r == null || !r.get("type").equals(type) || seasonNo != null && (type.equals("movie") || num(seasonNo) < 1 || num(seasonNo) > list(r.get("seasons")).size())) {
            json(ex, 404, obj("success", false, "status_code", 34, "status_message", "The resource you requested could not be found."));
            return;
        }
        if (seasonNo != null) { json(ex, 200, seasonJson(r, num(seasonNo))); return; }
        Map<String, Object> out = summary(r, type);
        out.remove("genre_ids");
        out.put("genres", list(r.get("genres")).stream().map(g -> obj("id", num(genreIds.get(str(g))), "name", g)).toList());
        List<Object> cast = list(r.get("cast"));
        if (type.equals("tv")) {
            List<Object> seasons = new ArrayList<>();
            int episodes = 0;
            for (int s = 1; s <= list(r.get("seasons")).size(); s++) {
                Map<String, Object> season = seasonJson(r, s);
                int count = list(season.get("episodes")).size();
                episodes += count;
                seasons.add(obj("id", id * 100 + s, "season_number", s, "name", season.get("name"), "episode_count", count,
                        "air_date", season.get("air_date"), "poster_path", season.get("poster_path"), "overview", season.get("overview")));
            }
            out.put("number_of_seasons", seasons.size());
            out.put("number_of_episodes", episodes);
            out.put("seasons", seasons);
        }
        Set<String> append = new HashSet<>(Arrays.asList(q.getOrDefault("append_to_response", "").split(",")));
        // crew is always an empty list here, while TMDB's credits also list crew members such as
        // directors and writers.
        if (append.contains("credits")) out.put("credits", obj("cast", castJson(id, cast, false), "crew", List.of()));
        if (append.contains("aggregate_credits")) out.put("aggregate_credits", obj("cast", castJson(id, cast, true), "crew", List.of()));
        if (append.contains("images"))
            out.put("images", obj("posters", List.of(obj("file_path", r.get("poster_path"))), "backdrops", List.of(obj("file_path", r.get("backdrop_path")))));
        // Always an empty list, where TMDB returns the item's trailers, teasers and clips.
        if (append.contains("videos")) out.put("videos", obj("results", List.of()));
        if (append.contains("watch/providers")) {
            List<Object> flat = new ArrayList<>();
            // Provider ids and logo paths come from the name's hash code, so they do not match
            // TMDB's own provider ids and logos.
            for (Object p : list(r.get("providers"))) flat.add(obj("provider_id", Math.abs(str(p).hashCode() % 1000), "provider_name", p, "logo_path", "/logo" + Math.abs(str(p).hashCode() % 1000) + ".png"));
            Map<String, Object> kr = obj("link", "https://www.themoviedb.org/" + type + "/" + id + "/watch?locale=KR", "flatrate", flat);
            // Real TMDB nests regions under "results"; the app reads the region key directly, so both are given.
            out.put("watch/providers", flat.isEmpty() ? obj("results", obj()) : obj("results", obj("KR", kr), "KR", kr));
        }
        json(ex, 200, out);
    }

    static List<Object> castJson(int id, List<Object> cast, boolean aggregate) {
        List<Object> out = new ArrayList<>();
        for (int i = 0; i < cast.size(); i++) {
            List<Object> c = list(cast.get(i));
            Map<String, Object> m = obj("id", id * 100 + i, "name", c.get(0), "profile_path", "/profile_" + id + "_" + i + ".png", "order", i);
            // episode_count is fixed at 1, where TMDB's aggregate credits count the episodes each
            // actor appears in.
            if (aggregate) m.put("roles", List.of(obj("character", c.get(1), "episode_count", 1)));
            else m.put("character", c.get(1));
            out.add(m);
        }
        return out;
    }

    @SuppressWarnings("unchecked")
    Map<String, Object> seasonJson(Map<String, Object> r, int s) {
        Map<String, Object> season = (Map<String, Object>) list(r.get("seasons")).get(s - 1);
        int tvId = num(r.get("id"));
        LocalDate first = LocalDate.parse(str(season.get("air_date")));
        List<Object> eps = new ArrayList<>();
        List<Object> data = list(season.get("episodes"));
        for (int e = 1; e <= data.size(); e++) {
            List<Object> ep = list(data.get(e - 1));
            // Every episode gets vote_average 7.0 and an air date one week after the one before,
            // counted from the season's air_date, where TMDB reports each episode's own rating and
            // date.
            eps.add(obj("id", tvId * 1000 + s * 100 + e, "episode_number", e, "season_number", s, "name", ep.get(0), "overview", ep.get(1),
                    "still_path", "/still_" + tvId + "_" + s + "_" + e + ".png", "air_date", first.plusWeeks(e - 1).toString(), "vote_average", 7.0));
        }
        // The overview and poster_path are the show's, while TMDB gives each season its own.
        return obj("id", tvId * 100 + s, "season_number", s, "name", season.get("name"), "air_date", season.get("air_date"),
                "overview", r.get("overview"), "poster_path", r.get("poster_path"), "episodes", eps);
    }

    // ---- the update server ----

    static Map<String, Object> versionJson(String base) {
        String name = versionName;
        return obj("versionCode", versionCode, "versionName", name, "apkUrl", base + "/app/releases/download/v" + name + "/app-release.apk",
                "updateMessage", updateMessage, "forceUpdate", forceUpdate);
    }

    static byte[] apk() throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(out)) {
            zip.putNextEntry(new ZipEntry("stub-version.txt"));
            zip.write(("versionCode=" + versionCode + "\nversionName=" + versionName + "\n").getBytes(StandardCharsets.UTF_8));
            zip.closeEntry();
        }
        return out.toByteArray();
    }

    // ---- data helpers ----

    Map<String, Object> title(int id) { return titles.stream().filter(t -> num(t.get("id")) == id).findFirst().orElse(null); }

    @SuppressWarnings("unchecked")
    Map<String, Object> season(Map<String, Object> t) {
        Map<String, Object> r = tmdb.get(num(t.get("tmdb")));
        if (!"tv".equals(r.get("type"))) return null;
        return (Map<String, Object>) list(r.get("seasons")).get(num(t.getOrDefault("season", 1)) - 1);
    }

    int episodeCount(Map<String, Object> t) {
        Map<String, Object> season = season(t);
        return season == null ? 1 : list(season.get("episodes")).size();
    }

    boolean episodeExists(int id, int nid) {
        Map<String, Object> t = title(id);
        return t != null && nid >= 1 && nid <= episodeCount(t);
    }

    static int num(Object o) { return o instanceof Number n ? n.intValue() : Integer.parseInt(String.valueOf(o).trim()); }

    static String str(Object o) { return o == null ? "" : String.valueOf(o); }

    @SuppressWarnings("unchecked")
    static List<Object> list(Object o) { return o == null ? List.of() : (List<Object>) o; }

    static Map<String, Object> obj(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    static String compact(String s) { return s.toLowerCase(Locale.ROOT).replaceAll("\\s+", ""); }

    static String esc(String s) { return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;"); }

    // ---- HTTP helpers ----

    static String base(HttpExchange ex) {
        String host = ex.getRequestHeaders().getFirst("Host");
        return "http://" + (host == null || host.isBlank() ? "127.0.0.1:" + ex.getLocalAddress().getPort() : host);
    }

    static Map<String, String> query(HttpExchange ex) {
        Map<String, String> q = new HashMap<>();
        String raw = ex.getRequestURI().getRawQuery();
        if (raw == null) return q;
        for (String part : raw.split("&")) {
            int eq = part.indexOf('=');
            String k = eq < 0 ? part : part.substring(0, eq), v = eq < 0 ? "" : part.substring(eq + 1);
            try {
                q.putIfAbsent(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
            } catch (IllegalArgumentException e) {
                q.putIfAbsent(k, v);
            }
        }
        return q;
    }

    static void notFound(HttpExchange ex) throws IOException { html(ex, 404, page("404", "<p>페이지를 찾을 수 없습니다.</p>")); }

    static void html(HttpExchange ex, int code, String html) throws IOException {
        send(ex, code, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
    }

    static void json(HttpExchange ex, int code, Object value) throws IOException {
        send(ex, code, "application/json; charset=utf-8", Json.write(value).getBytes(StandardCharsets.UTF_8));
    }

    /** Sends a file, honouring a single "Range: bytes=a-b" (206 / 416). */
    static void sendBytes(HttpExchange ex, String type, byte[] data) throws IOException {
        ex.getResponseHeaders().set("Accept-Ranges", "bytes");
        String range = ex.getRequestHeaders().getFirst("Range");
        Matcher m = range == null ? null : Pattern.compile("bytes=(\\d*)-(\\d*)").matcher(range.trim());
        // A list of ranges such as bytes=0-1,4-5 fails the pattern and gets the whole file with
        // 200, where a server that honours multiple ranges answers 206 with multipart/byteranges.
        if (m == null || !m.matches() || m.group(1).isEmpty() && m.group(2).isEmpty()) { send(ex, 200, type, data); return; }
        long n = data.length;
        long start = m.group(1).isEmpty() ? Math.max(0, n - Long.parseLong(m.group(2))) : Long.parseLong(m.group(1));
        long end = m.group(1).isEmpty() || m.group(2).isEmpty() ? n - 1 : Math.min(n - 1, Long.parseLong(m.group(2)));
        if (start >= n || start > end) {
            ex.getResponseHeaders().set("Content-Range", "bytes */" + n);
            send(ex, 416, type, new byte[0]);
            return;
        }
        ex.getResponseHeaders().set("Content-Range", "bytes " + start + "-" + end + "/" + n);
        send(ex, 206, type, Arrays.copyOfRange(data, (int) start, (int) end + 1));
    }

    /** HEAD gets the same status and headers as GET, without the body. */
    static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        if (ex.getRequestMethod().equals("HEAD")) {
            ex.getResponseHeaders().set("Content-Length", String.valueOf(body.length));
            ex.sendResponseHeaders(code, -1);
        } else {
            ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
            ex.getResponseBody().write(body);
        }
        ex.close();
    }

    /** A small solid PNG whose colour follows the file name. */
    static byte[] png(String name) throws IOException {
        int w = 40, h = 60, rgb = name.hashCode() & 0xFFFFFF;
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        for (int y = 0; y < h; y++) {
            raw.write(0);
            for (int x = 0; x < w; x++) raw.write(new byte[]{(byte) (rgb >> 16), (byte) (rgb >> 8), (byte) rgb});
        }
        ByteArrayOutputStream idat = new ByteArrayOutputStream();
        try (DeflaterOutputStream z = new DeflaterOutputStream(idat)) {
            raw.writeTo(z);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        chunk(out, "IHDR", ByteBuffer.allocate(13).putInt(w).putInt(h).put(new byte[]{8, 2, 0, 0, 0}).array());
        chunk(out, "IDAT", idat.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    static void chunk(ByteArrayOutputStream out, String type, byte[] data) {
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        out.writeBytes(ByteBuffer.allocate(4).putInt(data.length).array());
        out.writeBytes(t);
        out.writeBytes(data);
        out.writeBytes(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
    }

    /** Minimal JSON reader (objects, arrays, strings, numbers as Double, booleans, null) and writer. */
    static final class Json {
        final String s;
        int i;

        Json(String s) { this.s = s; }

        static Object parse(String s) {
            Json j = new Json(s);
            Object v = j.value();
            if (j.skip() != s.length()) throw j.error();
            return v;
        }

        Object value() {
            char c = s.charAt(skip());
            if (c == '{' || c == '[') {
                i++;
                Map<String, Object> m = new LinkedHashMap<>();
                List<Object> l = new ArrayList<>();
                char close = c == '{' ? '}' : ']';
                if (s.charAt(skip()) == close) { i++; return c == '{' ? m : l; }
                while (true) {
                    if (c == '[') l.add(value());
                    else {
                        skip();
                        String k = string();
                        if (s.charAt(skip()) != ':') throw error();
                        i++;
                        m.put(k, value());
                    }
                    char d = s.charAt(skip());
                    i++;
                    if (d == close) return c == '{' ? m : l;
                    if (d != ',') throw error();
                }
            }
            if (c == '"') return string();
            for (String word : new String[]{"true", "false", "null"})
                if (s.startsWith(word, i)) { i += word.length(); return word.equals("null") ? null : Boolean.valueOf(word); }
            int start = i;
            while (i < s.length() && "+-.eE0123456789".indexOf(s.charAt(i)) >= 0) i++;
            if (start == i) throw error();
            return Double.parseDouble(s.substring(start, i));
        }

        String string() {
            if (s.charAt(i++) != '"') throw error();
            StringBuilder b = new StringBuilder();
            for (char c; (c = s.charAt(i++)) != '"'; ) {
                if (c != '\\') { b.append(c); continue; }
                char e = s.charAt(i++);
                if (e == 'u') { b.append((char) Integer.parseInt(s.substring(i, i + 4), 16)); i += 4; }
                else b.append(switch (e) { case 'n' -> '\n'; case 't' -> '\t'; case 'r' -> '\r'; case 'b' -> '\b'; case 'f' -> '\f'; default -> e; });
            }
            return b.toString();
        }

        int skip() {
            while (i < s.length() && Character.isWhitespace(s.charAt(i))) i++;
            return i;
        }

        IllegalArgumentException error() { return new IllegalArgumentException("bad JSON at offset " + i); }

        static String write(Object v) {
            StringBuilder b = new StringBuilder();
            write(b, v);
            return b.toString();
        }

        static void write(StringBuilder b, Object v) {
            if (v == null || v instanceof Number || v instanceof Boolean) b.append(v);
            else if (v instanceof Map<?, ?> m) {
                StringJoiner j = new StringJoiner(",", "{", "}");
                m.forEach((k, x) -> j.add(write(String.valueOf(k)) + ":" + write(x)));
                b.append(j);
            } else if (v instanceof Collection<?> l) {
                StringJoiner j = new StringJoiner(",", "[", "]");
                l.forEach(x -> j.add(write(x)));
                b.append(j);
            } else {
                b.append('"');
                for (char c : v.toString().toCharArray()) {
                    if (c == '"' || c == '\\') b.append('\\').append(c);
                    else if (c < 0x20 || c == '<') b.append(String.format("\\u%04x", (int) c));
                    else b.append(c);
                }
                b.append('"');
            }
        }
    }
}
