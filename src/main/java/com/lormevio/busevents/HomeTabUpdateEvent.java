/*
 * Mutable holder of one tab's settings, passed on the bus and into adapters. All fields are
 * public, and only some of them have accessors.
 */
package com.lormevio.busevents;

/**
 * Settings of a home tab (the loan tab): parsed from the app config's tabConfig, or built from
 * the stored LOAN_PAGE_INFO_* values. Icons are Base64 images.
 */
public class HomeTabUpdateEvent {
    public int version;
    /**
     * EntryAdapter compares this with each entry's target to find the entry whose title is
     * replaced by this tab's title.
     */
    public String url;
    public String title;
    public String selectedIcon;
    public String unselectedIcon;
    /** Tab position, 0..3. */
    public int index;
    /** 1 once the config has been stored. */
    public int state;

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSelectedIcon() {
        return selectedIcon;
    }

    public void setSelectedIcon(String selectedIcon) {
        this.selectedIcon = selectedIcon;
    }

    public String getUnselectedIcon() {
        return unselectedIcon;
    }

    public void setUnselectedIcon(String unselectedIcon) {
        this.unselectedIcon = unselectedIcon;
    }
}
