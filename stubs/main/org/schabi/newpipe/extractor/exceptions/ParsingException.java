/* Stand-in for the NewPipe extractor (not served by any registry): a working replacement over the video stand-in's pages, only what the app calls. */
package org.schabi.newpipe.extractor.exceptions;

/**
 * Extends Exception, not NewPipe's ExtractionException.
 */
public class ParsingException extends Exception {
    public ParsingException(String message) {
        super(message);
    }
}
