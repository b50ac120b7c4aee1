/*
 * Mutable description of what to play: a MusicItem list, a position in it, a playlist name, an int
 * repeat mode and a mix flag, all stored and returned unchanged.
 */
package peltevel.conductorlite.Model;

import java.util.List;

public class PlayItem {

    /**
     * The list is kept by reference, not copied, so later changes the caller makes to it show up
     * through getMusicItemList.
     */
    List<MusicItem> musicItemList;
    int position;
    boolean mixMode;
    String playlistName;
    int repeatMode;

    /**
     * Leaves the list and name null and position, repeatMode and mixMode at 0 and false until
     * setters run.
     */
    public PlayItem(){

    }

    public PlayItem(List<MusicItem> musicItemList, int position, String playlistName, int repeatMode, boolean mixMode) {
        this.musicItemList = musicItemList;
        this.position = position;
        this.playlistName = playlistName;
        this.repeatMode = repeatMode;
        this.mixMode = mixMode;
    }

    public String getListeAdi() {
        return playlistName;
    }

    public List<MusicItem> getMusicItemList() {
        return musicItemList;
    }

    public int getPosition() {
        return position;
    }

    public int getRepeatMode() {
        return repeatMode;
    }

    public boolean isMixMode() {
        return mixMode;
    }

    public void setListeAdi(String listeAdi) {
        this.playlistName = listeAdi;
    }

    public void setMixMode(boolean mixMode) {
        this.mixMode = mixMode;
    }

    public void setMusicItemList(List<MusicItem> musicItemList) {
        this.musicItemList = musicItemList;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void setRepeatMode(int repeatMode) {
        this.repeatMode = repeatMode;
    }
}
