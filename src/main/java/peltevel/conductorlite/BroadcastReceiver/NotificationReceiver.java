/*
 * Maps each BasePlayer notification action to a single MainActivity call; an action that matches
 * none of them does nothing.
 */
package peltevel.conductorlite.BroadcastReceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import peltevel.conductorlite.Activity.MainActivity;
import peltevel.conductorlite.BasePlayer;

/**
 * Acts on the buttons of BasePlayer's notification: play and pause drive playback, delete stops
 * it (which also removes the notification) and view brings MainActivity to the front.
 */
public class NotificationReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (BasePlayer.NOTIFY_PLAY.equals(action)) {
            // The play button is shown only while paused, so toggling plays.
            MainActivity.PlayPause();
        } else if (BasePlayer.NOTIFY_PAUSE.equals(action)) {
            MainActivity.Pause();
        } else if (BasePlayer.NOTIFY_DELETE.equals(action)) {
            MainActivity.Stop();
        } else if (BasePlayer.NOTIFY_VIEW.equals(action)) {
            Intent main = new Intent(context, MainActivity.class);
            // A receiver's context is not an Activity, so starting one needs
            // FLAG_ACTIVITY_NEW_TASK. FLAG_ACTIVITY_REORDER_TO_FRONT brings a running MainActivity
            // forward instead of stacking a new one.
            main.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            context.startActivity(main);
        }
    }
}
