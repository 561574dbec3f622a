/*
 * Splits a free-text board post title into structured parts and returns them together in a
 * BoardTitleInfo: an ISO date, a year, an episode number, upper-cased quality and source tags, a
 * season number and a cleaned title. The static method parse works on a running string called
 * remaining. Each stage searches that string and, when it finds a value, cuts the matched text out
 * before the next stage runs, so earlier stages win over later ones. The stages run as date, year,
 * episode, tags, season and then title cleanup. A final check against a fixed set of titles marks
 * the result as ignored and drops its season.
 */
package app.core;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;


public abstract class TitleParser {

    /**
     * Matches EP, EP. or EPISODE in any case followed by 1 to 4 digits, so 'ep.12' gives 12.
     */
    public static final kotlin.text.Regex episodeMarkerPattern = new kotlin.text.Regex("(?i)(?:EP(?:ISODE)?\\.?\\s*)(\\d{1,4})");

    /**
     * Two numbers joined by -, : or ~ before a Korean episode unit, so '3~4화' matches with groups
     * 3 and 4.
     */
    public static final kotlin.text.Regex episodeRangePattern = new kotlin.text.Regex("(\\d{1,3})\\s*[-:~]\\s*(\\d{1,3})\\s*(회|화|부|편)");

    public static final kotlin.text.Regex episodeUnitPattern = new kotlin.text.Regex("(\\d{1,4})\\s*(회|화|부|편)\\b");

    public static final kotlin.text.Regex noiseTagPattern;

    /**
     * Six digits read as YY MM DD. The lookarounds stop it from matching inside a longer number:
     * '20240315' yields no match.
     */
    public static final kotlin.text.Regex compactDatePattern = new kotlin.text.Regex("(?<!\\d)(\\d{2})(\\d{2})(\\d{2})(?!\\d)");

    public static final kotlin.text.Regex isoDatePattern = new kotlin.text.Regex("(\\d{4})-(\\d{2})-(\\d{2})");

    public static final kotlin.text.Regex dottedDatePattern = new kotlin.text.Regex("(\\d{4})\\.(\\d{2})\\.(\\d{2})");

    /**
     * Two-digit year form; parse chooses the century.
     */
    public static final kotlin.text.Regex slashDatePattern = new kotlin.text.Regex("(\\d{2})/(\\d{2})/(\\d{2})");

    /**
     * Tried in list order. The first pattern whose match parses as an int sets the season, so
     * 'Season 2' and '2시즌' both give 2.
     */
    public static final List<String> seasonPatterns = kotlin.collections.CollectionsKt.listOf(new String[]{"(?i)(?:시즌|SEASON|S)\\s*(\\d+)", "(\\d+)\\s*시즌", "(\\d+)\\s*기", "기\\s*(\\d+)"});

    /**
     * Matched after lowercasing and removing spaces. A title counts as ignored when it contains
     * any entry as a substring, not only when it equals one.
     */
    public static final Set<String> ignoredTitles = kotlin.collections.SetsKt.setOf(new String[]{"tv 동물농장", "tv동물농장", "동물농장", "sbs 동물농장", "sbs동물농장", "1박2일", "일박이일", "런닝맨", "무한도전", "국민토크쇼 안녕하세요", "안녕하세요", "라디오스타", "문제적남자", "해피투게더", "유무료열차", "아는 형님", "정글의 법칙", "나 혼자 산다", "냉장고를 부탁해", "라디오스타"});

    public static final Set<String> channelNames = kotlin.collections.SetsKt.setOf(new String[]{"SBS", "MBC", "KBS", "tvN", "JTBC", "ENA", "OCN", "MBN", " ChannelA", "E Channel", "OLIVE", "ONSTYLE"});

    static {
        // Resolution, source, codec, release group, audio, service and subtitle/dubbing tags joined into one pattern
        List<String> noiseTags = kotlin.collections.CollectionsKt.listOf(new String[]{"(?i)\\b(4K|2160p|1080p|720p|480p|360p|SD|HD|FHD|UHD)\\b",
                "(?i)\\b(WEB-?DL|WEBRip|HDRip|Blu-?Ray|BDRip|HDTV|DVDRip|VOD)\\b",
                "(?i)\\b(HEVC|H\\.?265|x265|H\\.?264|x264|AVC)\\b",
                "(?i)\\b(NEXT|PAHE|TORRENTGAL|GHOST|BEAST|MOBILe)\\b",
                "(?i)\\b(NEXT|AAC|AC3|DDP?5\\.1|DD+|DTS|DTS-?HD|Atmos)\\b",
                "(?i)\\b(WEB-DL|NF|AMZN|DSNP|ATVP|HMAX|APTV)\\b",
                "(?i)\\b(자막|더빙|한국어더빙|한국어\\s*더빙|한글더빙|영어더빙|일본어더빙|수어자막|완결자막|한글자막)\\b"});
        // Joining every alternative with | lets a single findAll pass and a single replaceAll pass
        // cover all tag families.
        noiseTagPattern = new kotlin.text.Regex(String.join("|", noiseTags));
    }

