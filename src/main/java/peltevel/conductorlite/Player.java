/*
 * Extends BasePlayer to handle audio focus and to remember the last playback state it was given.
 * Each state callback stores its value in a field and forwards it to the current OnPlayerListener,
 * so SetListener can swap the listener and PushListener replays the stored state to it at once.
 * Losing focus pauses playback. A short loss with ducking allowed fades the volume to 0.2, and
 * regaining focus fades back to full and resumes.
 */
package peltevel.conductorlite;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.util.Log;

import peltevel.conductorlite.Interface.OnPlayerListener;
import peltevel.conductorlite.Model.PlayItem;

public class Player extends BasePlayer implements AudioManager.OnAudioFocusChangeListener {

    Activity activity2;
    OnPlayerListener listener;
    boolean loading;
    boolean playing;
    int seekBarMax;
    String seekBarMaxString;
    int seekBarLive;
    String seekBarLiveString;
    String error;
    PlayItem playItem;


    /**
     * Volume while ducked, and also the starting volume when focus returns.
     */
    private static final float DUCK_AUDIO_TO = 0.2f;

    /**
     * Each construction requests permanent audio focus for the music stream, with this object
     * receiving focus changes. activity2 supplies the audio service and is the non-null check in
     * SetListener.
     */
    public Player(Activity activity, Activity activity2, OnPlayerListener listener) {
        super(activity);
        if (this.activity2 == null) {
            this.activity2 = activity2;
            this.listener = listener;

            AudioManager audioManager = ((AudioManager) activity2.getSystemService(Context.AUDIO_SERVICE));
            audioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);

        }
    }

    public void SetListener(OnPlayerListener listener) {
        if (activity2 != null) {
            this.listener = listener;

            PushListener();
        }
    }

    /**
     * Replays every stored value to the listener. Booleans and ints are always sent, as false or 0
     * before any update, while the strings and the play item are skipped while still null.
     */
    public void PushListener() {
        listener.getYukleniyorMu(loading);
        listener.getCaliyorMu(playing);
        listener.getSeekBarMax(seekBarMax);
        if (seekBarMaxString != null)
            listener.getSeekBarMaxSring(seekBarMaxString);
        listener.getSeekBarLive(seekBarLive);
        if (seekBarLiveString != null)
            listener.getSeekBarLiveString(seekBarLiveString);
        if (error != null)
            listener.getHata(error);
        if (playItem !=null)
            listener.getCalanItem(playItem);
    }

    @Override
    public void onAudioFocusChange(int focusChange) {

        // The two transient gain cases only log, and both a short and a permanent loss of focus
        // pause playback.
        switch (focusChange) {
            case AudioManager.AUDIOFOCUS_GAIN: {
                Log.d("onAudioFocusChange", "AUDIOFOCUS_GAIN");
                onAudioFocusGain();
                break;
            }
            case AudioManager.AUDIOFOCUS_GAIN_TRANSIENT: {
                Log.d("onAudioFocusChange", "AUDIOFOCUS_GAIN_TRANSIENT");
                break;
            }
            case AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK: {
                Log.d("onAudioFocusChange", "AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK");
                break;
            }
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK: {
                Log.d("onAudioFocusChange", "AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK");
                onAudioFocusLossCanDuck();
                break;
            }
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT: {
                Log.d("onAudioFocusChange", "AUDIOFOCUS_LOSS_TRANSIENT");
                onAudioFocusLoss();
                break;
            }
            case AudioManager.AUDIOFOCUS_LOSS: {
                Log.d("onAudioFocusChange", "AUDIOFOCUS_LOSS");
                onAudioFocusLoss();
                break;
            }
        }

    }

    private void onAudioFocusGain() {
        // Playback resumes at 0.2 and fades back to full volume over 1.5 s.
        player.setVolume(DUCK_AUDIO_TO);
        animateAudio(DUCK_AUDIO_TO, 1f);
        player.setPlayWhenReady(true);
    }

    private void onAudioFocusLoss() {
        player.setPlayWhenReady(false);
    }

    /**
     * The fade starts from whatever volume is current, so ducking during an earlier fade begins at
     * the partly faded level.
     */
    private void onAudioFocusLossCanDuck() {
        final float currentVolume = player.getVolume();
        animateAudio(currentVolume, DUCK_AUDIO_TO);
    }

    /**
     * Fades from startVolume to endVolume over 1500 ms, setting the player volume on every
     * animation frame. The start, end and cancel handlers pin the volume to the exact boundary
     * values, so a cancelled fade still ends at endVolume.
     */
    private void animateAudio(final float startVolume, final float endVolume) {
        final ValueAnimator animator = new ValueAnimator();
        animator.setFloatValues(startVolume, endVolume);
        animator.setDuration(1500);
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationCancel(final Animator animation) {
                player.setVolume(endVolume);
            }

            @Override
            public void onAnimationEnd(final Animator animation) {
                player.setVolume(endVolume);
            }

            @Override
            public void onAnimationStart(final Animator animation) {
                player.setVolume(startVolume);
            }
        });
        animator.addUpdateListener(
                animation -> player.setVolume((float) animation.getAnimatedValue()));
        animator.start();
    }

    /**
     * This and the seven overrides below are the state callbacks. Each stores the value for
     * PushListener and then forwards it to the current listener.
     */
    @Override
    public void getCalanItem(PlayItem item) {
        this.playItem = item;
        listener.getCalanItem(item);
    }

    @Override
    public void getCaliyorMu(boolean playing) {
        this.playing = playing;
        listener.getCaliyorMu(playing);
    }

    @Override
    public void getHata(String error) {
        this.error = error;
        listener.getHata(error);
    }

    @Override
    public void getSeekBarLive(int seekBarLive) {
        this.seekBarLive = seekBarLive;
        listener.getSeekBarLive(seekBarLive);
    }

    @Override
    public void getSeekBarLiveString(String seekBarLiveString) {
        this.seekBarLiveString = seekBarLiveString;
        listener.getSeekBarLiveString(seekBarLiveString);
    }

    @Override
    public void getSeekBarMax(int seekBarMax) {
        this.seekBarMax = seekBarMax;
        listener.getSeekBarMax(seekBarMax);
    }

    @Override
    public void getSeekBarMaxSring(String seekBarMaxString) {
        this.seekBarMaxString = seekBarMaxString;
        listener.getSeekBarMaxSring(seekBarMaxString);
    }

    @Override
    public void getYukleniyorMu(boolean loading) {
        this.loading = loading;
        listener.getYukleniyorMu(loading);
    }

}
