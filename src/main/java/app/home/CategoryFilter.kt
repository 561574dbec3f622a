/*
 * Predicate that holds when a pair's first element equals the target label; the companion holds
 * two presets.
 */
package app.home

class CategoryFilter(val targetLabel: String) : (Pair<*, *>) -> Boolean {
    override fun invoke(category: Pair<*, *>): Boolean {
        return category.first == targetLabel
    }

    companion object {
        val TODAY_FILTER = CategoryFilter("오늘의 핫업데이트")
        val POPULAR_FILTER = CategoryFilter("인기영상")
    }
}
