/* Stand-in for ExoPlayer r2 (not served by any registry): only what the app calls. */
package com.google.android.exoplayer2.trackselection;

import com.google.android.exoplayer2.upstream.BandwidthMeter;

public class AdaptiveTrackSelection implements TrackSelection {
    public static final class Factory implements TrackSelection.Factory {
        /**
         * The meter is ignored, while ExoPlayer's adapts with it.
         */
        public Factory(BandwidthMeter bandwidthMeter) {
        }
    }
}
