/*
 * Holds one catalogue entry: a display title, its stream URL and an icon resource id, set once in
 * the constructor and read through getters.
 */
package com.galvetia.www.musicstockv02;

public class Music {
    String musicName;
    String playId;
    int playOrPause;

    public Music(String MusicName, String PlayId, int playorPause) {
        this.musicName = MusicName;
        this.playId = PlayId;
        this.playOrPause = playorPause;
    }

    public String getMusicName() {
        return this.musicName;
    }

    public String getPlayId() {
        return this.playId;
    }

    public int getPlayOrPause() {
        return this.playOrPause;
    }
}
