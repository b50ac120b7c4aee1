/*
 * Runs each download on its own worker thread. The worker makes an open-ended Range request and
 * checks the status and length. It then either hands off to downloadInThreads or copies that same
 * answer into the file itself. One Progress per download is shared by all of its threads and turns
 * byte counts into whole-percent events. ThreadInfoDao rows keyed by tag are what let a later call
 * with the same tag resume, and they are deleted on both completion and failure. init must run
 * before download, because download reads configuration and threadInfoDao.
 */
package peltevel.conductorlite.DownloadLibrary;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import peltevel.conductorlite.DownloadLibrary.db.ThreadInfoDao;
import peltevel.conductorlite.DownloadLibrary.db.ThreadInfoDao.ThreadInfo;
import peltevel.conductorlite.DownloadLibrary.util.L;
import peltevel.conductorlite.DownloadLibrary.util.ListUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * 多线程下载: the first request learns the length and whether the server answers ranges. With
 * ranges the file is fetched in the configured number of threads, each keeping its progress in
 * SQLite; without them the first answer is read whole in one thread. Every event reaches the
 * CallBack on the main thread.
 */
public class DownloadManager {

    /**
     * There is a single instance per process; its context, configuration and dao are set by init.
     */
    private static DownloadManager instance;

    /**
     * Every CallBack event is posted through this handler, so events reach the main thread in the
     * order they were posted.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private Context context;
    private DownloadConfiguration configuration;
    private ThreadInfoDao threadInfoDao;

    public static synchronized DownloadManager getInstance() {
        if (instance == null) {
            instance = new DownloadManager();
        }
        return instance;
    }

    /**
     * Called again by every MusicDownloader: the latest configuration wins, and the database is
     * opened once for the application.
     */
    public void init(Context context, DownloadConfiguration configuration) {
        // The application context is compared by identity. Only when it differs (including the
        // first call, while context is still null) is a new ThreadInfoDao made, so repeated calls
        // keep the same dao.
        if (this.context != context.getApplicationContext()) {
            this.context = context.getApplicationContext();
            threadInfoDao = new ThreadInfoDao(this.context);
        }
        this.configuration = configuration;
    }

    public void download(final DownloadRequest request, final String tag, final CallBack callBack) {
        // threadNum is clamped to 1..maxThreadNum. For example, 5 with a maximum of 3 gives 3, and
        // 0 gives 1; a maximum of 0 still gives 1.
        final int threadNum = Math.max(1, Math.min(configuration.getThreadNum(), configuration.getMaxThreadNum()));
        // The worker keeps the dao that was current at this call, even if a later init replaces
        // the field.
        final ThreadInfoDao dao = threadInfoDao;
        new Thread(new Runnable() {
            @Override
            public void run() {
                File file = new File(request.getFolder(), request.getName());
                // Both events are posted before any network work, so if the first request fails,
                // onFailed arrives after them without an onConnected.
                mainHandler.post(callBack::onStarted);
                mainHandler.post(callBack::onConnecting);
                try {
                    // "bytes=0-" asks for the whole file. A server that serves ranges replies 206;
                    // one that ignores the header replies 200 with the full body. Both are
                    // accepted.
                    HttpURLConnection connection = open(request.getUri(), 0, -1);
                    int code = connection.getResponseCode();
                    boolean rangeSupport = code == HttpURLConnection.HTTP_PARTIAL;
                    if (code != HttpURLConnection.HTTP_OK && !rangeSupport) {
                        connection.disconnect();
                        throw new IOException("HTTP " + code + ": " + request.getUri());
                    }
                    // With 206 the length comes from Content-Range, or -1 if that header can't be
                    // read. With 200 it comes from Content-Length, which is -1 when the server
                    // sends none.
                    long total = rangeSupport ? totalOf(connection) : connection.getContentLengthLong();
                    mainHandler.post(() -> callBack.onConnected(total, rangeSupport));
                    request.getFolder().mkdirs();
                    Progress progress = new Progress(total, callBack);
                    // Threads are used only with ranges and a known length. A 206 with an unknown
                    // total goes through the single-thread branch, whose body still starts at byte
                    // 0.
                    if (rangeSupport && total > 0) {
                        connection.disconnect();
                        downloadInThreads(request.getUri(), file, tag, total, threadNum, dao, progress);
                    } else {
                        // One thread: this answer already carries the whole file.
                        try (RandomAccessFile out = new RandomAccessFile(file, "rw")) {
                            // Truncating first removes leftovers of an earlier, longer file at the
                            // same path.
                            out.setLength(0);
                            write(connection, out, null, null, progress);
                        } finally {
                            connection.disconnect();
                        }
                    }
                    // The rows are deleted after success so that a later download with this tag
                    // does not resume into a finished file.
                    dao.delete(tag);
                    L.d("completed: " + file);
                    mainHandler.post(callBack::onCompleted);
                } catch (IOException | InterruptedException e) {
                    L.e(tag, "failed: " + e);
                    // After any failure, both the partial file and its rows are removed, so the
                    // next attempt with this tag starts from zero.
                    file.delete();
                    dao.delete(tag);
                    mainHandler.post(() -> callBack.onFailed(new DownloadException(e.getMessage(), e)));
                }
            }
        }).start();
    }

