/* Stand-in for ExoPlayer r2 (not served by any registry): only what the app calls. */
package com.google.android.exoplayer2;

/**
 * Declares no window or period methods, unlike ExoPlayer's.
 */
public abstract class Timeline {
}
