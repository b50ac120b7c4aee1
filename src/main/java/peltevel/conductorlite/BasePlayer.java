/*
 * Plays one list item at a time through a shared ExoPlayer, either from a downloaded file in the
 * public Downloads folder or from an audio stream address fetched through ExtractorHelper, and
 * shows a custom notification with play, pause and delete buttons. The constructor sets up
 * preferences, the notification channel and the player via PlayerOlustur, and this must happen
 * before SongGetir, MusicOynat or the control methods use the static player. SongGetir works out
 * the track and passes it to MusicOynat. MusicOynat prepares a media source and installs a
 * listener, and each state change restarts a 500 ms runnable on mainHandler. That runnable and the
 * error paths report progress, loading, playing and error state through the abstract get*
 * callbacks that a subclass implements.
 */
package peltevel.conductorlite;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.extractor.ExtractorsFactory;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelection;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.trackselection.TrackSelector;
import com.google.android.exoplayer2.upstream.BandwidthMeter;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;
import com.squareup.picasso.Picasso;

import peltevel.conductorlite.Model.MusicItem;
import peltevel.conductorlite.Model.PlayItem;
import peltevel.conductorlite.Model.SongItem;
import peltevel.conductorlite.NewPipe.ExtractorHelper;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

import org.schabi.newpipe.extractor.stream.AudioStream;
import org.schabi.newpipe.extractor.stream.StreamInfo;

public abstract class BasePlayer {
    /**
     * These are the actions of the broadcasts that setListeners attaches to the notification's
     * buttons and root view.
     */
    public static final String NOTIFY_DELETE = "example.conductor.delete";
    public static final String NOTIFY_PAUSE = "example.conductor.pause";
    public static final String NOTIFY_PLAY = "example.conductor.play";
    public static final String NOTIFY_VIEW = "example.conductor.view";
    /**
     * The player and its factories are static, so every BasePlayer shares them, and each
     * construction replaces them through PlayerOlustur.
     */
    public static SimpleExoPlayer player;
    public static DefaultBandwidthMeter defaultBandwidthMeter;
    public static DataSource.Factory dataSourceFactory;
    public static MediaSource mediaSource;
    public static BandwidthMeter bandwidthMeter= null;
    public static TrackSelection.Factory trackSelectionFactory = null;
    public static TrackSelector trackSelector = null;
    public static ExtractorsFactory extractorsFactory = null;
    SharedPreferences preferences;
    SharedPreferences.Editor preferencesEditor;
    /**
     * Holds the last stream info received by SongGetir; it is assigned on the main thread.
     */
    StreamInfo streamInfo;
    /**
     * The same id is used for every notify and cancel, so each new notification replaces the
     * previous one.
     */
    int notificationId = 0;
    NotificationManager notificationManager;
    /**
     * Must match the channel registered in createNotificationChannel, or notifications on API 26+
     * have no channel.
     */
    String channelId = "MusicNotification";
    private Handler mainHandler;
    /**
     * Only the BUFFERING state sets this and only IDLE clears it; READY and ENDED leave it
     * unchanged.
     */
    boolean buffering;
    /**
     * Keeps the current progress runnable so that the next state change can remove its pending
     * posts.
     */
    Runnable progressUpdater = null;
    Activity activity;
    /**
     * Keeps the listener attached by MusicOynat so the next call can detach it before attaching a
     * new one.
     */
    ExoPlayer.EventListener eventListener;
    private static boolean currentVersionSupportBigNotification;
    private static boolean currentVersionSupportLockScreenControls;


    /**
     * notificationManager must be assigned before createNotificationChannel, which uses it.
     */
    public BasePlayer(Activity activity) {
        this.activity = activity;
        this.preferences = PreferenceManager.getDefaultSharedPreferences(activity);
        this.preferencesEditor = preferences.edit();
        this.notificationManager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        createNotificationChannel();
        PlayerOlustur();
    }

