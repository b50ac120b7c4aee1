/*
 * Mutable holder of seven strings describing one song: an id, a name and five URL fields.
 */
package peltevel.conductorlite.Model;

public class SongItem {

    /**
     * No field has a default, and neither the constructor nor the setters reject null.
     */
    String hlsUrl;
    String dashMpdUrl;
    String name;
    String url;
    String nextUrl;
    String id;
    String complexUrl;

    /**
     * Parameter order differs from field order: complexUrl comes first and id comes before
     * nextUrl. Since all seven are Strings, a swapped argument still compiles and lands in the
     * wrong field.
     */
    public SongItem(String complexUrl,String hlsUrl, String dashMpdUrl, String name, String url, String id, String nextUrl) {
        this.complexUrl = complexUrl;
        this.hlsUrl = hlsUrl;
        this.dashMpdUrl = dashMpdUrl;
        this.name = name;
        this.url = url;
        this.id = id;
        this.nextUrl = nextUrl;
    }

    public String getComplexUrl() {
        return complexUrl;
    }

    public String getDashMpdUrl() {
        return dashMpdUrl;
    }

    public String getHlsUrl() {
        return hlsUrl;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getNextUrl() {
        return nextUrl;
    }

    public String getUrl() {
        return url;
    }

    public void setComplexUrl(String complexUrl) {
        this.complexUrl = complexUrl;
    }

    public void setDashMpdUrl(String dashMpdUrl) {
        this.dashMpdUrl = dashMpdUrl;
    }

    public void setHlsUrl(String hlsUrl) {
        this.hlsUrl = hlsUrl;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNextUrl(String nextUrl) {
        this.nextUrl = nextUrl;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
