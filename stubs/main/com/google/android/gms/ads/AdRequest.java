/* Stand-in for AdMob's AdRequest (an ad service, not rebuilt): plain, it requests nothing. */
package com.google.android.gms.ads;

public final class AdRequest {
    private AdRequest() {
    }

    public static final class Builder {
        public Builder addTestDevice(String deviceId) {
            // Ignores the id, which AdMob records.
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
