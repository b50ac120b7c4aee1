/* Stand-in for the NewPipe extractor (not served by any registry): a working replacement over the video stand-in's pages, only what the app calls. */
package org.schabi.newpipe.extractor;

import org.schabi.newpipe.extractor.exceptions.ReCaptchaException;

import java.io.IOException;

/** Fetches a page's text; the app hands one in through NewPipe.init. */
public interface Downloader {
    String download(String siteUrl, String language) throws IOException, ReCaptchaException;

    String download(String siteUrl) throws IOException, ReCaptchaException;
}
