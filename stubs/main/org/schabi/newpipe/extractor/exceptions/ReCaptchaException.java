/* Stand-in for the NewPipe extractor (not served by any registry): a working replacement over the video stand-in's pages, only what the app calls. */
package org.schabi.newpipe.extractor.exceptions;

/** The service asks for a captcha (HTTP 429) instead of answering. */
public class ReCaptchaException extends Exception {
    /**
     * This class extends Exception, not NewPipe's ExtractionException.
     */
    public ReCaptchaException(String message) {
        super(message);
    }
}
