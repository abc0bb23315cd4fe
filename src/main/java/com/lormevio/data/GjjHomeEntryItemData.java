/*
 * Describes one tile or banner of the home and service pages, filled from a server list or built
 * in code from type, business type and title; built in code, img, target and uniqueId stay null
 * until set.
 */
package com.lormevio.data;

import java.io.Serializable;

/**
 * One entry, banner or tile: its picture, title and where a tap leads (an http(s) address or a
 * native page).
 */
public class GjjHomeEntryItemData implements Serializable {
    public int type;
    public int businessType;
    public String title;
    public String img;
    public String target;
    public String uniqueId;

    public GjjHomeEntryItemData(int type, int businessType, String title) {
        this.type = type;
        this.businessType = businessType;
        this.title = title;
    }

    public String getImg() {
        return img;
    }

    public String getTarget() {
        return target;
    }
}
