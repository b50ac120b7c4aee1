/*
 * Only the becoming-noisy action leads to MainActivity.Pause; any other intent delivered to this
 * receiver is ignored.
 */
package peltevel.conductorlite.BroadcastReceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;

import peltevel.conductorlite.Activity.MainActivity;

/**
 * Pauses playback when the audio is about to come out of the speaker, for example when the
 * headphones are unplugged.
 */
public class NoisyAudioStreamReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if (AudioManager.ACTION_AUDIO_BECOMING_NOISY.equals(intent.getAction())) {
            MainActivity.Pause();
        }
    }
}
