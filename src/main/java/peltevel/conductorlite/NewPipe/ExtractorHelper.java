/*
 * Fetches NewPipe stream info keyed by service ID and URL, reading the shared InfoCache before the
 * network and storing each network result back into it; all work waits until the returned Single
 * is subscribed.
 */
package peltevel.conductorlite.NewPipe;

import io.reactivex.Maybe;
import io.reactivex.Single;

import org.schabi.newpipe.extractor.Info;
import org.schabi.newpipe.extractor.NewPipe;
import org.schabi.newpipe.extractor.stream.StreamInfo;

public class ExtractorHelper {
    private static final InfoCache cache = InfoCache.getInstance();

    private static <I extends Info> Single<I> checkCache(final boolean forceLoad,
                                                         final int serviceId,
                                                         final String url,
                                                         final Single<I> loadFromNetwork) {
        final Single<I> actualLoader = loadFromNetwork.doOnSuccess(info -> cache.putInfo(serviceId, url, info));

        // A forced load evicts the old entry first, so a failed reload leaves nothing cached for
        // this key.
        if (forceLoad) {
            cache.removeInfo(serviceId, url);
            return actualLoader;
        }

        // concat subscribes to the network loader only if the cache Maybe completes empty, and
        // firstElement keeps the cached value when one is present.
        return Maybe
                .concat(loadFromCache(serviceId, url), actualLoader.toMaybe())
                .firstElement()
                .toSingle();
    }

    public static Single<StreamInfo> getStreamInfo(final int serviceId, final String url, boolean forceLoad) {
        return checkCache(forceLoad, serviceId, url,
                Single.fromCallable(() -> StreamInfo.getInfo(NewPipe.getService(serviceId), url)));
    }

    @SuppressWarnings("unchecked")
    public static <I extends Info> Maybe<I> loadFromCache(final int serviceId, final String url) {
        return Maybe.defer(() -> {
            final Info cached = cache.getFromKey(serviceId, url);
            return cached != null ? Maybe.just((I)cached) : Maybe.empty();
        });
    }
}
