/* Stand-in for ExoPlayer r2 (not served by any registry): only what the app calls. */
package com.google.android.exoplayer2.upstream;

import android.content.Context;

public final class DefaultDataSourceFactory implements DataSource.Factory {
    /**
     * All arguments are ignored, while ExoPlayer's makes data sources.
     */
    public DefaultDataSourceFactory(Context context, String userAgent, BandwidthMeter listener) {
    }
}
