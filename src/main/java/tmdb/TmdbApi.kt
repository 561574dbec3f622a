package tmdb

/** Where the TMDB fetchers send their requests; tests and the start command point it at the stand-in. */
object TmdbApi {
    @JvmField
    var baseUrl = "https://api.themoviedb.org/3"
}
