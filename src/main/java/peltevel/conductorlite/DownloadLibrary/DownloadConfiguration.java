/*
 * Holds plain settings read by DownloadManager.download, which clamps threadNum between 1 and
 * maxThreadNum, so the setters accept any value unchecked.
 */
package peltevel.conductorlite.DownloadLibrary;

/**
 * How many threads one download uses (threadNum), at most maxThreadNum.
 */
public class DownloadConfiguration {

    private int maxThreadNum = 3;
    private int threadNum = 1;

    public int getMaxThreadNum() {
        return maxThreadNum;
    }

    public void setMaxThreadNum(int maxThreadNum) {
        this.maxThreadNum = maxThreadNum;
    }

    public int getThreadNum() {
        return threadNum;
    }

    public void setThreadNum(int threadNum) {
        this.threadNum = threadNum;
    }
}
