/* Stand-in for the NewPipe extractor (not served by any registry): a working replacement over the video stand-in's pages, only what the app calls. */
package org.schabi.newpipe.extractor;

public final class NewPipe {
    private static Downloader downloader;

    private NewPipe() {
    }

    public static void init(Downloader d) {
        downloader = d;
    }

    public static Downloader getDownloader() {
        return downloader;
    }

    /** The video service is the only one, under id 0. */
    public static StreamingService getService(int serviceId) {
        // Only id 0 exists here, while NewPipe has more services and throws ExtractionException
        // for unknown ids.
        if (serviceId != 0) throw new IllegalArgumentException("No service with id " + serviceId);
        return new StreamingService(serviceId);
    }
}
