/*
 * Process-wide cache of com.airbnb.lottie.h_2 values keyed by string, held in one eagerly created
 * instance backed by a BoundedCache of capacity 20. Null keys are ignored: get returns null and
 * put stores nothing.
 */
package app.graphics;

/**
 * 动画文件缓存
 */
public class CompositionCache {

    private static final CompositionCache instance = new CompositionCache();
    private final lrucache.BoundedCache cache = new lrucache.BoundedCache(20);

    CompositionCache() {
    }

    public static CompositionCache getInstance() {
        return instance;
    }

    public com.airbnb.lottie.h_2 get(String cacheKey) {
        if (cacheKey == null) {
            return null;
        }
        return (com.airbnb.lottie.h_2) cache.get(cacheKey);
    }

    public void put(String cacheKey, com.airbnb.lottie.h_2 composition) {
        if (cacheKey == null) {
            return;
        }
        cache.put(cacheKey, composition);
    }
}
