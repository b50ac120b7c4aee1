/* Stand-in for the NewPipe extractor (not served by any registry): a working replacement over the video stand-in's pages, only what the app calls. */
package org.schabi.newpipe.extractor.services.youtube.extractors;

import org.jsoup.nodes.Element;
import org.schabi.newpipe.extractor.exceptions.ParsingException;

/**
 * Reads one result element of the video stand-in:
 * a.baslik (link and title), img.resim, span.yukleyen, span.tarih and span.sure ("h:mm:ss" or "m:ss").
 */
public class YoutubeStreamInfoItemExtractor {
    private final Element item;

    public YoutubeStreamInfoItemExtractor(Element item) {
        this.item = item;
    }

    public String getUrl() throws ParsingException {
        return find("a.baslik").absUrl("href");
    }

    public String getName() throws ParsingException {
        return find("a.baslik").text();
    }

    public String getThumbnailUrl() throws ParsingException {
        return find("img.resim").absUrl("src");
    }

    public String getUploaderName() throws ParsingException {
        return find("span.yukleyen").text();
    }

    public String getUploadDate() throws ParsingException {
        return find("span.tarih").text();
    }

    /** In seconds. */
    public long getDuration() throws ParsingException {
        String text = find("span.sure").text();
        long seconds = 0;
        try {
            for (String part : text.split(":"))
                seconds = seconds * 60 + Long.parseLong(part.trim());
        } catch (NumberFormatException e) {
            throw new ParsingException("Could not read the duration \"" + text + "\"");
        }
        return seconds;
    }

    private Element find(String cssQuery) throws ParsingException {
        Element found = item.selectFirst(cssQuery);
        if (found == null) throw new ParsingException("No " + cssQuery + " in the result");
        return found;
    }
}
