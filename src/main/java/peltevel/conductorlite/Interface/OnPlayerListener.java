/*
 * Player callbacks carrying the seek bar maximum and position as int and string, two boolean
 * states, an error text and the PlayItem now playing.
 */
package peltevel.conductorlite.Interface;

import peltevel.conductorlite.Model.PlayItem;

public interface OnPlayerListener {

    void getSeekBarMax(int max);

    void getSeekBarMaxSring(String max);

    void getSeekBarLive(int live);

    void getSeekBarLiveString(String live);

    void getYukleniyorMu(boolean yukleniyorMu);

    void getCaliyorMu(boolean caliyorMu);

    void getHata(String hata);

    void getCalanItem(PlayItem playItem);

}
