/* Stand-in for ExoPlayer r2 (not served by any registry): only what the app calls. */
package com.google.android.exoplayer2.source;

import android.net.Uri;
import android.os.Handler;

import com.google.android.exoplayer2.extractor.ExtractorsFactory;
import com.google.android.exoplayer2.upstream.DataSource;

/**
 * A source is only its address here: the stand-in player reads its length and decodes nothing.
 */
public final class ExtractorMediaSource implements MediaSource {
    public interface EventListener {
    }

    public final Uri uri;

    public ExtractorMediaSource(Uri uri, DataSource.Factory dataSourceFactory, ExtractorsFactory extractorsFactory,
                                Handler eventHandler, EventListener eventListener) {
        // Only uri is kept, while ExoPlayer loads through the ignored factories.
        this.uri = uri;
    }
}