    public static BoardTitleInfo parse(String input) {

        // 1. Preliminary Parsing

        String original = kotlin.text.StringsKt.trim(input == null ? "" : input).toString();
        // Null, empty or whitespace-only input returns empty strings, null numbers, an empty tag
        // list and isIgnored false, and no stage runs.
        if (kotlin.text.StringsKt.isBlank(original)) {
            return new BoardTitleInfo("", "", "", null, null, null, null, kotlin.collections.CollectionsKt.emptyList(), false);
        }
        List<String> tags = new ArrayList<>();
        String remaining = original;

        // --- Date(YYYY-MM-DD) Parsing ---
        // 2. Date from YY/MM/DD
        kotlin.Pair dateAndRest = null;
        // Date formats are tried in the order slash, dotted, ISO, compact. Only the first hit is
        // used, and its text is cut out of remaining.
        kotlin.text.MatchResult slashResult = slashDatePattern.find(remaining, 0);
        if (slashResult != null) {
            Integer yearPart = kotlin.text.StringsKt.toIntOrNull(slashResult.getGroupValues().get(1));
            if (yearPart != null) {
                int shortYear = yearPart;
                Integer monthPart = kotlin.text.StringsKt.toIntOrNull(slashResult.getGroupValues().get(2));
                if (monthPart != null) {
                    int month = monthPart;
                    Integer dayPart = kotlin.text.StringsKt.toIntOrNull(slashResult.getGroupValues().get(3));
                    if (dayPart != null) {
                        int day = dayPart;
                        if (1 <= month && month < 13 && 1 <= day && day < 32) {
                            // Years 50 to 99 map to 19xx and 00 to 49 to 20xx, so '24/03/15' gives
                            // 2024-03-15 and '98/12/01' gives 1998-12-01. Only the ranges 1 to 12
                            // and 1 to 31 are checked, and replace removes every occurrence of the
                            // matched text.
                            String isoDate = String.format("%04d-%02d-%02d", Arrays.copyOf(new Object[]{Integer.valueOf(shortYear >= 50 ? shortYear + 1900 : shortYear + 2000), Integer.valueOf(month), Integer.valueOf(day)}, 3));
                            dateAndRest = new kotlin.Pair(isoDate, kotlin.text.StringsKt.replace(remaining, slashResult.getValue(), "", false));
                        }
                    }
                }
            }
        }

        // 3. Date from YYYY.MM.DD
        if (dateAndRest == null) {
            kotlin.text.MatchResult dottedResult = dottedDatePattern.find(remaining, 0);
            if (dottedResult != null) {
                // The dotted and ISO forms copy the digits as written, with no range check on
                // month or day.
                dateAndRest = new kotlin.Pair(dottedResult.getGroupValues().get(1) + "-" + dottedResult.getGroupValues().get(2) + "-" + dottedResult.getGroupValues().get(3), kotlin.text.StringsKt.replace(remaining, dottedResult.getValue(), "", false));
            }
        }

        // 4. Date from YYYY-MM-DD
        if (dateAndRest == null) {
            kotlin.text.MatchResult isoResult = isoDatePattern.find(remaining, 0);
            if (isoResult != null) {
                dateAndRest = new kotlin.Pair(isoResult.getGroupValues().get(1) + "-" + isoResult.getGroupValues().get(2) + "-" + isoResult.getGroupValues().get(3), kotlin.text.StringsKt.replace(remaining, isoResult.getValue(), "", false));
            }
        }

        // 5. Date from compact YYMMDD
        if (dateAndRest == null) {
            kotlin.text.MatchResult compactResult = compactDatePattern.find(remaining, 0);
            if (compactResult != null) {
                Integer yearPart = kotlin.text.StringsKt.toIntOrNull(compactResult.getGroupValues().get(1));
                if (yearPart != null) {
                    int shortYear = yearPart;
                    Integer monthPart = kotlin.text.StringsKt.toIntOrNull(compactResult.getGroupValues().get(2));
                    if (monthPart != null) {
                        int month = monthPart;
                        Integer dayPart = kotlin.text.StringsKt.toIntOrNull(compactResult.getGroupValues().get(3));
                        if (dayPart != null) {
                            int day = dayPart;
                            if (1 <= month && month < 13 && 1 <= day && day < 32) {
                                // Uses the same century rule and range check as the slash form, so
                                // '240315' gives 2024-03-15.
                                Object[] dateParts = {Integer.valueOf(shortYear >= 50 ? shortYear + 1900 : shortYear + 2000), Integer.valueOf(month), Integer.valueOf(day)};
                                String isoDate = String.format("%04d-%02d-%02d", Arrays.copyOf(dateParts, 3));
                                dateAndRest = new kotlin.Pair(isoDate, kotlin.text.StringsKt.replace(remaining, compactResult.getValue(), "", false));
                            }
                        }
                    }
                }
            }
        }

        // 6. No date found
        if (dateAndRest == null) {
            dateAndRest = new kotlin.Pair(null, remaining);
        }

        // --- Year ---

        // 1. from the date found above
        String date = (String) dateAndRest.getFirst();
        Integer year = null;
        if (date != null) {
            // The year is the first four characters of the ISO string, so a found date always
            // decides the year.
            year = kotlin.text.StringsKt.toIntOrNull(date.substring(0, 4));
            remaining = (String) dateAndRest.getSecond();
        }
        if (year == null) {
            // 2. from a bare year in the original input
            Pattern yearPattern = Pattern.compile("\\b(19[89]\\d|20\\d{2})\\b");
            Matcher yearMatcher = yearPattern.matcher(original);
            kotlin.text.MatchResult yearResult = new kotlin.text.Regex(yearMatcher.pattern()).find(original, 0);
            if (yearResult != null) {
                year = kotlin.text.StringsKt.toIntOrNull(yearResult.getValue());
                remaining = kotlin.text.StringsKt.replace(remaining, yearResult.getValue(), "", false);
            }
        }

        // --- Episode Number ---
        // 1. Episode range (1-2회 etc)
        kotlin.Pair episodeAndRest = null;
        kotlin.text.MatchResult rangeResult = episodeRangePattern.find(remaining, 0);
        Integer rangeStart = rangeResult != null ? kotlin.text.StringsKt.toIntOrNull(rangeResult.getGroupValues().get(1)) : null;
        if (rangeStart != null) {
            // A range keeps only its first number as the episode, so '1-2회' gives episode 1, and
            // the whole range text is removed.
            episodeAndRest = new kotlin.Pair(rangeStart, kotlin.text.StringsKt.replace(remaining, rangeResult.getValue(), "", false));
        }

        // 2. Korean episode unit (회, 화, 부, 편)
        if (episodeAndRest == null) {
            kotlin.text.MatchResult unitResult = episodeUnitPattern.find(remaining, 0);
            Integer unitNumber = unitResult != null ? kotlin.text.StringsKt.toIntOrNull(unitResult.getGroupValues().get(1)) : null;
            // A single unit number such as '12화' is tried only when no range matched.
            episodeAndRest = unitNumber != null ? new kotlin.Pair(unitNumber, kotlin.text.StringsKt.replace(remaining, unitResult.getValue(), "", false)) : null;
        }

        // 3. Explicit markers (EP01, EPISODE 5 etc)
        if (episodeAndRest == null) {
            kotlin.text.MatchResult markerResult = episodeMarkerPattern.find(remaining, 0);
            Integer markerNumber = markerResult != null ? kotlin.text.StringsKt.toIntOrNull(markerResult.getGroupValues().get(1)) : null;
            // EP markers are the last resort, so '3화 EP05' yields episode 3.
            episodeAndRest = markerNumber != null ? new kotlin.Pair(markerNumber, kotlin.text.StringsKt.replace(remaining, markerResult.getValue(), "", false)) : null;
        }

        if (episodeAndRest == null) {
            episodeAndRest = new kotlin.Pair(null, remaining);
        }
        Integer episode = null;
        if (episodeAndRest.getFirst() != null) {
            episode = (Integer) episodeAndRest.getFirst();
            remaining = (String) episodeAndRest.getSecond();
        }

        // --- Tags ---
        // 1. Extract Tag
        ArrayList<String> processedTags = new ArrayList<>();
        // Each tag occurrence is collected in upper case, so '1080p' becomes '1080P'.
        Iterator<kotlin.text.MatchResult> tagIterator = noiseTagPattern.findAll(remaining, 0).iterator();
        while (tagIterator.hasNext()) {
            kotlin.text.MatchResult tagResult = tagIterator.next();
            String upperTag = tagResult.getValue().toUpperCase(Locale.ROOT);
            processedTags.add(upperTag);
        }

        // 2. Remove tags from the input string
        Pattern tagPattern = noiseTagPattern.toPattern();
        Matcher tagMatcher = tagPattern.matcher(remaining);
        // Every tag occurrence is stripped in one pass. remaining takes this text only when at least one
        // tag was found.
        String withoutTags = tagMatcher.replaceAll("");

        // 3. Duplication Removal
        Collection<String> uniqueTags = kotlin.collections.CollectionsKt.toList(new LinkedHashSet<>(processedTags));
        if (!uniqueTags.isEmpty()) {
            tags.addAll(uniqueTags);
            remaining = withoutTags;
        }

        // --- Season Number ---
        // 1. Explicit season patterns
        Iterator seasonPatternIterator = seasonPatterns.iterator();
        kotlin.Pair seasonAndRest;
        while (true) {
            if (!seasonPatternIterator.hasNext()) {
                seasonAndRest = new kotlin.Pair(null, remaining);
                break;
            }
            String seasonRegex = (String) seasonPatternIterator.next();
            Pattern seasonPattern = Pattern.compile(seasonRegex);
            Matcher seasonMatcher = seasonPattern.matcher(remaining);
            kotlin.text.MatchResult seasonResult = new kotlin.text.Regex(seasonMatcher.pattern()).find(remaining, 0);
            if (seasonResult == null) {
                continue;
            }
            // When the digits overflow an int, toIntOrNull returns null and the loop goes on to
            // the next pattern instead of stopping.
            Integer seasonNumber = kotlin.text.StringsKt.toIntOrNull(seasonResult.getGroupValues().get(1));
            if (seasonNumber != null) {
                // Removes the matched season text from remaining, so 'Show S2' leaves 'Show '.
                seasonAndRest = new kotlin.Pair(seasonNumber, kotlin.text.StringsKt.replace(remaining, seasonResult.getValue(), "", false));
                break;
            }
        }
        Integer season = null;
        if (seasonAndRest.getFirst() != null) {
            season = (Integer) seasonAndRest.getFirst();
            remaining = (String) seasonAndRest.getSecond();
        }

        // 2. Fallback: trailing bare number (최소 2글자 한글 + 1-30 숫자)
        kotlin.Pair trailingAndRest = null;
        // Finds a Hangul run directly followed by digits at the end. The digits become a season
        // only if they are 1 to 30 and the run has at least two characters, and the match is then
        // replaced by the word alone, so '가나다3' gives 3 and '가나다'.
        Pattern koreanTrailingPattern = Pattern.compile("([가-힣]+)(\\d+)\\s*$");
        Matcher koreanTrailingMatcher = koreanTrailingPattern.matcher(remaining);
        kotlin.text.MatchResult koreanTrailingResult = new kotlin.text.Regex(koreanTrailingMatcher.pattern()).find(remaining, 0);
        if (koreanTrailingResult != null) {
            String word = koreanTrailingResult.getGroupValues().get(1);
            Integer trailingNumber = kotlin.text.StringsKt.toIntOrNull(koreanTrailingResult.getGroupValues().get(2));
            if (trailingNumber != null) {
                int number = trailingNumber;
                if ((1 <= number && number < 31) && word.length() >= 2) {
                    trailingAndRest = new kotlin.Pair(trailingNumber, kotlin.text.StringsKt.replace(remaining, koreanTrailingResult.getValue(), word, false));
                }
            }
        }

        // 3. Fallback: latin words followed by a number (1-30)
        if (trailingAndRest == null) {
            // Finds Latin words, whitespace and a final number, so 'Some Show 4' gives 4 and
            // leaves 'Some Show'. The words are trimmed before the length check.
            Pattern latinTrailingPattern = Pattern.compile("([A-Za-z\\s]+)\\s+(\\d+)\\s*$");
            Matcher latinTrailingMatcher = latinTrailingPattern.matcher(remaining);
            kotlin.text.MatchResult latinTrailingResult = new kotlin.text.Regex(latinTrailingMatcher.pattern()).find(remaining, 0);
            if (latinTrailingResult != null) {
                String words = kotlin.text.StringsKt.trim(latinTrailingResult.getGroupValues().get(1)).toString();
                Integer trailingNumber = kotlin.text.StringsKt.toIntOrNull(latinTrailingResult.getGroupValues().get(2));
                if (trailingNumber != null) {
                    int number = trailingNumber;
                    if ((1 <= number && number < 31) && words.length() >= 2) {
                        trailingAndRest = new kotlin.Pair(trailingNumber, kotlin.text.StringsKt.replace(remaining, latinTrailingResult.getValue(), words, false));
                    }
                }
            }
        }

        if (trailingAndRest == null) {
            trailingAndRest = new kotlin.Pair(null, remaining);
        }
        // The trailing number only fills an empty season. When an explicit season was already
        // found, the fallback result is discarded and remaining is left unchanged.
        if (trailingAndRest.getFirst() != null && season == null) {
            season = (Integer) trailingAndRest.getFirst();
            remaining = (String) trailingAndRest.getSecond();
        }

        // --- Title refine ---
        String trimmedTitle = kotlin.text.StringsKt.trim(remaining).toString();
        String whitespacePattern = "\\s+";
        Pattern spacePattern = Pattern.compile("\\s+");
        Matcher spaceMatcher = spacePattern.matcher(trimmedTitle);
        // Collapses runs of whitespace to one space before the prefix rules, which depend on the
        // exact start of the title.
        String collapsedTitle = spaceMatcher.replaceAll(" ");

        // Separate a leading "tv" or channel name from the title
        Pattern tvPrefixPattern = Pattern.compile("^tv([가-힣A-Za-z])", Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE);
        Matcher tvPrefixMatcher = tvPrefixPattern.matcher(collapsedTitle);
        String separatedTitle = tvPrefixMatcher.replaceAll("tv $1");
        Iterator channelIterator = channelNames.iterator();
        while (channelIterator.hasNext()) {
            String channel = (String) channelIterator.next();
            // Channel names are matched case-sensitively at the start, and a name glued to the
            // title gets a space inserted after it.
            String channelRegex = "^(" + channel + ")([가-힣A-Za-z])";
            Pattern channelPattern = Pattern.compile(channelRegex);
            Matcher channelMatcher = channelPattern.matcher(separatedTitle);
            separatedTitle = channelMatcher.replaceAll("$1 $2");
        }

        // Drop bracketed parts and special characters
        Pattern bracketPattern = Pattern.compile("[\\[({].*?[)}\\]]");
        Matcher bracketMatcher = bracketPattern.matcher(separatedTitle);
        String withoutBrackets = bracketMatcher.replaceAll("");
        // Keeps letters, digits, whitespace and the characters . , ! ? ' - and removes everything
        // else.
        Pattern symbolPattern = Pattern.compile("[^\\p{L}\\p{N}\\s\\.,!?'-]");
        Matcher symbolMatcher = symbolPattern.matcher(withoutBrackets);
        String withoutSymbols = symbolMatcher.replaceAll("");
        String titleRaw = kotlin.text.StringsKt.trim(withoutSymbols).toString();
        Pattern titleSpacePattern = Pattern.compile(whitespacePattern);
        Matcher titleSpaceMatcher = titleSpacePattern.matcher(titleRaw);
        // Whitespace is collapsed again because removing brackets and symbols can leave double
        // spaces.
        String title = titleSpaceMatcher.replaceAll(" ");

        // Drop trailing markers such as 완결, 새창, 다시보기, 재방송
        Pattern suffixPattern = Pattern.compile("\\s*(완결|새창|다시보기|재방송)\\s*$");
        Matcher suffixMatcher = suffixPattern.matcher(title);
        String withoutSuffix = suffixMatcher.replaceAll("");
        String titleClean = kotlin.text.StringsKt.trim(withoutSuffix).toString();

        // --- ignoredTitles compare ---
        String compactTitle = kotlin.text.StringsKt.replace(title.toLowerCase(Locale.ROOT), " ", "", false);
        String compactCleanTitle = kotlin.text.StringsKt.replace(titleClean.toLowerCase(Locale.ROOT), " ", "", false);
        Iterator ignoredIterator = ignoredTitles.iterator();
        boolean isIgnored;
        while (true) {
            if (ignoredIterator.hasNext()) {
                String ignoredLower = ((String) ignoredIterator.next()).toLowerCase(Locale.ROOT);
                String compactIgnored = kotlin.text.StringsKt.replace(ignoredLower, " ", "", false);
                if (kotlin.text.StringsKt.contains(compactTitle, compactIgnored, false) || kotlin.text.StringsKt.contains(compactCleanTitle, compactIgnored, false)) {
                    isIgnored = true;
                    break;
                }
            } else {
                isIgnored = false;
                break;
            }
        }
        // An ignored title loses its season, but its episode, date, year and tags are still
        // returned.
        Integer seasonResultNumber = isIgnored ? null : season;
        return new BoardTitleInfo(original, title, titleClean, seasonResultNumber, episode, date, year, tags, isIgnored);
    }
}
