/*
 * An immutable triple made through Builder. build checks nothing, so any unset field stays null,
 * yet DownloadManager.download needs all three: folder and name make the File, and folder is
 * created with mkdirs.
 */
package peltevel.conductorlite.DownloadLibrary;

import java.io.File;

/**
 * What to download (uri) and where to (folder/name).
 */
public class DownloadRequest {

    private final String uri;
    private final File folder;
    private final String name;

    private DownloadRequest(String uri, File folder, String name) {
        this.uri = uri;
        this.folder = folder;
        this.name = name;
    }

    public String getUri() {
        return uri;
    }

    public File getFolder() {
        return folder;
    }

    public String getName() {
        return name;
    }

    /**
     * Each setter returns the builder so that calls chain; calling a setter again overwrites the
     * earlier value.
     */
    public static class Builder {
        private String uri;
        private File folder;
        private String name;

        public Builder setUri(String uri) {
            this.uri = uri;
            return this;
        }

        public Builder setFolder(File folder) {
            this.folder = folder;
            return this;
        }

        public Builder setName(String name) {
            this.name = name;
            return this;
        }

        public DownloadRequest build() {
            return new DownloadRequest(uri, folder, name);
        }
    }
}
