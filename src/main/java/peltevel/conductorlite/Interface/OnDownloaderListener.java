/*
 * Download callbacks: connection with total size and range support, start, progress counts,
 * completion with a path, and cancel, pause or failure with the URL.
 */
package peltevel.conductorlite.Interface;

import peltevel.conductorlite.DownloadLibrary.DownloadException;

public interface OnDownloaderListener {
    void onConnected(long total, boolean isRangeSupport);
    void onStarted();
    void onConnecting();
    void onCompleted(String path);
    void onDownloadCanceled(String url);
    void onDownloadPaused(String url);
    void onProgress(long finished, long total, int progress);
    void onFailed(DownloadException e, String url);
}