    /**
     * Does nothing below API 26.
     */
    private void createNotificationChannel() {
        // Create the NotificationChannel, but only on API 26+ because
        // the NotificationChannel class is new and not in the support library
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            CharSequence name = "Freefy Notification";
            String description = "Freefy Notification";
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            NotificationChannel channel = new NotificationChannel(channelId, name, importance);
            channel.setDescription(description);
            // Register the channel with the system; you can't change the importance
            // or other notification behaviors after this
            notificationManager.createNotificationChannel(channel);
        }
    }

    public static boolean currentVersionSupportBigNotification() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN;
    }

    public static boolean currentVersionSupportLockScreenControls() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH;
    }
    /**
     * Blocks on the network, so Android rejects it on the main thread. A malformed URL or any I/O
     * failure returns null, and decodeStream also returns null when the body is not an image.
     */
    public static Bitmap getBitmapFromURL(String strURL) {
        try {
            URL url = new URL(strURL);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setDoInput(true);
            connection.connect();
            InputStream input = connection.getInputStream();
            return BitmapFactory.decodeStream(input);
        } catch (IOException e) {
            return null;
        }
    }


    @SuppressLint("RestrictedApi")
    private void newNotification(final PlayItem playItem, boolean caliyormu) {
        // The big view shows the name and art of the item at playItem's position. With caliyormu
        // false, the pause button is hidden and the play button is shown; with true, it is the
        // other way round.
        final RemoteViews bigView = new RemoteViews(activity.getPackageName(), R.layout.notification_big);

        final NotificationCompat.Builder builder = new NotificationCompat.Builder(activity);
        Intent activeactivity = new Intent();
        activeactivity.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        builder.setContentIntent(PendingIntent.getActivity(activity, 0, activeactivity, PendingIntent.FLAG_UPDATE_CURRENT));
        builder.setSmallIcon(R.drawable.notification_anasayfa);
        builder.setAutoCancel(true);
        builder.setPriority(NotificationCompat.PRIORITY_HIGH);
        builder.setCustomBigContentView(bigView);
        builder.setContentTitle(activity.getResources().getString(R.string.notification_title));
        builder.setContentText(activity.getResources().getString(R.string.notification_description));
        // A position outside the list throws here, outside the try blocks, so no notification is
        // posted.
        builder.getBigContentView().setTextViewText(R.id.textSongName, playItem.getMusicItemList().get(playItem.getPosition()).getName());
        // A failure while loading the art or toggling the buttons is only logged, and the
        // notification is still posted. The default art stands until Picasso has the real one.
        try{
            builder.getBigContentView().setImageViewResource(R.id.imageViewAlbumArt, R.drawable.ic_default_album);
            if(!caliyormu){
                builder.getBigContentView().setViewVisibility(R.id.btnPause, View.GONE);
                builder.getBigContentView().setViewVisibility(R.id.btnPlay, View.VISIBLE);
            }
            else{
                builder.getBigContentView().setViewVisibility(R.id.btnPause, View.VISIBLE);
                builder.getBigContentView().setViewVisibility(R.id.btnPlay, View.GONE);
            }}catch (Exception e){
            e.printStackTrace();
        }
        // The click broadcasts are attached before build so that they belong to the notification's
        // views.
        setListeners(bigView);
        Notification notification = builder.build();
        try{
            // This runs on the main thread, so the art is downloaded by Picasso, which sets it on
            // bigView and posts the notification again; from its memory cache it does so at once.
            Picasso.with(activity).load(playItem.getMusicItemList().get(playItem.getPosition()).getImageUrl())
                    .tag(this).into(bigView, R.id.imageViewAlbumArt, notificationId, notification);
        }catch (Exception e){
            e.printStackTrace();
        }
        // Posting under the same notificationId replaces any earlier notification instead of
        // adding another.
        notificationManager.notify(notificationId, notification);
    }

    /**
     * Pauses playback and reports loading, then either plays a downloaded file at once or fetches
     * stream info asynchronously. Any exception thrown before the subscription is made reports
     * R.string.music_hata and clears loading.
     */
    public void SongGetir(final PlayItem playItem) {
        try{
            player.setPlayWhenReady(false);

            getYukleniyorMu(true);
            // The downloaded check goes by track name. This path passes a null songItem because
            // MusicOynat then reads only the local file. No notification is posted here; one
            // appears only from the progress loop while buffering.
            if(Methods.IndirilmisMi(playItem.getMusicItemList().get(playItem.getPosition()).getName())){
                getCalanItem(playItem);
                MusicOynat(null, playItem);
            }
            else{
                // The lookup runs on the io scheduler and its result arrives on the main thread,
                // so the player and notification calls below run there.
                ExtractorHelper.getStreamInfo(0, playItem.getMusicItemList().get(playItem.getPosition()).getUrl(), false)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(streamInfo -> {
                                    this.streamInfo = streamInfo;
                                    // Only the first audio stream is used.
                                    final AudioStream audio = streamInfo.getAudioStreams().get(0);
                                    SongItem songItem = new SongItem(
                                            audio.getUrl(),
                                            streamInfo.getHlsUrl(),
                                            streamInfo.getDashMpdUrl(),
                                            streamInfo.getName(),
                                            streamInfo.getUrl(),
                                            streamInfo.getId(),
                                            streamInfo.getNextVideo() != null ? streamInfo.getNextVideo().getUrl() : null);
                                    // A track with no next video has no next address or item,
                                    // and plays all the same.
                                    boolean indirilmis = false;
                                    if(streamInfo.getNextVideo() != null && Methods.IndirilmisMi(streamInfo.getNextVideo().getName())){
                                        indirilmis = true;
                                    }
                                    MusicItem sonrakiVideo = streamInfo.getNextVideo() == null ? null : new MusicItem(
                                            streamInfo.getNextVideo().getUrl(),
                                            streamInfo.getNextVideo().getName(),
                                            streamInfo.getNextVideo().getThumbnailUrl(),
                                            streamInfo.getNextVideo().getUploadDate(),
                                            streamInfo.getNextVideo().getUploaderName(),
                                            streamInfo.getNextVideo().getDuration(),
                                            indirilmis);
                                    getCalanItem(playItem);
                                    MusicOynat(songItem, playItem);
                                    // MusicOynat has just set playWhenReady to true, so this shows
                                    // the pause button.
                                    newNotification(playItem, player.getPlayWhenReady());
                                }, throwable -> {
                                    // A failed lookup reports the error and clears loading, and
                                    // the player stays paused.
                                    getHata(activity.getResources().getString(R.string.music_hata));
                                    getYukleniyorMu(false);
                                }
                        );
            }
        }catch (Exception e){
            getHata(activity.getResources().getString(R.string.music_hata));
            getYukleniyorMu(false);
        }
    }


    /**
     * All four PendingIntents use request code 0, but they differ by action, so each stays
     * distinct. FLAG_UPDATE_CURRENT reuses a matching existing one.
     */
    public void setListeners(RemoteViews remoteView) {
        Intent delete = new Intent(NOTIFY_DELETE);
        Intent pause = new Intent(NOTIFY_PAUSE);
        Intent play = new Intent(NOTIFY_PLAY);
        Intent view = new Intent(NOTIFY_VIEW);

        remoteView.setOnClickPendingIntent(R.id.btnDelete, PendingIntent.getBroadcast(activity, 0, delete, PendingIntent.FLAG_UPDATE_CURRENT));
        remoteView.setOnClickPendingIntent(R.id.btnPause, PendingIntent.getBroadcast(activity, 0, pause, PendingIntent.FLAG_UPDATE_CURRENT));
        remoteView.setOnClickPendingIntent(R.id.btnPlay, PendingIntent.getBroadcast(activity, 0, play, PendingIntent.FLAG_UPDATE_CURRENT));

        // Setting the click on the root view's id makes a tap outside the buttons broadcast
        // NOTIFY_VIEW.
        remoteView.setOnClickPendingIntent(R.id.notificationRoot, PendingIntent.getBroadcast(activity, 0, view, PendingIntent.FLAG_UPDATE_CURRENT));

    }

    /**
     * Chooses a local or remote source, stops the player, swaps the listener, sets playWhenReady
     * and prepares. The downloaded check is made again here, so for a track that is not downloaded
     * songItem must not be null.
     */
    public void MusicOynat(SongItem songItem, PlayItem playItem) {
        String songLocation = null;
        if (Methods.IndirilmisMi(playItem.getMusicItemList().get(playItem.getPosition()).getName())){
            // For example, a track named Song resolves to the Downloads directory followed by
            // /Song.mp3, using Constant.MusicUzantisi.
            songLocation = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)+"/"+playItem.getMusicItemList().get(playItem.getPosition()).getName()+Constant.MusicUzantisi;
            Uri uri = Uri.fromFile(new File(songLocation));
            mediaSource = new ExtractorMediaSource(uri,
                    dataSourceFactory, extractorsFactory, null, null);
            Log.d("LocaldenMi", "LocaldenCaliyor");
        }
        else{
            mediaSource = new ExtractorMediaSource(Uri.parse(songItem.getComplexUrl()), dataSourceFactory, extractorsFactory, null, null);
        }
        if(player != null){
            // Stopping first ends the previous source before the new one is prepared.
            player.stop();
        }
        // Detaching the old listener keeps a single listener attached; otherwise each song would
        // add one more, and every state change would run once per listener.
        if(eventListener != null){
            player.removeListener(eventListener);
        }

        // Setting this before prepare makes playback start as soon as the player is ready.
        player.setPlayWhenReady(true);
        eventListener = new ExoPlayer.EventListener() {
            @Override
            public void onLoadingChanged(boolean isLoading) {
                Log.i("BasePlayerTest", "onLoadingChanged: " + isLoading);
                Log.i("BasePlayerTest", "Buffered Position: " + player.getBufferedPosition());
                Log.i("BasePlayerTest", "Buffered Percentage: " + player.getBufferedPercentage());
            }

            @Override
            public void onPlayerError(ExoPlaybackException error) {
               // stop moves the player to IDLE, so the IDLE case below also cancels the
               // notification.
               player.stop();
               getHata(activity.getResources().getString(R.string.music_hata));
               getYukleniyorMu(false);

            }

            @Override
            public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {

            }

            @Override
            public void onTimelineChanged(Timeline timeline, Object manifest) {

            }

            @Override
            public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {

            }

            @Override
            public void onPositionDiscontinuity() {

            }

            // Every state change replaces the progress loop. Pending posts of the old runnable are
            // removed, then the new one runs at once and reposts itself every 500 ms until the
            // player goes IDLE, where it runs once.
            @Override
            public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
                Log.d("BasePlayerTest", String.valueOf(playbackState));
                // The switch only logs, sets or clears buffering, and on IDLE removes the
                // notification and cancels pending art loads tagged with this player.
                switch (playbackState) {
                    case ExoPlayer.STATE_ENDED:
                        // Logs the position and list size only.
                        Log.i("BasePlayerTest4", "ExoPlayer State is: ENDEND - "+String.valueOf(playItem.getPosition())+" - "+String.valueOf(playItem.getMusicItemList().size()));
                        break;
                    case ExoPlayer.STATE_READY:
                        Log.i("BasePlayerTest", "ExoPlayer State is: READY");
                        break;
                    case ExoPlayer.STATE_BUFFERING:
                        Log.i("BasePlayerTest", "ExoPlayer State is: BUFFERING");
                        buffering = true;
                        break;
                    case ExoPlayer.STATE_IDLE:
                        Log.i("BasePlayerTest", "ExoPlayer State is: IDLE");
                        buffering = false;
                        // IDLE follows stop() and errors, so the notification goes away with
                        // playback, and so does an art download that would post it again.
                        notificationManager.cancel(notificationId);
                        Picasso.with(activity).cancelTag(BasePlayer.this);
                        break;
                }



        /*
        This block of code is for updating the seekbar and the notification based on the videoPlayer state.
         * */

                if (progressUpdater != null) {
                    // Removing the old runnable's posts keeps only one loop running.
                    mainHandler.removeCallbacks(progressUpdater);
                }

        /*
        This runnable runs every 500ms and updates the notification and seekbar.
         * */

                progressUpdater = new Runnable() {
                    @Override
                    public void run() {
                        // Playing is reported from playWhenReady, so a paused track reports false
                        // even while it is buffered and ready.
                        if(player.getPlayWhenReady() == false){
                            getCaliyorMu(false);
                        }
                        else{
                            getCaliyorMu(true);
                        }
                        // Loading is cleared as soon as the position passes 0, whatever the
                        // playback state.
                        if(player.getCurrentPosition() > 0){
                            getYukleniyorMu(false);
                        }
                        getSeekBarMaxSring(Methods.ConvertLongToDate(player.getDuration()));
                        getSeekBarLiveString(Methods.ConvertLongToDate(player.getCurrentPosition()));
                        // The cast to int keeps millisecond values up to Integer.MAX_VALUE, which
                        // is about 24.8 days.
                        getSeekBarMax((int) player.getDuration());
                        getSeekBarLive((int) player.getCurrentPosition());
                        // While buffering is true, each 500 ms tick rebuilds and reposts the
                        // notification, and that includes asking Picasso for the art again.
                        if (buffering) {
                            if(player.getPlayWhenReady() == false){

                                newNotification(playItem, false);
                            }
                            else{
                                newNotification(playItem, true);
                            }
                        }

                        /*
                         Update the progress after every 500ms.
                         */

                        if (playbackState != ExoPlayer.STATE_IDLE) {
                            mainHandler.postDelayed(progressUpdater, 500);
                        }
                    }
                };

        /*
        Start the progressUpdater.
         */

                progressUpdater.run();
            }
        };
        // The listener is attached before prepare, so it sees the state changes that preparation
        // causes.
        player.addListener(eventListener);
        player.prepare(mediaSource);
    }

    /**
     * Called on the main thread with the item about to play, just before MusicOynat.
     */
    public abstract void getCalanItem(PlayItem playItem);

    /**
     * Receives true when SongGetir starts, and false on an error or once the position passes 0.
     */
    public abstract void getYukleniyorMu(boolean yukleniyor);

    /**
     * Receives the duration formatted by Methods.ConvertLongToDate on every progress tick.
     */
    public abstract void getSeekBarMaxSring(String seekBarMaxString);

    /**
     * Receives the current position formatted by Methods.ConvertLongToDate on every progress tick.
     */
    public abstract void getSeekBarLiveString(String seekBarLiveString);

    /**
     * Receives the duration in milliseconds cast to int.
     */
    public abstract void getSeekBarMax(int seekBarMax);

    /**
     * Receives player.getPlayWhenReady() on every progress tick.
     */
    public abstract void getCaliyorMu(boolean caliyorMu);

    /**
     * Receives the R.string.music_hata text on any lookup, playback or control failure.
     */
    public abstract void getHata(String hata);

    /**
     * Receives the current position in milliseconds cast to int.
     */
    public abstract void getSeekBarLive(int seekBarLive);

    /**
     * Replaces the static player and factories. The no-argument Handler binds to the calling
     * thread's Looper, so this must run on a thread that has one, such as the main thread. One
     * bandwidth meter feeds track selection and a separate one feeds the data source.
     */
    public void PlayerOlustur(){
        mainHandler=new Handler();
        bandwidthMeter = new DefaultBandwidthMeter();
        extractorsFactory = new DefaultExtractorsFactory();
        trackSelectionFactory = new AdaptiveTrackSelection.Factory(bandwidthMeter);
        trackSelector = new DefaultTrackSelector(trackSelectionFactory);
        player = ExoPlayerFactory.newSimpleInstance(activity, trackSelector);
        defaultBandwidthMeter = new DefaultBandwidthMeter();
        dataSourceFactory = new DefaultDataSourceFactory(activity, Util.getUserAgent(activity, "mediaPlayerSample"), defaultBandwidthMeter);
    }

    /**
     * Toggles playWhenReady; any exception, such as a null player, is reported through getHata.
     */
    public void PlayPause() {
        try{
            player.setPlayWhenReady(!player.getPlayWhenReady());
        }catch (Exception e){
            getHata(activity.getResources().getString(R.string.music_hata));
        }
    }

    public void Pause() {
        try{
            player.setPlayWhenReady(false);
        }catch (Exception e){
            getHata(activity.getResources().getString(R.string.music_hata));
        }
    }

    /**
     * Cancels the notification directly, in addition to the cancel that the IDLE state triggers
     * through the listener.
     */
    public void Stop() {
        player.stop();
        notificationManager.cancel(notificationId);
    }

    /**
     * The position is in milliseconds and is widened from int to long.
     */
    public void SeekTo(int toSeek){
        player.seekTo(toSeek);

    }

    /**
     * Returns true for an empty list or when pozisyon is the last index. For example, with size 3,
     * pozisyon 2 gives true, while 1 and 5 give false.
     */
    public Boolean SonElemanMi(int pozisyon, List<MusicItem> musicItemList){
        if(musicItemList.size() <= 0){
            return true;
        }

        if((musicItemList.size()-1) == pozisyon){
            return true;
        }
        else{
            return false;
        }
    }
}
