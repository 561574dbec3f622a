package app.home;

/**
 * Singleton marker item for the cache card of the settings row. MainItemListener matches it with
 * instanceof to ask before clearing the episode cache.
 */
public final class CacheItem {
    public static final CacheItem INSTANCE = new CacheItem();
}
