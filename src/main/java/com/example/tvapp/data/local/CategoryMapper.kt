package com.example.tvapp.data.local

/**
 * 카테고리 번역 및 분류 유틸리티
 */
object CategoryMapper {

    // 한글 -> 영문 매핑 (DB 저장용)
    private val MAPPINGS = mapOf(
        "오늘의 핫업데이트" to "hot",
        "영화" to "movie",
        "드라마" to "drama",
        "예능" to "variety",
        "애니" to "animation",
        "인기영상" to "popular"
    )

    // 한글 카테고리 직접 분류용
    private val MOVIE_CATEGORIES = setOf(
        "영화", "한국영화", "해외영화", "애니영화",
        "[극장판] 애니메이션", "[극장판] 애니"
    )

    private val DRAMA_CATEGORIES = setOf(
        "드라마", "한국드라마", "해외드라마"
    )

    /**
     * 한글 -> 영문 번역
     */
    fun toEnglish(category: String): String {
        val trimmed = category.trim()
        // Unknown names are trimmed, then spaces and slashes become underscores: "A B/C" gives
        // "A_B_C".
        return MAPPINGS[trimmed] ?: sanitizeUnknown(trimmed)
    }

    /**
     * 알려진 카테고리인지 확인
     */
    fun isKnown(category: String): Boolean = MAPPINGS.containsKey(category.trim())

    /**
     * 영화 카테고리 여부
     * includeAnimationAsMovie: 1이면 애니메이션 카테고리도 영화로 처리
     */
    fun isMovie(category: String?, includeAnimationAsMovie: Int = 0): Boolean {
        if (category == null) return false
        
        val english = toEnglish(category)
        
        // Only the value 1 enables this; any other int behaves like 0.
        if (english == "animation" && includeAnimationAsMovie == 1) {
            return true
        }
        
        // The set lookup uses the untrimmed input, unlike toEnglish, so " 한국영화" matches neither.
        return english == "movie" || category in MOVIE_CATEGORIES
    }

    /**
     * 드라마 카테고리 여부
     */
    fun isDrama(category: String?): Boolean {
        if (category == null) return false
        
        val english = toEnglish(category)
        return english == "drama" || category in DRAMA_CATEGORIES
    }

    /**
     * 애니메이션 카테고리 여부
     */
    fun isAnimation(category: String?): Boolean {
        if (category == null) return false
        // Only the exact "애니" maps to animation. "애니영화" and the theatrical entries count as
        // movies, not animation.
        return toEnglish(category) == "animation"
    }

    private fun sanitizeUnknown(category: String): String {
        return category.replace(" ", "_").replace("/", "_")
    }
}
