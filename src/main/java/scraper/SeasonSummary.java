package scraper;

/**
 * One entry of a TV show's "seasons" array as TvShowFetcher reads it.
 */
public final class SeasonSummary implements java.io.Serializable {
    public final int seasonNumber;
    public final int episodeCount;
    public final String name;
    public final String posterPath;

    public SeasonSummary(int seasonNumber, int episodeCount, String name, String posterPath) {
        this.seasonNumber = seasonNumber;
        this.episodeCount = episodeCount;
        this.name = name;
        this.posterPath = posterPath;
    }
}
