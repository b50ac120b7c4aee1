/* Stand-in for the NewPipe extractor (not served by any registry): a working replacement over the video stand-in's pages, only what the app calls. */
package org.schabi.newpipe.extractor.stream;

import org.schabi.newpipe.extractor.exceptions.ParsingException;
import org.schabi.newpipe.extractor.services.youtube.extractors.YoutubeStreamInfoItemExtractor;

/** One listed video, as its result element gives it. */
public class StreamInfoItem {
    /**
     * Unlike NewPipe's, this class does not extend InfoItem.
     */
    private final String url;
    private final String name;
    private final String thumbnailUrl;
    private final String uploadDate;
    private final String uploaderName;
    private final long duration;

    public StreamInfoItem(YoutubeStreamInfoItemExtractor extractor) throws ParsingException {
        url = extractor.getUrl();
        name = extractor.getName();
        thumbnailUrl = extractor.getThumbnailUrl();
        uploadDate = extractor.getUploadDate();
        uploaderName = extractor.getUploaderName();
        duration = extractor.getDuration();
    }

    public String getUrl() {
        return url;
    }

    public String getName() {
        return name;
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    public String getUploadDate() {
        return uploadDate;
    }

    public String getUploaderName() {
        return uploaderName;
    }

    public long getDuration() {
        return duration;
    }
}
