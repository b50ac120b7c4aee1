/*
 * Stand-in for ExoPlayer r2's SimpleExoPlayer (not served by any registry). It is a renderer's
 * plain stand-in: it decodes nothing. It keeps the state, play-when-ready and volume, tells its
 * listeners on the main thread, and moves the position with the clock while playing. prepare
 * learns the source's length (a file's size, or an HTTP HEAD's Content-Length) and counts it as
 * 128 kbit/s audio, so a missing source reports an error and a found one has a duration.
 */
package com.google.android.exoplayer2;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.MediaSource;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class SimpleExoPlayer implements ExoPlayer {
    public static final long TIME_UNSET = Long.MIN_VALUE + 1;
    /** 128 kbit/s is 16 bytes a millisecond. */
    private static final long BYTES_PER_MS = 16;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<EventListener> listeners = new CopyOnWriteArrayList<>();
    private final Runnable endReached = () -> setState(STATE_ENDED);
    private int state = STATE_IDLE;
    private boolean playWhenReady;
    private float volume = 1f;
    private long duration = TIME_UNSET;
    private long position;
    private long playingSince = -1;
    private int preparation;

    @Override
    public void addListener(EventListener listener) {
        listeners.add(listener);
    }

    @Override
    public void removeListener(EventListener listener) {
        listeners.remove(listener);
    }

    @Override
    public void prepare(MediaSource mediaSource) {
        final int thisPreparation = ++preparation;
        // Any source that is not an ExtractorMediaSource fails this cast, while ExoPlayer takes
        // every MediaSource.
        final Uri uri = ((ExtractorMediaSource) mediaSource).uri;
        duration = TIME_UNSET;
        playingSince = -1;
        position = 0;
        setState(STATE_BUFFERING);
        new Thread(() -> {
            try {
                long length = length(uri);
                handler.post(() -> {
                    if (thisPreparation != preparation) return;
                    duration = length / BYTES_PER_MS;
                    setState(STATE_READY);
                });
            } catch (IOException e) {
                handler.post(() -> {
                    if (thisPreparation != preparation) return;
                    for (EventListener listener : listeners)
                        listener.onPlayerError(new ExoPlaybackException(e));
                    setState(STATE_IDLE);
                });
            }
        }).start();
    }

    private static long length(Uri uri) throws IOException {
        if (uri.getScheme() == null || "file".equals(uri.getScheme())) {
            File file = new File(uri.getPath());
            if (!file.isFile()) throw new FileNotFoundException(file.getPath());
            return file.length();
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(uri.toString()).openConnection();
        try {
            connection.setRequestMethod("HEAD");
            if (connection.getResponseCode() >= 400)
                throw new IOException("HTTP " + connection.getResponseCode() + ": " + uri);
            return Math.max(connection.getContentLengthLong(), 0);
        } finally {
            connection.disconnect();
        }
    }

    /** Every change passes through here, so the clock is frozen before and restarted after it. */
    private void setState(int newState) {
        position = getCurrentPosition();
        playingSince = -1;
        handler.removeCallbacks(endReached);
        state = newState;
        if (state == STATE_READY && playWhenReady) {
            playingSince = SystemClock.elapsedRealtime();
            handler.postDelayed(endReached, Math.max(duration - position, 0));
        }
        final boolean reportedPlayWhenReady = playWhenReady;
        final int reportedState = state;
        handler.post(() -> {
            for (EventListener listener : listeners)
                listener.onPlayerStateChanged(reportedPlayWhenReady, reportedState);
        });
    }

    @Override
    public void setPlayWhenReady(boolean playWhenReady) {
        this.playWhenReady = playWhenReady;
        // Listeners hear of the state even when playWhenReady is unchanged, where ExoPlayer
        // reports nothing.
        setState(state);
    }

    @Override
    public boolean getPlayWhenReady() {
        return playWhenReady;
    }

    @Override
    public void seekTo(long positionMs) {
        playingSince = -1;
        position = duration == TIME_UNSET ? positionMs : Math.min(Math.max(positionMs, 0), duration);
        // A seek keeps the state here, where ExoPlayer goes through buffering before it is ready
        // again.
        setState(state == STATE_ENDED && position < duration ? STATE_READY : state);
    }

    @Override
    public void stop() {
        preparation++;
        setState(STATE_IDLE);
    }

    @Override
    public long getDuration() {
        return duration;
    }

    @Override
    public long getCurrentPosition() {
        if (playingSince < 0) return position;
        return Math.min(position + SystemClock.elapsedRealtime() - playingSince, duration);
    }

    @Override
    public long getBufferedPosition() {
        // The whole duration counts as buffered once it is known, while ExoPlayer reports how far
        // loading has got.
        return duration == TIME_UNSET ? 0 : duration;
    }

    @Override
    public int getBufferedPercentage() {
        return duration == TIME_UNSET ? 0 : 100;
    }

    public void setVolume(float volume) {
        // Only stored here, while ExoPlayer passes it to its audio renderers.
        this.volume = volume;
    }

    public float getVolume() {
        return volume;
    }
}
