/*
 * Carries the message and the cause of a failed download; DownloadManager wraps each IOException
 * or InterruptedException in one before calling onFailed.
 */
package peltevel.conductorlite.DownloadLibrary;

public class DownloadException extends Exception {

    public DownloadException() {
    }

    public DownloadException(String message, Throwable cause) {
        super(message, cause);
    }
}
