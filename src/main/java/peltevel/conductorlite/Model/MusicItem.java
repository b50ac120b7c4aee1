/*
 * Mutable record of one track with five text fields, a long duration and the indirilmisMi flag,
 * plus a toString that builds JSON object text by hand with keys in field order.
 */
package peltevel.conductorlite.Model;

import org.json.JSONObject;

public class MusicItem {

    /**
     * These empty-string and false initialisers are always overwritten, since the only constructor
     * assigns every field; a null argument is stored as null.
     */
    String url="";
    String name="";
    String imageUrl="";
    String uploadDate="";
    String uploaderName="";
    long duration;
    boolean indirilmisMi=false;

    /**
     * All seven values are required and stored as given, with no checks; the argument order
     * follows the field order.
     */
    public MusicItem(String url, String name, String imageUrl, String uploadDate, String uploaderName, long duration, boolean indirilmisMi) {
        this.url = url;
        this.name = name;
        this.imageUrl = imageUrl;
        this.uploadDate = uploadDate;
        this.uploaderName = uploaderName;
        this.duration = duration;
        this.indirilmisMi = indirilmisMi;
    }

    public long getDuration() {
        return duration;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getName() {
        return name;
    }

    public String getUploadDate() {
        return uploadDate;
    }

    public String getUploaderName() {
        return uploaderName;
    }

    public String getUrl() {
        return url;
    }

    public boolean isIndirilmisMi() {
        return indirilmisMi;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setIndirilmisMi(boolean indirilmisMi) {
        this.indirilmisMi = indirilmisMi;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setUploadDate(String uploadDate) {
        this.uploadDate = uploadDate;
    }

    public void setUploaderName(String uploaderName) {
        this.uploaderName = uploaderName;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * The text is assembled directly rather than through a JSONObject, so the key order is fixed:
     * url, name, imageUrl, uploadDate, uploaderName, duration, indirilmisMi.
     */
    @Override
    public String toString() {
        // Every value, the number and boolean too, is written as a quoted string, e.g. duration
        // 215 gives "duration":"215". JSONObject.quote escapes quotes and backslashes in the texts.
        return "{\"url\":"+JSONObject.quote(url)+", \"name\":"+JSONObject.quote(name)+", \"imageUrl\":"+JSONObject.quote(imageUrl)+", \"uploadDate\":"+JSONObject.quote(uploadDate)+", \"uploaderName\":"+JSONObject.quote(uploaderName)+", \"duration\":\""+duration+"\", \"indirilmisMi\":\""+indirilmisMi+"\"}";
    }
}
