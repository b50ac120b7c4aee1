/* Stand-in for the NewPipe extractor (not served by any registry): a working replacement over the video stand-in's pages, only what the app calls. */
package org.schabi.newpipe.extractor.stream;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.schabi.newpipe.extractor.Info;
import org.schabi.newpipe.extractor.NewPipe;
import org.schabi.newpipe.extractor.StreamingService;
import org.schabi.newpipe.extractor.exceptions.ParsingException;
import org.schabi.newpipe.extractor.exceptions.ReCaptchaException;
import org.schabi.newpipe.extractor.services.youtube.extractors.YoutubeStreamInfoItemExtractor;

import java.io.IOException;
import java.util.Collections;
import java.util.List;

/**
 * A watch page: div#izle holds the video's result element (with data-id), its view and like counts
 * (data-goruntulenme, data-begeni) and an audio element; div#sonraki holds the next video's result
 * element, when there is one (else the next video is null). The service gives no HLS or DASH
 * address, so those are empty.
 */
public class StreamInfo extends Info {
    private final String id;
    private final StreamInfoItem item;
    private final long viewCount;
    private final long likeCount;
    private final List<AudioStream> audioStreams;
    private final StreamInfoItem nextVideo;

    private StreamInfo(String url, String id, StreamInfoItem item, long viewCount, long likeCount, String audioUrl,
                       StreamInfoItem nextVideo) {
        super(url, item.getName());
        this.id = id;
        this.item = item;
        this.viewCount = viewCount;
        this.likeCount = likeCount;
        // Always exactly one audio stream here, while NewPipe lists every one the service offers.
        this.audioStreams = Collections.singletonList(new AudioStream(audioUrl));
        this.nextVideo = nextVideo;
    }

    public static StreamInfo getInfo(StreamingService service, String url) throws IOException, ReCaptchaException, ParsingException {
        // The service argument is ignored, while NewPipe gets the page's extractor from it.
        Document page = Jsoup.parse(NewPipe.getDownloader().download(url), url);
        Element watch = page.selectFirst("#izle");
        Element video = page.selectFirst("#izle .yt-lockup-video");
        Element audio = page.selectFirst("#izle audio[src]");
        Element next = page.selectFirst("#sonraki .yt-lockup-video");
        if (video == null || audio == null) throw new ParsingException("Not a watch page: " + url);
        try {
            return new StreamInfo(url, video.attr("data-id"), new StreamInfoItem(new YoutubeStreamInfoItemExtractor(video)),
                    Long.parseLong(watch.attr("data-goruntulenme")), Long.parseLong(watch.attr("data-begeni")),
                    audio.absUrl("src"), next == null ? null : new StreamInfoItem(new YoutubeStreamInfoItemExtractor(next)));
        } catch (NumberFormatException e) {
            throw new ParsingException("Could not read the counts on " + url);
        }
    }

    public String getId() {
        return id;
    }

    public String getUploaderName() {
        return item.getUploaderName();
    }

    public String getThumbnailUrl() {
        return item.getThumbnailUrl();
    }

    public long getDuration() {
        return item.getDuration();
    }

    public long getViewCount() {
        return viewCount;
    }

    public long getLikeCount() {
        return likeCount;
    }

    public List<AudioStream> getAudioStreams() {
        return audioStreams;
    }

    public StreamInfoItem getNextVideo() {
        return nextVideo;
    }

    public String getHlsUrl() {
        return "";
    }

    public String getDashMpdUrl() {
        return "";
    }
}
