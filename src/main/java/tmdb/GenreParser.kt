package tmdb

import org.json.JSONArray

object GenreParser {
    /** The "name" of each entry of a TMDB "genres" array, in order; empty for a missing array. */
    @JvmStatic
    fun parseGenres(genres: JSONArray?): List<String> {
        if (genres == null) return emptyList()
        val names = ArrayList<String>()
        for (i in 0 until genres.length()) {
            val name = genres.optJSONObject(i)?.optString("name").orEmpty()
            if (name.isNotEmpty()) names.add(name)
        }
        return names
    }
}
