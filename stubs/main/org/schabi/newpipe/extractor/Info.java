/* Stand-in for the NewPipe extractor (not served by any registry): a working replacement over the video stand-in's pages, only what the app calls. */
package org.schabi.newpipe.extractor;

/** What every extracted page has: its address and its name. */
public abstract class Info {
    private final String url;
    private final String name;

    protected Info(String url, String name) {
        this.url = url;
        this.name = name;
    }

    public String getUrl() {
        return url;
    }

    public String getName() {
        return name;
    }
}
