package app.session;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

/**
 * Zero-argument function that returns the provider's limits cache or a default one.
 */
public final class LazyDefaultProvider extends Lambda implements Function0 {

    public final SessionDataProvider provider;

    public LazyDefaultProvider(SessionDataProvider sessionDataProvider) {
        super(0);
        this.provider = sessionDataProvider;
    }

    /**
     * Returns the provided instance, or a new default one if none was set.
     */
    @Override
    public Object invoke() {
        StorageStatsCache storageStatsCache = provider.limits;
        // While limits is null, every call builds a fresh StorageStatsCache, and it is not stored
        // back.
        if (storageStatsCache == null) storageStatsCache = new StorageStatsCache(new ContextHelper());
        return storageStatsCache;
    }
}
