/*
 * Pairs a stream URL with its list position so one AsyncTask argument carries both.
 */
package com.galvetia.www.musicstockv02;

public class urlWithPosition {
    String url;
    int pos;

    public urlWithPosition(String Url, int position) {
        this.url = Url;
        this.pos = position;
    }

    public String getUrl() {
        return this.url;
    }

    public int getPos() {
        return this.pos;
    }
}
