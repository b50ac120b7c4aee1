/*
 * Turns a MusicItem into a saved audio file. SongGetir looks up stream details through
 * ExtractorHelper on an io thread, builds a SongItem from the first audio stream back on the main
 * thread, reports the download through Methods.DownloadRecord, and then calls Download. Download
 * hands a request to the shared DownloadManager, which writes into the public Downloads folder,
 * and relays each transfer callback to the listener. The listener can be swapped later, so every
 * callback reaches whichever listener is set when it fires.
 */
package peltevel.conductorlite;

import android.app.Activity;
import android.os.Environment;
import android.util.Log;

import peltevel.conductorlite.DownloadLibrary.CallBack;
import peltevel.conductorlite.DownloadLibrary.DownloadConfiguration;
import peltevel.conductorlite.DownloadLibrary.DownloadException;
import peltevel.conductorlite.DownloadLibrary.DownloadManager;
import peltevel.conductorlite.DownloadLibrary.DownloadRequest;
import peltevel.conductorlite.Interface.OnDownloaderListener;
import peltevel.conductorlite.Model.MusicItem;
import peltevel.conductorlite.Model.SongItem;
import peltevel.conductorlite.NewPipe.ExtractorHelper;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import org.schabi.newpipe.extractor.stream.AudioStream;
import org.schabi.newpipe.extractor.stream.StreamInfo;

public class MusicDownloader {

    /**
     * Used as the Context for DownloadRecord and as the non-null check in SetListener.
     */
    Activity activity;
    OnDownloaderListener listener;
    /**
     * Latest stream info from SongGetir, replaced by each successful lookup.
     */
    StreamInfo streamInfo;

    /* Yapıcı metot */
    public MusicDownloader(Activity activity, OnDownloaderListener listener) {
        this.activity = activity;
        this.listener = listener;

        // These thread settings go to the shared DownloadManager, and init runs again each time a
        // MusicDownloader is built.
        DownloadConfiguration configuration = new DownloadConfiguration();
        configuration.setMaxThreadNum(10);
        configuration.setThreadNum(3);
        DownloadManager.getInstance().init(activity, configuration);


    }

    /* İndirme yapan metot */
    public void Download(final SongItem songItem) {


        // The file name is the sanitized song name plus the music extension, the same form
        // IndirilmisMi looks for, and the source is SongItem's complex URL.
        DownloadRequest request = new DownloadRequest.Builder()
                .setName(dosyaAdi(songItem.getName()) + Constant.MusicUzantisi)
                .setUri(songItem.getComplexUrl())
                .setFolder(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS))
                .build();

        // The completed, paused, canceled and failed callbacks carry the song name, while the
        // start, connect and progress callbacks do not.
        DownloadManager.getInstance().download(request, songItem.getName(), new CallBack() {
            @Override
            public void onStarted() {
                Log.d("TEST", "onStarted");
                listener.onStarted();
            }

            @Override
            public void onConnecting() {
                Log.d("TEST", "onConnecting");
                listener.onConnecting();
            }

            @Override
            public void onConnected(long total, boolean isRangeSupport) {
                Log.d("TEST", "onConnected");
                listener.onConnected(total, isRangeSupport);
            }

            @Override
            public void onProgress(long current, long total, int progress) {
                Log.d("TEST", "onProgress");
                Log.d("TEST", String.valueOf(progress));
                listener.onProgress(current, total, progress);
            }

            @Override
            public void onCompleted() {
                Log.d("TEST", "onCompleted");
                listener.onCompleted(songItem.getName());
            }

            @Override
            public void onDownloadPaused() {
                Log.d("TEST", "onDownloadPaused");
                listener.onDownloadPaused(songItem.getName());
            }

            @Override
            public void onDownloadCanceled() {
                Log.d("TEST", "onDownloadCanceled");
                listener.onDownloadCanceled(songItem.getName());
            }

            @Override
            public void onFailed(DownloadException e) {
                Log.d("TEST", "onFailed");
                listener.onFailed(e, songItem.getName());
            }
        });
    }

    /* Dosya adında klasör ayırıcılarını değiştiren metot */
    private static String dosyaAdi(String name) {
        if (name == null) {
            return null;
        }
        return name.replace('/', '_').replace('\\', '_').replace('\0', '_');
    }

    /* Dinleyiciyi değiştiren metot */
    public void SetListener(OnDownloaderListener listener) {
        if (activity != null) {
            this.listener = listener;
        }
    }

    /* Müziğin çekildiği metot */
    public void SongGetir(MusicItem musicItem) {

        try {
            // onStarted is sent before the lookup begins, and the download callback may send it a
            // second time once the transfer starts.
            listener.onStarted();

            // The lookup runs on an io thread and its result is observed on the main thread, so
            // both consumers call the listener from the main thread.
            ExtractorHelper.getStreamInfo(0, musicItem.getUrl(), false)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(streamInfo -> {
                        this.streamInfo = streamInfo;

                        // The first audio stream is used. An empty list throws here, and RxJava
                        // routes that to the error consumer, which reports onFailed. A missing next
                        // video leaves the next address null.
                        AudioStream audioStream = this.streamInfo.getAudioStreams().get(0);
                        SongItem songItem = new SongItem(audioStream.getUrl(),
                                streamInfo.getHlsUrl(),
                                streamInfo.getDashMpdUrl(),
                                streamInfo.getName(),
                                streamInfo.getUrl(),
                                streamInfo.getId(),
                                streamInfo.getNextVideo() != null ? streamInfo.getNextVideo().getUrl() : null);

                        // The report is sent before the download starts, and its outcome does not
                        // affect the download.
                        Methods.DownloadRecord(activity,
                                Constant.TurMusic,
                                streamInfo.getName(),
                                streamInfo.getUploaderName(),
                                streamInfo.getUrl(),
                                streamInfo.getViewCount(),
                                streamInfo.getLikeCount(),
                                streamInfo.getDuration(),
                                streamInfo.getThumbnailUrl());


                        Download(songItem);

                    }, throwable -> {
                        // Any lookup error, including an empty stream list, reaches the listener
                        // as an empty DownloadException with the item's name, and the original
                        // cause is dropped.
                        listener.onFailed(new DownloadException(), musicItem.getName());
                    });


        } catch (Exception e) {
            // This catch covers only exceptions thrown while building the chain, since errors
            // after subscribing go to the error consumer above.
            listener.onFailed(new DownloadException(), musicItem.getName());
        }
    }

}
