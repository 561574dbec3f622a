package app.core

/**
 * What TitleParser.parse reads out of a board title. isExceptionProgram marks long-running shows
 * (TitleParser.ignoredTitles) whose season is dropped and whose year is not used as a search filter.
 */
data class BoardTitleInfo(
    @JvmField val originalTitle: String,
    @JvmField val title: String,
    @JvmField val cleanTitle: String,
    @JvmField val season: Int?,
    @JvmField val episode: Int?,
    @JvmField val date: String?,
    @JvmField val year: Int?,
    @JvmField val tags: List<String>,
    @JvmField val isExceptionProgram: Boolean
)
