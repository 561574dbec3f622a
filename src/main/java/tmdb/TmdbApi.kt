package tmdb

/**
 * Where the TMDB fetchers send their requests, and where posters, backdrops and stills are loaded
 * from; tests and the start command point both at the stand-in.
 */
object TmdbApi {
    @JvmField
    var baseUrl = "https://api.themoviedb.org/3"

    @JvmField
    var imageBaseUrl = "https://image.tmdb.org/t/p"
}