    /**
     * Stored parts of the same address go on where they stopped; otherwise the file is split
     * into threadNum parts.
     */
    private void downloadInThreads(String uri, File file, String tag, long total, int threadNum, ThreadInfoDao dao,
                                   Progress progress) throws IOException, InterruptedException {
        List<ThreadInfo> infos = dao.getThreadInfos(tag);
        // Resuming needs stored rows, the same address and a file already sized to total. Any
        // mismatch discards the rows and splits the file again.
        if (ListUtils.isEmpty(infos) || !uri.equals(infos.get(0).uri) || file.length() != total) {
            dao.delete(tag);
            infos = new ArrayList<>();
            long part = total / threadNum;
            for (int i = 0; i < threadNum; i++) {
                // For example, a total of 1000 with 3 threads gives part 333 and the ranges 0-332,
                // 333-665 and 666-999; the last part also takes the remainder of the division.
                long start = i * part;
                long end = i == threadNum - 1 ? total - 1 : start + part - 1;
                ThreadInfo info = new ThreadInfo(tag, uri, i, start, end, 0);
                dao.insert(info);
                infos.add(info);
            }
            try (RandomAccessFile out = new RandomAccessFile(file, "rw")) {
                // Pre-sizing lets each thread seek to its own offset, and it gives the file the
                // length that the resume check compares with total.
                out.setLength(total);
            }
        }

        // A one-element array lets the lambdas record an error. If several threads fail, the last
        // one to write here wins.
        final IOException[] failure = new IOException[1];
        List<Thread> threads = new ArrayList<>();
        for (final ThreadInfo info : infos) {
            // Bytes finished in an earlier run are counted first, so a resumed download reports
            // its percent from where it stopped.
            progress.add(info.finished);
            Thread thread = new Thread(() -> {
                try (RandomAccessFile out = new RandomAccessFile(file, "rw")) {
                    long from = info.start + info.finished;
                    // A part whose finished bytes already reach past end needs no request.
                    if (from > info.end) {
                        return;
                    }
                    HttpURLConnection connection = open(uri, from, info.end);
                    try {
                        // Only 206 is accepted, because a 200 would carry the file from byte 0 and
                        // be written at this part's offset.
                        if (connection.getResponseCode() != HttpURLConnection.HTTP_PARTIAL) {
                            throw new IOException("HTTP " + connection.getResponseCode() + ": " + uri);
                        }
                        out.seek(from);
                        write(connection, out, info, dao, progress);
                    } finally {
                        connection.disconnect();
                    }
                } catch (IOException e) {
                    synchronized (failure) {
                        failure[0] = e;
                    }
                }
            });
            threads.add(thread);
            thread.start();
        }
        // Every thread is joined even after one has failed, so the error is thrown only once all
        // of them have stopped. join also makes the recorded error visible to this thread.
        for (Thread thread : threads) {
            thread.join();
        }
        if (failure[0] != null) {
            throw failure[0];
        }
    }

    /**
     * Without a ThreadInfo (one thread) nothing is stored; with one, its progress is kept in dao.
     */
    private static void write(HttpURLConnection connection, RandomAccessFile out, ThreadInfo info, ThreadInfoDao dao,
                              Progress progress) throws IOException {
        try (InputStream in = connection.getInputStream()) {
            byte[] buffer = new byte[32 * 1024];
            // read returns -1 at the end of the stream, which ends the loop, and each chunk holds
            // at most 32 KiB.
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
                progress.add(n);
                if (info != null) {
                    info.finished += n;
                    // The stored count is updated after every chunk, so a restarted download
                    // refetches at most the last chunk.
                    dao.update(info.tag, info.threadId, info.finished);
                }
            }
        }
    }

    /**
     * end -1 asks for everything from start.
     */
    private static HttpURLConnection open(String uri, long start, long end) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(uri).openConnection();
        connection.setConnectTimeout(30000);
        connection.setReadTimeout(30000);
        // For example, start 333 with end 665 gives "bytes=333-665", and start 0 with end -1 gives
        // "bytes=0-".
        connection.setRequestProperty("Range", "bytes=" + start + "-" + (end < 0 ? "" : String.valueOf(end)));
        return connection;
    }

    /**
     * The total after the slash of "Content-Range: bytes 0-99/1000", -1 when it is unknown.
     */
    private static long totalOf(HttpURLConnection connection) {
        String range = connection.getHeaderField("Content-Range");
        try {
            // The text after the last slash is parsed, so "bytes 0-99/1000" gives 1000. A missing
            // header (null) or a "*" total raises a RuntimeException, which gives -1.
            return Long.parseLong(range.substring(range.lastIndexOf('/') + 1).trim());
        } catch (RuntimeException e) {
            return -1;
        }
    }

    /**
     * Counts the bytes of all threads and reports each new whole percent.
     */
    private class Progress {
        private final long total;
        private final CallBack callBack;
        private long finished;
        /**
         * Starting at -1 makes the first add report a percent even when it is 0.
         */
        private int percent = -1;

        Progress(long total, CallBack callBack) {
            this.total = total;
            this.callBack = callBack;
        }

        /**
         * Synchronized because every part thread adds to this same counter.
         */
        synchronized void add(long bytes) {
            finished += bytes;
            final long current = finished;
            // With a total of 1000, 250 bytes give 25. With an unknown total the percent stays 0,
            // so only a single onProgress is ever posted.
            final int newPercent = total > 0 ? (int) (current * 100 / total) : 0;
            if (newPercent != percent) {
                percent = newPercent;
                mainHandler.post(() -> callBack.onProgress(current, total, newPercent));
            }
        }
    }
}
