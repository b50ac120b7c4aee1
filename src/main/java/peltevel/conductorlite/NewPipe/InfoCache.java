/*
 * A single process-wide instance. keyOf joins the service id and the url, so the same url under
 * two services makes two entries.
 */
package peltevel.conductorlite.NewPipe;

import android.support.annotation.Nullable;

import java.util.LinkedHashMap;
import java.util.Map;

import org.schabi.newpipe.extractor.Info;

/**
 * ExtractorHelper's cache of extracted pages, keyed by service and url. It keeps the most recently
 * used entries and drops the oldest once it holds more than MAX_ITEMS.
 */
public final class InfoCache {
    private static final int MAX_ITEMS = 60;
    private static final InfoCache instance = new InfoCache();

    /**
     * The true flag orders the map by access, so get also moves an entry to the end.
     * removeEldestEntry runs after each put and drops the least recently used entry once the size
     * would reach 61.
     */
    private final Map<String, Info> cache = new LinkedHashMap<String, Info>(16, 0.75f, true) {
        @Override
        protected boolean removeEldestEntry(Map.Entry<String, Info> eldest) {
            return size() > MAX_ITEMS;
        }
    };

    private InfoCache() {
    }

    public static InfoCache getInstance() {
        return instance;
    }

    private static String keyOf(int serviceId, String url) {
        return serviceId + ":" + url;
    }

    @Nullable
    public synchronized Info getFromKey(int serviceId, String url) {
        return cache.get(keyOf(serviceId, url));
    }

    public synchronized void putInfo(int serviceId, String url, Info info) {
        cache.put(keyOf(serviceId, url), info);
    }

    public synchronized void removeInfo(int serviceId, String url) {
        cache.remove(keyOf(serviceId, url));
    }
}
