/*
 * DownloadManager posts onStarted and onConnecting first and onConnected once the first answer has
 * been checked. It then posts onProgress for each new percent and, last, exactly one onCompleted
 * or onFailed.
 */
package peltevel.conductorlite.DownloadLibrary;

/**
 * Events of one download, all delivered on the main thread.
 */
public interface CallBack {

    void onStarted();

    void onConnecting();

    void onConnected(long total, boolean isRangeSupport);

    void onProgress(long finished, long total, int progress);

    void onCompleted();

    void onDownloadPaused();

    void onDownloadCanceled();

    void onFailed(DownloadException e);
}
