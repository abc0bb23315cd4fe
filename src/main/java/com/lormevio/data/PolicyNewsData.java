/*
 * Holds one article as the lists show it; the getters return the fields as sent, so img and arcurl
 * still need the news host before they are used.
 */
package com.lormevio.data;

/**
 * A news or policy article; img and arcurl are paths on the news host.
 */
public class PolicyNewsData {
    public String ntitle;
    public String ndate;
    public String img;
    public String arcurl;
    /** "0" news, else policy. */
    public String type;

    public String getNtitle() {
        return ntitle;
    }

    public String getNdate() {
        return ndate;
    }

    public String getImg() {
        return img;
    }

    public String getArcurl() {
        return arcurl;
    }
}
